/*
 * Keeps the voicemail sync bookkeeping in preferences and starts the sync service whenever
 * something still needs syncing. The bookkeeping is the required sync type, a failed-attempt
 * counter, an inbox resync state and a connectivity-failure flag. Triggers such as a new-message
 * SMS or a regained network merge the requested SyncType into the stored one before the service is
 * started. The service reports back through sendSyncEventBroadcast, which updates the counters,
 * reschedules failed syncs with growing delays and then posts the event on the bus. Inbox screens
 * call checkForSyncErrors, which steps the resync state to either retry behind a pending dialog or
 * show a failure dialog.
 */
package de.meldalio.mds.mbp.controller.sync;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.format.DateUtils;
import android.util.Log;

import com.squareup.otto.Bus;
import com.squareup.otto.Subscribe;

import de.meldalio.as.uistyle.DialogFactory;
import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.bus.app.AppBus;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.service.SyncVoicemailService;
import de.meldalio.mds.mbp.ui.SyncPendingDialog;
import de.meldalio.mds.mbp.util.CommunicationHelper;
import de.meldalio.mds.mbp.util.NetworkStateManager;
import de.meldalio.tpd.vvm.commons.preference.DefaultPreferencesKey;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;
import de.meldalio.tpd.vvm.commons.preference.PreferenceKey;

import timber.log.Timber;

/**
 * This class remembers the current sync presets and executes the synchronization.
 * It reacts to new messages, network connection changes and other events that should
 * trigger a voicemail synchronization.
 */
public final class SyncStateManager {

    private static final String TAG = "SyncStateManager";

	/**
	 * Count of consecutive failed syncs. It is incremented only on FAILED while a sync type is
	 * still stored, reset to 0 on FINISHED, and selects the retry delay in getTimeForAttempts.
	 */
	private final static PreferenceKey KEY_NUMBER_UNSUCCESSFUL_SYNC_ATTEMPTS = new DefaultPreferencesKey("LAST_NETWORK_STATE_CHANGE_SYNC_STARTED");
    /**
     * Set when a new-voicemail SMS arrives and cleared only by a FINISHED sync. A failing sync
     * while it is set triggers the inbox resync after the third failure.
     */
    private final static PreferenceKey KEY_NEW_VOICEMAIL_SYNC_PENDING = new DefaultPreferencesKey("syncRequired");
    /**
     * Holds the ordinal of the pending SyncType, so reordering the SyncType constants would change
     * how stored values are read back. An absent key means nothing is left to sync.
     */
    private final static PreferenceKey KEY_SYNC_REQUIRED = new DefaultPreferencesKey("KEY_SYNC_REQUIRED");
    /**
     * Inbox resync state: 0 is the default and is restored on success; values 1 to 4 are the
     * states listed above checkForSyncErrors.
     */
    private final static PreferenceKey KEY_INBOX_RESYNC_STATE = new DefaultPreferencesKey("KEY_INBOX_RESYNC_STATE");
    /**
     * True when the last failure looked like a network or server problem. onNewNetworkAvailable
     * only restarts a sync while this is set.
     */
    private final static PreferenceKey KEY_SYNC_FAIL_DUE_TO_CONNECTIVITY = new DefaultPreferencesKey("syncFailDueToConnectivity");

    private static SyncStateManager sInstance;

    Context context;
    PreferenceHelper preferences;
    private Bus bus;

    private InboxNotificationHandler inboxNotificationHandler;

    /**
     * Created lazily with the application context on the first call; every later call returns the
     * same instance and therefore the same shared state.
     */
    public static SyncStateManager getInstance() {
        if (sInstance == null) {
            sInstance = new SyncStateManager(MbpApplication.get());
        }
        return sInstance;
    }

    public InboxNotificationHandler getInboxNotificationHandler() {
        return inboxNotificationHandler;
    }

    /* package */ SyncStateManager() {
    }

    /* package */ SyncStateManager(Context context) {
        this.context = context;
        preferences = MbpApplication.get(context).getPreferenceHelper();
        bus = AppBus.getInstance();
        // Created last, after preferences and bus are set, and handed this manager as a back
        // reference.
        inboxNotificationHandler = new InboxNotificationHandler(this, this.context);
    }

    private int getNumberUnsuccessfulSyncAttempts() {
        return preferences.getInt(KEY_NUMBER_UNSUCCESSFUL_SYNC_ATTEMPTS, 0);
    }

    private void setNumberUnsuccessfulSyncAttempts(int attempts) {
        preferences.putInt(KEY_NUMBER_UNSUCCESSFUL_SYNC_ATTEMPTS, attempts);
    }

    public boolean isNewVoicemailSmsPending() {
        return preferences.getBoolean(KEY_NEW_VOICEMAIL_SYNC_PENDING, false);
    }

    public void setNewVoicemailSmsPending(boolean syncPending) {
        preferences.putBoolean(KEY_NEW_VOICEMAIL_SYNC_PENDING, syncPending);
    }

    public SyncType getSyncRequired() {
        // Returns null when the key is absent, not the constant at ordinal 0, so "nothing
        // required" stays distinguishable from a stored type.
        return preferences.contains(KEY_SYNC_REQUIRED) ? SyncType.fromOrdinal(preferences.getInt(KEY_SYNC_REQUIRED, 0)) : null;
    }

    /**
     * A null state removes the key, which makes getSyncRequired return null again.
     */
    public void setSyncRequired(SyncType state) {
        if (state == null) {
            preferences.remove(KEY_SYNC_REQUIRED);
        } else {
            preferences.putInt(KEY_SYNC_REQUIRED, state.ordinal());
        }
    }

    private int getInboxResyncState() {
        return preferences.getInt(KEY_INBOX_RESYNC_STATE, 0);
    }

    private void setInboxResyncState(int state) {
        preferences.putInt(KEY_INBOX_RESYNC_STATE, state);
    }

    public void setSyncFailDueToConnectivity(boolean serverCannotBeReached) {
        preferences.putBoolean(KEY_SYNC_FAIL_DUE_TO_CONNECTIVITY, serverCannotBeReached);
    }

    public boolean getSyncFailDueToConnectivity() {
        return preferences.getBoolean(KEY_SYNC_FAIL_DUE_TO_CONNECTIVITY, false);
    }

    public void onNewMessageSmsReceived() {
        Log.d(TAG, "onNewMessageSmsReceived()");
        setNewVoicemailSmsPending(true);
        // Merges Inbox into whatever is already required and starts the service, so an outstanding
        // Greetings request becomes Everything rather than being lost.
        synchronizationRequired(context, SyncType.Inbox);

        int numberUnsuccessfulSyncAttempts = getNumberUnsuccessfulSyncAttempts();
        int inboxResyncState = getInboxResyncState();
        Log.d(TAG, "attempts: " + numberUnsuccessfulSyncAttempts + " resyncState: " + inboxResyncState);

        // state 1: an inbox resync has been scheduled
        if ((3 < numberUnsuccessfulSyncAttempts)
                && inboxResyncState != 1) {
            // The counter is reset only after more than three failures while no inbox resync is
            // scheduled, so retries restart at short delays. For example, with 5 attempts and
            // state 0 the counter becomes 0, and the next failure counts as 1 with a 2-minute
            // wait.
            setNumberUnsuccessfulSyncAttempts(0);
            Log.d(TAG, "RESETTING");
        }
    }

    /**
     * Trigger a synchronization. We do not know just yet whether this will be possible since we may be offline at the moment.
     * @param caller only used for logging
     * @param syncType the type of sync to be executed
     */
    public static void synchronizationRequired(Context caller, SyncType syncType) {
        Log.d(TAG, "synchronizationRequired(" + caller + ", " + syncType + ")");
        // Static entry point that delegates to the singleton, so callers need no instance; the
        // caller is used only in the log line.
        getInstance().synchronizationRequired(syncType);
    }

    private void synchronizationRequired(SyncType syncType) {
        SyncType currentSyncType = getSyncRequired();
        SyncType mergedSyncType = mergeSyncTypes(currentSyncType, syncType);
        Log.d(TAG, "mergedSyncType=" + mergedSyncType);
        // Read, merge and write back, so a new request widens the stored sync type instead of
        // replacing it.
        setSyncRequired(mergedSyncType);
        // The merge returns null only when both inputs are null, so any non-null request starts
        // the service.
        if (mergedSyncType != null) {
            SyncVoicemailService.startService(context);
        }
    }

    /*package*/
    static SyncType mergeSyncTypes(SyncType currentSyncType, SyncType syncType) {
        // Rules: a null side yields the other side; a stored InboxPending gives way to the new
        // type; an incoming InboxPending or an equal type keeps the stored one; two different
        // types become Everything. Examples: stored Inbox plus Greetings gives Everything, stored
        // InboxPending plus Greetings gives Greetings, and stored Greetings plus InboxPending
        // gives Greetings.
        Log.d(TAG, "MergingSyncTypes " + currentSyncType + " and " + syncType);
        if (currentSyncType == null) {
            return syncType;
        }

        if (syncType == null) {
            return currentSyncType;
        }

        if (SyncType.InboxPending.equals(currentSyncType)) {
            return syncType;
        } else if (SyncType.InboxPending.equals(syncType)
                || currentSyncType.equals(syncType)) {
            return currentSyncType;
        } else {
            return SyncType.Everything;
        }
    }

    /**
     * Try to run the desired sync once we get a network connection.
     * @param caller only used for logging
     */
    public void onNewNetworkAvailable(String caller) {
        Log.d(TAG, "onNewNetworkAvailable(" + caller + ")");
        boolean syncFailDueToConnectivity = getSyncFailDueToConnectivity();
        // A network change only matters if the last failure was flagged as connectivity-related;
        // other failures wait for the scheduled retry instead.
        if (syncFailDueToConnectivity) {
            resyncIfNecessary();
        } else {
            Log.d(TAG, "No reason to run a sync after network connection change");
        }
    }

    /**
     * Records the result of a sync and posts it on the bus.
     */
    public void sendSyncEventBroadcast(SyncEvent status) {
        Timber.d("sendSyncEventBroadcast(%s)", status);
        // State is updated before posting, so bus subscribers that read this manager already see
        // the outcome of this sync.
        resyncFinished(status);
        bus.post(status);
    }

    /**
     * A sync has completed (successfully or not). Make a note of what happened.
     */
    public void resyncFinished(SyncEvent status) {
        Log.d(TAG, "resyncFinished(" + status + ")");
        // Read before the FINISHED branch clears it, because the FAILED branch needs the value as
        // it was during this sync.
        boolean wasNewVoicemailSyncRequired = isNewVoicemailSmsPending();
        SyncType currentSyncType = getSyncRequired();

        if (SyncEvent.FINISHED == status) {
            setNewVoicemailSmsPending(false);
            setNumberUnsuccessfulSyncAttempts(0);
            setInboxResyncState(0);
            setSyncRequired(null);
            setSyncFailDueToConnectivity(false);
            Log.d(TAG, "Sync completed successfully");
        } else if (SyncEvent.FAILED == status) {
            // Failures are only counted while a sync type is still stored; with nothing required,
            // no retry is scheduled.
            if (currentSyncType != null) {
                int numberUnsuccessfulSyncAttempts = getNumberUnsuccessfulSyncAttempts() + 1;
                setNumberUnsuccessfulSyncAttempts(numberUnsuccessfulSyncAttempts);
                Log.d(TAG, "This was " + numberUnsuccessfulSyncAttempts + ". unsuccessful attempt");
                // The equality check fires the inbox resync once, on exactly the third failure.
                // onNewMessageSmsReceived can later reset the counter, which allows it to fire
                // again.
                if (wasNewVoicemailSyncRequired && numberUnsuccessfulSyncAttempts == 3) {
                    scheduleInboxResync();
                }

                // The delay comes from the counter just written. For example, a fourth failure
                // gives 4 minutes, and a seventh gives 32 minutes.
                rescheduleSyncLater();
            } else {
                Log.d(TAG, "Nothing more needs to be synced.");
            }
        }
    }

    private void rescheduleSyncLater() {
        int numberUnsuccessfulSyncAttempts = getNumberUnsuccessfulSyncAttempts();
        rescheduleSyncLater(numberUnsuccessfulSyncAttempts);
    }

    private void rescheduleSyncLater(int numberUnsuccessfulSyncAttempts) {
        int rescheduleMinutes = getTimeForAttempts(numberUnsuccessfulSyncAttempts);
        Log.d(TAG, "rescheduling in " + rescheduleMinutes + " minutes");
        // Converts minutes to milliseconds: 2 minutes becomes 120000 ms.
        SyncVoicemailService.rescheduleExecution(context, rescheduleMinutes * DateUtils.MINUTE_IN_MILLIS);
    }

    private void scheduleInboxResync() {
        Log.d(TAG, "scheduleInboxResync()");
        // State 1 makes the next checkForSyncErrors retry the sync behind a pending dialog.
        setInboxResyncState(1);
        inboxNotificationHandler.ensureResyncCheckOnInbox(context);
    }

    private void scheduleInboxRetrieveDialog() {
        Log.d(TAG, "scheduleInboxResync()");
        // State 3 makes the next checkForSyncErrors show the failure dialog instead of retrying.
        setInboxResyncState(3);
        inboxNotificationHandler.ensureResyncCheckOnInbox(context);
    }

    // Resync states: 1 = resync on entering the inbox, 2 = resync in progress,
    // 3 = show failure dialog, 4 = failure dialog shown
    public void checkForSyncErrors(final Activity messagesActivity) {
        // Only states 1 and 3 cause action; 0, 2 and 4 leave the screen untouched.
        int inboxResyncState = getInboxResyncState();
        Log.d(TAG, "checkForSyncErrors - current state is " + inboxResyncState);
        if (inboxResyncState == 1) {
            // The IMAP check is only logged; the resync below runs whatever it returns.
            boolean connectionOk = NetworkStateManager.isImapCommunicationPossible(context);
            Log.d(TAG, "RESYNC_ON_ENTER imap possible: " + connectionOk);
            // Moves to 2 before the retry starts, so entering the inbox again during the retry
            // does not start a second one.
            setInboxResyncState(2);
            // One-shot subscriber: a FAILED event moves the state to 3, so the next visit shows
            // the failure dialog, while FINISHED only unregisters. Other events leave it
            // registered.
            bus.register(new Object() {
                @Subscribe public void onSyncVoicemailEvent(SyncEvent e) {
                    if (SyncEvent.FAILED.equals(e)) {
                        scheduleInboxRetrieveDialog();
                        bus.unregister(this);
                    } else if (SyncEvent.FINISHED.equals(e)) {
                        bus.unregister(this);
                    }
                }
            });

            // The dialog's subscriber is registered before the resync is requested, so it can
            // receive that sync's result.
            showPendingDialogUntilSyncFinishes(messagesActivity);
            // If no sync type is stored, no service is started, and both subscribers stay
            // registered until a later FAILED or FINISHED event arrives.
            resyncIfNecessary();

        } else if (inboxResyncState == 3) {
            // Moving to 4 right after showing the dialog means it is shown only once per failed
            // resync.
            showSynchronisationFailureDialog(messagesActivity);
            setInboxResyncState(4);
        }
    }

    public void showPendingDialogUntilSyncFinishes(final Context activity) {
        // Shows the dialog immediately, then switches it to a success or failure look when the
        // first FAILED or FINISHED event is posted.
        final SyncPendingDialog syncPendingDialog = SyncPendingDialog.create(activity, activity.getString(R.string.lm_loading));
        syncPendingDialog.show();

        bus.register(new Object() {
            @Subscribe public void onSyncVoicemailEvent(SyncEvent e) {
                if (SyncEvent.FAILED.equals(e)) {
                    syncPendingDialog.showFail();
                } else if (SyncEvent.FINISHED.equals(e)) {
                    syncPendingDialog.showSuccess();
                } else {
                    // Any other event is ignored and the subscriber stays registered.
                    return;
                }
                // The Handler uses the looper of the thread delivering the event, and dismisses
                // the dialog after 1000 ms so the result stays visible briefly.
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        try {
                            syncPendingDialog.dismiss();
                        } catch (IllegalArgumentException ex) {
                            Log.e(TAG, "exception", ex);
                        }
                    }
                }, 1000);
                // Unregisters after the first FAILED or FINISHED event, so later syncs do not
                // touch this dialog.
                bus.unregister(this);
            }
        });
    }

    private void showSynchronisationFailureDialog(final Activity activity) {
        DialogInterface.OnClickListener positiveListener = new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                CommunicationHelper.initiateCallToTui(activity);
                dialog.dismiss();
            }
        };

        DialogFactory.DialogSpec spec = new DialogFactory.DialogSpec();
        spec.title = activity.getString(R.string.lm_dlg_sync_fails_lv01d_title);
        spec.message = activity.getString(R.string.lm_dlg_sync_fails_lv01d_message);
        spec.positiveButtonLabel = activity.getString(R.string.lm_dlg_btn_retrieve);
        spec.positiveClickListener = positiveListener;
        spec.negativeButtonLabel = activity.getString(R.string.dlg_btn_back);
        spec.negativeClickListener = null;

        DialogFactory.createErrorDialog(activity, spec).show();
    }

    private void resyncIfNecessary() {
        // Starts the service only if a sync type is still stored.
        SyncType syncRequired = getSyncRequired();
        if (syncRequired != null) {
            SyncVoicemailService.startService(context);
        } else {
            Log.d(TAG, "sync not necessary");
        }
    }

    /**
     * Minutes to wait before the next sync attempt.
     */
    /*package*/
    static int getTimeForAttempts(int numberUnsuccessfulSyncAttempts) {
        // Minutes to wait before retrying, by failure count: 1 to 3 give 2, then the delay doubles
        // up to 32 at 7, 8 to 12 give 60, and anything else, including 0 or negative counts, gives
        // 720. For example, 5 failures give 8 minutes, which is 480000 ms.
        switch (numberUnsuccessfulSyncAttempts) {
            case 1:
            case 2:
                return 2;
            case 3:
                return 2;
            case 4:
                return 4;
            case 5:
                return 8;
            case 6:
                return 16;
            case 7:
                return 32;
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
                return 60;
            default:
                return 720;
        }
    }

}
