package de.meldalio.mds.mbp.controller;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.util.Log;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.QueryUtils;
import de.meldalio.mds.mbp.content.Voicemail;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.tagging.Chapter;
import de.meldalio.mds.mbp.tagging.Site;
import de.meldalio.mds.mbp.tagging.Tag;
import de.meldalio.mds.mbp.util.Toasts;
import de.meldalio.mds.mbp.util.Util;

import java.util.Arrays;
import java.util.List;

/**
 * Class for handling operations that can be applied to voicemail.
 */
public final class VoicemailController extends AbstractMessageController {

    private static VoicemailController sInstance;


    public static VoicemailController getInstance() {

        if (sInstance == null) {
            sInstance = new VoicemailController(MbpApplication.get());
        }

        return sInstance;
    }


    private VoicemailController(final Context context) {
        super(context);
    }


    /**
     * Get count of voicemails in inbox that are marked as unread.
     *
     * @return number of unread voicemails
     */
    public int getUnreadMessageCount() {

        // Only the row count is needed, so just _id is fetched.
        final Cursor c = getUnreadMessageCursor(new String[]{VoicemailColumns._ID}, null);

        int count = 0;

        // A null cursor counts as zero unread messages.
        if (c != null) {
            count = c.getCount();
            c.close();
        }

        return count;
    }


    /**
     * Get cursor of voicemails in inbox that are marked as unread.
     *
     * @param projection to apply
     * @param sortOrder to apply
     * @return cursor containing unread voicemails
     */
    public Cursor getUnreadMessageCursor(final String[] projection, final String sortOrder) {

        // Only Inbox rows are counted, so saved messages never count as unread.
        final String selection = QueryUtils.inFolders("Inbox")
                        + " AND is_read=0";

        return mContentResolver.query(VoicemailProvider.CONTENT_URI, projection, selection, null, sortOrder);
    }


    /**
     * Delete unsaved messages from database.
     */
    public void deleteUnsavedMessages() {

        // "Unsaved" means every row still in the Inbox folder. Rows moved to "Saved" survive.
        final String selection = QueryUtils.inFolders("Inbox");

        getInstance().deleteMessages(selection);
    }


    /**
     * Delete single voicemail from database.
     *
     * @param id from database
     */
    public void deleteVoicemail(final long id) {

        final List<Long> messageIds = Arrays.asList(id);

        deleteMultipleVoicemails(messageIds);
    }


    /**
     * A null or empty list does nothing: no toast and no sync request.
     */
    public void deleteMultipleVoicemails(final List<Long> ids) {

        if ((ids != null) && !ids.isEmpty()) {

            final int deleteCount = deleteMessagesByIds(ids);

            // information for user
            final Resources res = mContext.getResources();
            // The toast uses the count actually deleted, which is 0 if the provider failed, and
            // the plural form is chosen from it.
            Toasts.showLong(res.getQuantityString(R.plurals.toast_menu_deleted, deleteCount, deleteCount));

            // Synchronization is requested even when nothing was deleted.
            SyncStateManager.synchronizationRequired(mContext, SyncType.InboxPending);
        }
    }


    /**
     * Move single voicemail from inbox to saved voicemails in database.
     *
     * @param id of voicemail to save
     */
    public void saveVoicemail(final long id) {

        final List<Long> messageIds = Arrays.asList(id);

        saveMultipleVoicemails(messageIds);
    }


    public void saveMultipleVoicemails(final List<Long> ids) {

        if ((ids != null) && !ids.isEmpty()) {

            // Each id gets its own update. An id with no row updates nothing, and no error is
            // raised.
            for (final long eachEditedId : ids) {

                final ContentValues values = new ContentValues();
                values.put(VoicemailColumns.FOLDER, "Saved");

                final Uri uri = QueryUtils.getMessageUri(eachEditedId);

                mContentResolver.update(uri, values, null, null);
            }

            // user information
            final int length = ids.size();
            final Resources res = mContext.getResources();
            Toasts.showLong(res.getQuantityString(R.plurals.toast_menu_saved, length, length));

            SyncStateManager.synchronizationRequired(mContext, SyncType.InboxPending);
        }
    }


    /**
     * Start either existing contact caller (in case contact exists) or a new contacts caller
     * (to allow user to enter data of a new contact).
     *
     * @param context which should be used to start new activity
     * @param voicemail voicemail which should be used as source of contact information
     */
    public void showOrCreateVoicemailCaller(Context context, Voicemail voicemail) {

        final Intent intent;

        // A known contact is opened directly. Otherwise the sender number is passed as a "tel:"
        // URI to show or create a contact.
        if (voicemail.isCachedContactIdValid()) {
            intent = new Intent(Intent.ACTION_VIEW, voicemail.getCachedContactUri());

            Tag.from(Chapter.INBOX_PLAYBACK, Site.OPEN_CONTACT).send();

        } else {
            intent = new Intent(ContactsContract.Intents.SHOW_OR_CREATE_CONTACT);
            intent.setData(Uri.parse("tel:" + voicemail.getSenderNumber()));

            Tag.from(Chapter.INBOX_PLAYBACK, Site.SAVE_CONTACT).send();
        }

        // The caller's context starts the activity, not the application context this controller
        // holds.
        context.startActivity(intent);
    }


    /**
     * Updates message as read and if duration is available (greater than 0) updates
     * duration of voicemail.
     *
     * @param voicemail to update as read
     * @param duration of voice mail file
     */
    public void updateMessageReadAndDuration(Voicemail voicemail, long duration) {

        Log.v("VoicemailController", "Updating " + voicemail + " as read.");

        final ContentValues cv = new ContentValues(2);
        cv.put(VoicemailColumns.IS_READ, 1);


        // Non-positive durations leave the stored duration untouched, so only is_read is written.
        if (duration > 0) {
            cv.put(VoicemailColumns.DURATION, Util.millisecondsToSeconds(duration));

        } else {
            Log.d("VoicemailController", "Updating unknown duration for " + voicemail + " duration: " + duration);
        }

        final Uri messageUri = voicemail.getUri();
        mContext.getContentResolver().update(messageUri, cv, null, null);
    }

}
