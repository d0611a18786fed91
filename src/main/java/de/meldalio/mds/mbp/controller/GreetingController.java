package de.meldalio.mds.mbp.controller;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.QueryUtils;
import de.meldalio.mds.mbp.controller.sync.SyncStateManager;
import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;
import de.meldalio.mds.mbp.service.SyncType;
import de.meldalio.mds.mbp.util.GreetingType;

/**
 * Singleton for greeting rows. Greetings live in the same provider table as voicemails, told apart
 * by folder "Greetings".
 */
public final class GreetingController extends AbstractMessageController {

    private static GreetingController sInstance;


    public static GreetingController getInstance() {

        if (sInstance == null) {
            sInstance = new GreetingController(MbpApplication.get());
        }

        return sInstance;
    }


    private GreetingController(final Context context) {
        super(context);
    }


    /**
     * Check if greeting of specified type with an attachment exists.
     *
     * @param type type of the greeting to check for
     * @return <code>true</code> if at least one specified greeting exists
     */
    public boolean isGreetingExist(final GreetingType type) {

        // The default greeting has no attachment row to look for, so asking for it is treated as a
        // caller error, as is null.
        if ((type == null) || (type == GreetingType.DEFAULT_GREETING)) {
            throw new IllegalArgumentException("Type of greeting with attachment must be specified");
        }

        // Only the row count matters, so the query fetches just _id.
        final String[] projection = new String[]{VoicemailColumns._ID};
        final String[] selectArgs = new String[]{String.valueOf(GreetingType.getMessageTypeIdFromGreetingType(type))};

        final Uri uri = VoicemailProvider.CONTENT_URI;
        final String where = "type= ?";

        boolean greetingExists = false;

        final Cursor cursor = mContentResolver.query(uri, projection, where, selectArgs, null);

        // A null cursor is reported as no greeting existing.
        if (cursor != null) {
            try {
                greetingExists = cursor.getCount() > 0;
            } finally {
                cursor.close();
            }
        }

        return greetingExists;
    }


    /**
     * Deletes greeting specified with greeting URI and requests synchronization of greetings.
     *
     * @param greetingUri identifies greeting that should be deleted
     */
    public void deleteGreeting(final Uri greetingUri) {

        // Synchronization is requested even when nothing was deleted, because the delete count is
        // ignored.
        deleteSingleMessage(greetingUri);

        SyncStateManager.synchronizationRequired(mContext, SyncType.Greetings);
    }



    /**
     * Rename greeting specified with greeting URI using new name.
     *
     * @param greetingUri URI of greeting which should be renamed
     * @param newName new name of selected greeting
     */
    public void renameGreeting(final Uri greetingUri, final String newName) {

        // A null or empty name falls back to the localized default, so the subject is never stored
        // empty.
        final String name = TextUtils.isEmpty(newName)
                        ? mContext.getString(R.string.gs_greeting_default_name)
                        : newName;

        final ContentValues cv = new ContentValues(1);
        cv.put(VoicemailColumns.SUBJECT, name);

        final int count = mContentResolver.update(greetingUri, cv, null, null);

        // A failed rename is only logged; the caller is not told.
        if (count == 0) {
            Log.w("GreetingController", "Renaming greeting in content provider failed.");
        }
    }


    /**
     * Set greeting specified with greeting URI as active greeting, while deactivating other
     * greetings, if any are active.
     *
     * @param greetingUri URI of greeting, that should be activated
     */
    public void activateGreeting(final Uri greetingUri) {

        // reset active greetings to inactive
        final ContentValues cvStopExisting = new ContentValues(2);
        cvStopExisting.put(VoicemailColumns.IS_ACTIVE_GREETING, 0);
        cvStopExisting.put(VoicemailColumns.SYNC_STATE, 0);

        // The target is excluded so it is not switched off and then on again. This relies on
        // greetingUri ending with the row's _id.
        final String excludeTarget = "_id <> ?";
        final String selection = "folder = ? AND " + excludeTarget;
        final String[] selectionArgs = new String[]{"Greetings", greetingUri.getLastPathSegment()};

        // Other greetings are reset before the target is activated. Once both updates finish, at
        // most the target is active in the folder.
        mContentResolver.update(VoicemailProvider.CONTENT_URI, cvStopExisting, selection, selectionArgs);

        // activate target greeting
        final ContentValues cvStartTarget = new ContentValues(2);
        cvStartTarget.put(VoicemailColumns.IS_ACTIVE_GREETING, 1);
        cvStartTarget.put(VoicemailColumns.SYNC_STATE, 2);

        mContentResolver.update(greetingUri, cvStartTarget, null, null);

        SyncStateManager.synchronizationRequired(mContext, SyncType.Greetings);
    }


    /**
     * Activate default greeting, while deactivating other greetings, if any are active.
     */
    public void activateDefaultGreeting() {

        // reset active greetings to inactive
        final ContentValues cvStopExisting = new ContentValues(2);
        cvStopExisting.put(VoicemailColumns.IS_ACTIVE_GREETING, 0);
        // Unlike activateGreeting, every greeting is reset with no exclusion, and sync_state is
        // set to 1 rather than 0.
        cvStopExisting.put(VoicemailColumns.SYNC_STATE, 1);

        final String selection = "folder = ?";
        final String[] selectionArgs = new String[]{"Greetings"};

        mContentResolver.update(VoicemailProvider.CONTENT_URI, cvStopExisting, selection, selectionArgs);

        SyncStateManager.synchronizationRequired(mContext, SyncType.Greetings);
    }


    /**
     * Delete all greetings that are stored in database.
     */
    public void deleteAllGreetings() {

        // Only local rows are removed; unlike deleteGreeting, no synchronization is requested.
        deleteMessages(QueryUtils.inFolders("Greetings"));
    }

}
