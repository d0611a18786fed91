package de.meldalio.mds.mbp.controller.sync;

import android.app.Activity;
import android.content.Context;

import de.meldalio.mds.mbp.controller.notification.NotificationController;

import timber.log.Timber;

/**
 * The goal of this handler is to decouple the synchronization code and the notification
 * display to user code. That notification should happen in the registered Inbox.
 * <p/>
 * Handler calls checkForSyncErrors of SyncStateManager on the inbox
 * and shows the notification about autoarchived messages.
 */
public final class InboxNotificationHandler {

    private SyncStateManager mSyncStateManager;

    private AutoArchiveNotificationController autoArchiveNotificationController;

    private Activity mInbox;

    public InboxNotificationHandler(SyncStateManager syncStateManager, Context application) {
        mSyncStateManager = syncStateManager;
        autoArchiveNotificationController = AutoArchiveNotificationController.getInstance(application);
    }

    /**
     * Performs the check on the inbox, or shows the sync not available notification
     * if no inbox is registered.
     *
     * @param context - can be service context too, used when the inbox is not present.
     */
    public void ensureResyncCheckOnInbox(Context context) {
        Timber.d("ensureResyncCheckOnInbox " + context);

        // With no registered inbox a system notification is shown instead; the stored auto-archive
        // count waits for the next register.
        if (!notifyInbox()) {
            NotificationController
                .createFor(context)
                .showSyncNotAvailableNotification();
        }
    }

    public void tryShowAutoArchivedToastOnInbox() {
        Timber.d("tryShowAutoArchivedToastOnInbox");
        // The result is ignored: with no inbox the count simply stays stored until one registers.
        notifyInbox();
    }

    /**
     * This code is called to perform a check on Inbox.
     * The check is posted to the UI thread.
     */
    private boolean notifyInbox() {
        final Activity inbox = mInbox;
        if (inbox != null) {
            // post on UI thread; skipped when that inbox has unregistered meanwhile, as the next
            // register performs the check.
            inbox.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (mInbox == inbox) {
                        performCheckOnInbox();
                    }
                }
            });

            return true;
        } else {
            // There is no one to inform.
            return false;
        }
    }

    /**
     * Always returns true; no caller uses the value.
     */
    private boolean performCheckOnInbox() {
        mSyncStateManager.checkForSyncErrors(mInbox);
        autoArchiveNotificationController.showNotificationIfNeeded(mInbox);
        return true;
    }

    /**
     * Unlike notifyInbox, the check runs directly on the calling thread, so this must be called
     * from the UI thread because it can show a Toast.
     */
    public void register(Activity messagesActivity) {
        mInbox = messagesActivity;
        performCheckOnInbox();
    }

    public void unregister(Activity messagesActivity) {
        // Only the currently registered activity clears the slot, so a late unregister from an
        // older activity keeps a newer one registered.
        if (mInbox == messagesActivity) {
            mInbox = null;
        } else {
            Timber.e("unregistering not registered activity!");
        }
    }
}
