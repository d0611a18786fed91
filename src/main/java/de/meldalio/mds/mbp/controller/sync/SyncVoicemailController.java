/*
 * Runs one synchronisation pass against an IMAP store and reports the outcome. The pass first
 * loads the folders into a shared map, cleans up greetings and sends pending commands. It then
 * syncs the folders selected by the sync type and finally fetches the quota. The result is turned
 * into FINISHED or FAILED and handed to SyncStateManager, which records it, schedules retries and
 * posts it on the bus. Exceptions are classified to decide whether a regained network should retry
 * the sync and whether the required sync type is narrowed to Inbox.
 */
package de.meldalio.mds.mbp.controller.sync;

import android.app.Application;
import android.content.ContentResolver;

import com.android.email.mail.AuthenticationFailedException;
import com.android.email.mail.Folder;
import com.android.email.mail.MessagingException;
import com.android.email.mail.store.ImapStore;

import de.meldalio.mds.mbp.content.ContactsDataUpdater;
import de.meldalio.mds.mbp.controller.VoicemailController;
import de.meldalio.mds.mbp.controller.notification.NotificationController;
import de.meldalio.mds.mbp.service.HipriConnection;
import de.meldalio.mds.mbp.service.SmsSenderService;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.store.PendingCommandStore;
import de.meldalio.mds.mbp.util.NetworkStateManager;

import java.util.HashMap;

import timber.log.Timber;

/**
 * This is the main controller of the voicemail synchronisation although most of the handling is
 * done in {@link ImapController}.
 */
public class SyncVoicemailController {
    /**
     * Filled by getFolders and keyed by folder name, and read by syncRemoteFolder. As a field it
     * lives as long as this controller, across resync calls.
     */
    private final HashMap<String, Folder> mFolders = new HashMap<String, Folder>(3);
    Application context;
    ContentResolver contentResolver;
    AutoArchiveNotificationController autoArchiveNotificationController;
    ImapController mImapController;
    private NotificationController notificationController;
    PendingCommandController mPendingCommandController;
    PendingCommandStore pcs;
    SyncStateManager mSyncStateManager;
    InboxNotificationHandler inboxNotificationHandler;
    VoicemailController voicemailController;

    public SyncVoicemailController(Application context) {
        this.context = context;
        contentResolver = context.getContentResolver();
        autoArchiveNotificationController = AutoArchiveNotificationController.getInstance(context);
        mImapController = ImapController.getInstance(context);
        notificationController = NotificationController.createFor(context);
        mPendingCommandController = PendingCommandController.getInstance(context);
        pcs = PendingCommandStore.getInstance(context);
        // The shared singleton, so the flags and sync type written here are the ones that later
        // triggers and retries read.
        mSyncStateManager = SyncStateManager.getInstance();
        inboxNotificationHandler = mSyncStateManager.getInboxNotificationHandler();
        voicemailController = VoicemailController.getInstance();
    }

    /**
     * Synchronise voicemails and greetings with the server and then post the result as a
     * {@link SyncEvent}.
     *
     * @param store the store to sync
     * @param syncType the type of sync that should be executed
     */
    public void resync(ImapStore store, SyncType syncType) {
        boolean hipri = NetworkStateManager.isHipriConnectedOrConnecting(context);
        Timber.d("Before resyncing - Hipri: %s", hipri);

        Timber.d("Starting resync, type: %s", syncType);

        // For InboxPending with no pending commands, the method returns early: no FINISHED or
        // FAILED event is posted and the hipri connection is not stopped.
        if (syncType == SyncType.InboxPending) {
            try {
                if (pcs.getAllCommands().size() == 0) {
                    Timber.d("No pending commands, so do nothing");
                    return;
                }
            } finally {
                // The store is closed in finally, so it is closed on the early return as well.
                pcs.close();
            }
        }

        boolean completed = false;
        try {
            // The folder map must be filled first, because the clean-up, pending-command and
            // folder-sync steps all read from it.
            mImapController.getFolders(store, mFolders);
            mPendingCommandController.doGreetingsFolderCleanUpIfNeeded(mFolders);
            mPendingCommandController.sendPendingCommands(store, mFolders);
            switch (syncType) {
                case Everything:
                    syncInbox();
                    syncGreetings();
                    break;
                case Greetings:
                    syncGreetings();
                    break;
                case Inbox:
                case InboxPending:
                    syncInbox();
                    break;
                default:
                    Timber.w("Unhandled synchronization type: %s", syncType);
                    break;
            }
            mPendingCommandController.executeGetQuotaRootCommand(store);
            // Set only after every step, including the quota command, has succeeded; a
            // MessagingException from any step leaves it false and produces FAILED.
            completed = true;
        } catch (AuthenticationFailedException e) {
            handleAuthenticationException(e);

        } catch (MessagingException e) {
            handleMessagingException(e);
        }

        SyncEvent syncEvent;
        if (completed) {
            syncEvent = SyncEvent.FINISHED;
        } else {
            syncEvent = SyncEvent.FAILED;
        }
        // Hands the result to SyncStateManager, which updates counters and retries before posting;
        // the flag and sync-type changes from the exception handlers are already stored at this
        // point.
        mSyncStateManager.sendSyncEventBroadcast(syncEvent);

        // The hipri connection is stopped only if it is fully connected, not while it is still
        // connecting.
        if (NetworkStateManager.isHipriConnected(context)) {
            HipriConnection.stopHipri(context);
        }
    }

    private void handleAuthenticationException(AuthenticationFailedException e) {
        Timber.d(e, "IMAP authentication failed.");
        // Connectivity seems to work, so do not repeat the sync when the connectivity changes
        SmsSenderService.requestStatus(context);
        // A failed login means the server was reached, so no network-triggered retry is wanted.
        // The FAILED event still counts as an attempt and schedules a timed retry.
        mSyncStateManager.setSyncFailDueToConnectivity(false);
    }

    private void handleMessagingException(MessagingException e) {
        Timber.d(e, "Caught resync exception (" + e.getExceptionType() + ").");

        switch (e.getExceptionType()) {
            // IO and server errors are treated as possibly temporary, so a later network change
            // restarts the sync through onNewNetworkAvailable.
            case MessagingException.IOERROR:
            case MessagingException.SERVER_ERROR:
                // Possibly a temporary network problem: repeat the sync when the network state changes.
                mSyncStateManager.setSyncFailDueToConnectivity(true);
                break;
            default:
                // For all other types of exceptions: Do not repeat the sync when the connectivity
                // changes.
                mSyncStateManager.setSyncFailDueToConnectivity(false);
                SyncType currentlyRequired = mSyncStateManager.getSyncRequired();
                // For other errors, Everything or Greetings is narrowed to Inbox, so the timed
                // retry scheduled by the FAILED event syncs only the inbox.
                if (SyncType.Everything.equals(currentlyRequired) || SyncType.Greetings.equals(currentlyRequired)) {
                    mSyncStateManager.setSyncRequired(SyncType.Inbox);
                }
        }
    }

    private void syncInbox() throws MessagingException {
        ImapController.SyncFolderResult result = syncRemoteFolder("Inbox");
        // The notification path runs only when this sync downloaded something and at least one
        // voicemail is unread.
        if (result.areDownloaded()) {
            int unreadVoicemails = voicemailController.getUnreadMessageCount();
            if (unreadVoicemails > 0) {
                // this is considered as 'new'
                ContactsDataUpdater.forceImmediateContactsDataUpdate(contentResolver);
                notificationController.showNewVoicemailSyncedNotification();
            }
        }
        // Auto-archived voicemails are reported whether or not anything was downloaded.
        if (result.areAutoArchived()) {
            autoArchiveNotificationController.onVoicemailsAutoArchived(result.getAutoArchived());
            inboxNotificationHandler.tryShowAutoArchivedToastOnInbox();
        }
    }

    private void syncGreetings() throws MessagingException {
        syncRemoteFolder("Greetings");
    }

    private ImapController.SyncFolderResult syncRemoteFolder(String folderName) throws MessagingException {
        // The folder name is also the map key, so the folder comes from what getFolders loaded
        // during this pass.
        return mImapController.syncRemoteFolder(folderName, mFolders.get(folderName));
    }
}
