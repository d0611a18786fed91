/*
 * Keeps a running count of auto-archived voicemails in an int preference, so the count survives
 * until an activity can show it. Sync code adds to the count through onVoicemailsAutoArchived.
 * showNotificationIfNeeded later shows one long pluralised toast with the total and deletes the
 * stored count. Each getInstance call builds a new object, but all of them share the same
 * preference entry.
 */
package de.meldalio.mds.mbp.controller.sync;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.widget.Toast;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.tpd.vvm.commons.preference.DefaultPreferencesKey;
import de.meldalio.tpd.vvm.commons.preference.IntPreference;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

import timber.log.Timber;

/**
 * Class for managing showing messages_auto_archived_toast to user after sync with server is done.
 * The count of auto archived messages is stored until the toast can be shown.
 */
public class AutoArchiveNotificationController {

    /**
     * All instances read and write the count under this same key.
     */
    private final DefaultPreferencesKey AUTO_ARCHIVED_MESSAGES_COUNT_KEY = new DefaultPreferencesKey("autoArchivedMessagesCount");

    Application application;

    PreferenceHelper preferences;

    private IntPreference autoArchivedMessagesCount;

    public AutoArchiveNotificationController(MbpApplication application) {
        this.application = application;
        this.preferences = application.getPreferenceHelper();
        autoArchivedMessagesCount = preferences.getIntPreference(AUTO_ARCHIVED_MESSAGES_COUNT_KEY);
    }

    public static AutoArchiveNotificationController getInstance(Context context) {
        return new AutoArchiveNotificationController(MbpApplication.get(context));
    }

    void onVoicemailsAutoArchived(int countOfVoicemails) {
        // The update is a read-add-write, e.g. a stored 3 plus 2 new gives 5, so counts from
        // several syncs add up until they are shown.
        int alreadyArchivedMessages = autoArchivedMessagesCount.get();
        Timber.d("onVoicemailsAutoArchived %d + %d", alreadyArchivedMessages, countOfVoicemails);
        autoArchivedMessagesCount.set(alreadyArchivedMessages + countOfVoicemails);
    }

    void showNotificationIfNeeded(Activity inbox) {
        int messagesAutoArchived = autoArchivedMessagesCount.get();
        // A count of zero or less shows nothing and leaves the stored value as it is.
        if (messagesAutoArchived > 0) {
            Toast.makeText(inbox, inbox.getResources().getQuantityString(R.plurals.messages_auto_archived_toast, messagesAutoArchived, messagesAutoArchived), Toast.LENGTH_LONG).show();
            // The count is deleted only after the toast is shown, so each total is reported once.
            autoArchivedMessagesCount.delete();
            Timber.d("messages_auto_archived_toast shown");
        }
    }
}
