package de.meldalio.mds.mbp.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.RemoteException;
import android.os.SystemClock;
import android.util.Log;

import com.android.email.mail.MessagingException;
import com.android.email.mail.Store;
import com.android.email.mail.internet.BinaryTempFileBody;
import com.android.email.mail.store.ImapStore;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.controller.sync.ImapController;
import de.meldalio.mds.mbp.controller.sync.PendingCommandController;
import de.meldalio.mds.mbp.controller.sync.SyncEvent;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.controller.sync.SyncVoicemailController;
import de.meldalio.mds.mbp.receiver.NetworkStateReceiver;
import de.meldalio.mds.mbp.store.SynchronousCommand;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.mds.mbp.util.ProvisioningStateManager;
import de.meldalio.mds.mbp.util.SettingsManager;

import java.io.IOException;
import java.util.concurrent.Semaphore;

import org.apache.commons.io.FileUtils;

import timber.log.Timber;

/**
 * This service started asynchronously in the background to consume the remote IMAP store
 * and sync voicemails. It might also provide service to clients (can be bound).
 * Each sync request starts the service, that will terminate itself when idle.
 */
public class SyncVoicemailService extends Service {
    private static final String TAG = "SyncVmService";
    /**
     * Static, so the flag carries over between startService calls and service instances within the
     * process.
     */
    private static boolean sHipriSyncType = false;

    /** Message passing constant - re-sync. */
    private static final int RESYNC = 1;
    /** Message passing constant - shut down. */
    private static final int SHUT_DOWN = 2;

    /**
     * Simple semaphore counting binders and syncs that want to use the connection.
     */
    private final Semaphore mSemaphore = new Semaphore(Integer.MAX_VALUE / 2);

    // IMAP controller.
    public ImapController mImapController;

    // Controller that executes pending commands against the store.
    public PendingCommandController mPendingCommandController;

    /** Bookkeeping. */
    private static long sNextScheduledExecutionTime = 0L;

    /** Cached connection. */
    private ImapStore mStore;

    /** Thread that handles inbound messages. */
    private HandlerThread mWorkerThread;

    /** Unit of work to send messages to the looper thread. */
    private Worker mWorker;

    /** Holds and broadcasts the sync state. */
    private final SyncStateManager mSyncStateManager = SyncStateManager.getInstance();

    /**
     * Binder interface that executes synchronous commands on the store.
     */
    private final IPendingCommandExecutor.Stub mCommandExecutor
            = new IPendingCommandExecutor.Stub() {

        // Runs on the calling thread, not on the worker looper, so commands can run while a RESYNC
        // uses the same mStore.
        @Override
        public int execute(SynchronousCommand command) throws RemoteException {
            // Stays -1 when there is no store, or when the command throws.
            int retValue = -1;
            if (hasConnection()) {
                try {
                    switch (command.getAction()) {
                        case CHANGE_PIN:
                            retValue = mPendingCommandController.executeChangePinCommand(mStore, command);
                            break;
                        case CHANGE_LANGUAGE:
                            retValue = mPendingCommandController.executeChangeLanguageCommand(mStore, command);
                            break;
                        case GET_QUOTA:
                            retValue = mPendingCommandController.executeGetQuotaRootCommand(mStore);
                            break;
                        default:
                            Log.e(TAG, "This action may not be executed synchronously: " + command);
                            // The catch below also takes this exception, so the caller gets -1
                            // rather than a RemoteException.
                            throw new RemoteException();
                    }
                } catch (Exception ex) {
                    Log.w(TAG, "Failed to execute pending command " + command.toString(), ex);
                }
            }

            return retValue;
        }

        @Override
        public boolean hasConnection() throws RemoteException {
            // Only checks that onCreate built a store object. No IMAP round trip is made.
            return mStore != null;
        }

    };

    /**
     * Main entry point for starting the service. Connection type is checked against the current settings
     * and corresponding action is taken.
     */
    public static synchronized void startService(Context context) {
        android.util.Log.i(TAG, "!!!STARTING SERVICE!!!");
        // First call on a hipri device with WiFi up and WiFi not allowed: bring up hipri and set
        // sHipriSyncType. The next call, made once hipri is connected, starts the service through
        // the second branch.
        if (SettingsManager.isHipriDevice(context)
                && NetworkStateManager.isWiFiConnectedOrConnecting(context)
                && NetworkStateManager.isMobileAvailable(context)
                && !NetworkStateManager.isHipriConnected(context)
                && !NetworkStateManager.WIFI_ALLOWED
                && NetworkStateManager.HIPRI_ALLOWED) {
            // Start hipri connection
            sHipriSyncType = true;
            Log.d(TAG, "!!!STARTING HIPRI!!!");
            HipriConnection.startHipri(context);
        } else if (NetworkStateManager.isHipriConnected(context)
                && sHipriSyncType
                && !NetworkStateManager.WIFI_ALLOWED
                && NetworkStateManager.HIPRI_ALLOWED) {
            Intent starter = new Intent(context, SyncVoicemailService.class);
            // Cleared so that only one start follows each hipri request.
            sHipriSyncType = false;
            Log.d(TAG, "!!!STARTING HIPRI SERVICE!!!");
            context.startService(starter);
        } else if (NetworkStateManager.isWiFiConnectedOrConnecting(context)
                && !SettingsManager.isHipriChecked(context)
                && !NetworkStateManager.WIFI_ALLOWED
                && NetworkStateManager.HIPRI_ALLOWED) {
            // have a wifi connection - but only setting for hipri - check later if WiFi works
            try {
                // The network check is started only if an "isrv" value is provisioned. Otherwise a
                // status SMS is requested and nothing starts.
                String imapUrl = ProvisioningStateManager.getValue(context, "isrv", null);
                if (imapUrl == null) {
                    Log.d(TAG, "no store uri available (null) - request status sms");
                    SmsSenderService.requestStatus(context);
                    return;
                }
            } catch (Exception e) {
                Log.d(TAG, "no store uri available - request status sms");
                SmsSenderService.requestStatus(context);
                return;
            }

            // start hipri reset of service to check which connection is better
            Log.d(TAG, "!!!STARTING HIPRI!!! - initiating a network check.");
            sHipriSyncType = true;
            NetworkStateReceiver.setHipriCheckStarted(true);
            HipriConnection.startHipri(context);
        } else if (NetworkStateManager.isWiFiConnectedOrConnecting(context)
                && !NetworkStateManager.WIFI_ALLOWED) {
            Intent starter = new Intent(context, SyncVoicemailService.class);
            android.util.Log.i(TAG, "!!!STARTING NORMAL SERVICE THAT WILL FAIL AS WIFI IS CONNECTED BUT NOT SUPPORTED!!!");
            context.startService(starter);
        } else {
            // Start normal service
            Intent starter = new Intent(context, SyncVoicemailService.class);
            android.util.Log.i(TAG, "!!!STARTING NORMAL SERVICE!!!");
            context.startService(starter);
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();

        Log.i(TAG, "New Service created - Thread id: " + Thread.currentThread().getId());

        // Syncs run on this background looper and not on the main thread. Setting it as a daemon
        // means it does not keep the JVM alive.
        mWorkerThread = new HandlerThread("SyncVoicemailLooper", Process.THREAD_PRIORITY_BACKGROUND);
        mWorkerThread.setDaemon(true);
        mWorkerThread.start();
        mWorker = new Worker(mWorkerThread.getLooper());
        mImapController = ImapController.getInstance(this);
        mPendingCommandController = PendingCommandController.getInstance(this);
        // Message bodies are buffered in this private directory, and onDestroy empties it.
        BinaryTempFileBody.setTempDirectory(getDir("imaptmp", Context.MODE_PRIVATE));

        try {
            String storeUri = getStoreUriForCurrentConnectionType(this);
            // On failure mStore stays null, and startSync then stops the service.
            this.mStore = initStore(storeUri);
        } catch (Exception e) {
            Timber.d(e, "initialization of the store failed.");
            SmsSenderService.requestStatus(this);
        }

        // Scheduled right away, so an instance that gets no work stops after SERVICE_TIMEOUT.
        scheduleServiceShutdown();
    }

    @Override
    public void onDestroy() {
        Log.d(TAG, "Services is to be destroyed");
        if (mWorkerThread != null) {
            // Quitting the looper drops any RESYNC or SHUT_DOWN still queued.
            mWorkerThread.getLooper().quit();
        }

        try {
            FileUtils.cleanDirectory(getDir("imaptmp", Context.MODE_PRIVATE));
        } catch (IOException e) {
            Timber.d(e, "Could not clean up the temp folder.");
        }

        super.onDestroy();
    }

    private void scheduleServiceShutdown() {
        // Stop service a certain time after creation if nothing to do.
        final int SERVICE_TIMEOUT = 15;
        Timber.d("Scheduling service shutdown in %d seconds", SERVICE_TIMEOUT);
        // Example: 15 s becomes a 15000 ms delay. A later call to startSync or onBind removes this
        // message.
        mWorker.sendEmptyMessageDelayed(SHUT_DOWN, SERVICE_TIMEOUT * 1000);
    }

    @Override
    public IBinder onBind(Intent intent) {

        Log.d(TAG, "binding service");

        IPendingCommandExecutor.Stub binder = null;

        // Only a binding whose action is the interface class name gets the executor. Any other
        // binding gets null.
        if (IPendingCommandExecutor.class.getName().equals(intent.getAction())) {
            // A bound client cancels the pending idle shutdown. onUnbind schedules a new one.
            mWorker.removeMessages(SHUT_DOWN);
            // Each binding holds one permit until onUnbind calls releaseStore, so idle connections
            // stay open while a client is bound.
            mSemaphore.acquireUninterruptibly();
            binder = mCommandExecutor;
        }

        return binder;
    }

    @Override
    public void onRebind(Intent intent) {
        Log.d(TAG, "rebinding service");
        super.onRebind(intent);
    }

    @Override
    public boolean onUnbind(Intent intent) {

        Log.d(TAG, "unbinding service");

        if (IPendingCommandExecutor.class.getName().equals(intent.getAction())) {
            releaseStore();
            scheduleServiceShutdown();
        }

        return super.onUnbind(intent);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startSync(intent);

        // If the service is killed, it is restarted with the last intent redelivered.
        return START_REDELIVER_INTENT;
    }

    public static String getStoreUriForCurrentConnectionType(Context context) throws IllegalAccessException {
        String key = "isrv_internal";
        // "isrv_internal" is used unless WiFi is both allowed and connected.
        if (NetworkStateManager.WIFI_ALLOWED && NetworkStateManager.isWiFiConnectedOrConnecting(context)) {
            key = "isrv";
        }

        return ProvisioningStateManager.getValue(context, key, null);
    }

    public static ImapStore initStore(String storeUri) throws MessagingException {
        // A null URI throws here. onCreate catches this and requests a status SMS.
        boolean isTls = storeUri.contains("+tls");

        ImapStore store = (ImapStore) Store.getInstance(storeUri, MbpApplication.get(),
                !isTls);

        store.setDebugLogging(false);
        return store;
    }

    /**
     * Assuming we have a valid connection, this will initiate a resync
     * if required by the service state.
     */
    private void startSync(Intent intent) {
        mWorker.removeMessages(SHUT_DOWN);
        Log.d(TAG, "!!!!SYNC STARTED!!!!");

        // Nothing is synced for an unsubscribed user. The service only waits for its idle
        // shutdown.
        if (ProvisioningStateManager.isUserDefinitelyNotSubscribed(this)) {
            Timber.d("User is not subscribed: stopping.");
            scheduleServiceShutdown();
            return;
        }

        String url;
        try {
            url = getStoreUriForCurrentConnectionType(this);
            Log.d(TAG, "Connecting to URL: " + url);
        } catch (IllegalAccessException e) {
            Log.d(TAG, "Connecting to URL not known!!!");
        }

        // The FAILED broadcast is skipped when WiFi is connected but not allowed, but the service
        // stops in every case.
        if (mStore == null || !ProvisioningStateManager.isConnectable(this)) {
            Timber.d("Store was not initialized or we're not in a provisioned state; will reschedule.");

            if (NetworkStateManager.WIFI_ALLOWED || !NetworkStateManager.isWiFiConnectedOrConnecting(this)) {
                SyncEvent event = SyncEvent.FAILED;
                mSyncStateManager.sendSyncEventBroadcast(event);
            }

            stopSelf();
            return;
        }

        if (NetworkStateManager.isImapCommunicationPossible(this)) {
            SyncType syncType = mSyncStateManager.getSyncRequired();
            if (syncType == null) {
                Timber.w("Starting sync that was not required! SyncType set to default");
                syncType = SyncType.DEFAULT;
            }

            // The permit taken here is returned in Worker.handleMessage after the RESYNC is
            // handled, so the store is not closed while a sync is queued.
            mSemaphore.acquireUninterruptibly();

            // SyncType travels as its ordinal in arg1, and the Worker turns it back with
            // SyncType.fromOrdinal.
            mWorker.obtainMessage(RESYNC, syncType.ordinal(), 0).sendToTarget();
        } else {
            Timber.d("We're not connected to any data network.");
            // With no data network the sync is marked as failed for connectivity, no RESYNC is
            // queued and the idle shutdown is scheduled again.
            mSyncStateManager.setSyncFailDueToConnectivity(true);
            SyncEvent event = SyncEvent.FAILED;
            mSyncStateManager.sendSyncEventBroadcast(event);
            scheduleServiceShutdown();
        }
    }

    /**
     * Once finished with the store, it should be released. Once all concurrent users have done so,
     * its idle connections will be closed.
     */
    void releaseStore() {
        mSemaphore.release();
        // The count is back at its starting value of Integer.MAX_VALUE / 2 only when no binder or
        // queued sync still holds a permit.
        if (mStore != null && mSemaphore.availablePermits() == Integer.MAX_VALUE / 2) {
            Timber.d("Closing all idle IMAP connections.");
            mStore.closeAllIdleConnections();
        }
    }

    /**
     * Called on the worker thread. After each sync the idle timeout starts again.
     */
    private void resync(SyncType type) {
        SyncVoicemailController controller = new SyncVoicemailController(getApplication());
        controller.resync(mStore, type);
        scheduleServiceShutdown();
    }


    /**
     * Set up the next execution of this Service, unless an earlier execution is already scheduled.
     */
    public static boolean rescheduleExecution(Context context, long timeout) {
        Timber.d("Rescheduling sync service execution in %d seconds.", timeout / 1000);

        Intent intent = new Intent(context, SyncVoicemailService.class);
        // Request code 0 with the same intent yields the same PendingIntent, so cancel and set act
        // on the single pending alarm.
        PendingIntent pendingIntent = PendingIntent.getService(context, 0, intent, 0);

        AlarmManager mgr = (AlarmManager) context.getSystemService(ALARM_SERVICE);
        long now = SystemClock.elapsedRealtime();
        long timeToSet = now + timeout;

        // Example: an alarm due in 60000 ms and a timeout of 30000 ms cancels it and sets now +
        // 30000. A timeout of 90000 ms is ignored and returns false.
        if (now < sNextScheduledExecutionTime) {
            // An execution is already scheduled; only replace it if the new one is earlier.
            long oldTimeout = sNextScheduledExecutionTime - now;
            Timber.d("We're due to run in %d seconds anyway.", oldTimeout / 1000);

            if (timeout >= oldTimeout) {
                Timber.d("Rescheduling ignored - alarm already scheduled.");
                return false;
            } else {
                mgr.cancel(pendingIntent);
                Timber.d("Alarm canceled - new will be scheduled.");
            }
        }

        // Elapsed time includes sleep
        mgr.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, timeToSet, pendingIntent);
        // Static and held in memory only, so a new process starts with 0 and sets any alarm that
        // is requested.
        sNextScheduledExecutionTime = timeToSet;

        Timber.d("New sync scheduled %d", timeToSet);

        return true;
    }

    /**
     * Handler to send messages to the {@link android.os.HandlerThread} instance associated with this
     * service.
     */
    class Worker extends Handler {

        Worker(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RESYNC:
                    Timber.d("Worker: Handling RESYNC");
                    resync(SyncType.fromOrdinal(msg.arg1));
                    // Returns the permit that startSync took for this RESYNC.
                    releaseStore();
                    break;

                case SHUT_DOWN:
                    Timber.d("Worker: Handling SHUT_DOWN");
                    // A pending RESYNC defers the shutdown by another SERVICE_TIMEOUT instead of
                    // dropping queued work.
                    if (!hasMessages(RESYNC)) {
                        Timber.d("Shutting down idle service.");
                        // Clears any further SHUT_DOWN messages so stopSelf is reached only once.
                        removeMessages(SHUT_DOWN);
                        stopSelf();
                    } else {
                        scheduleServiceShutdown();
                    }
                    break;
            }
        }

    }

}
