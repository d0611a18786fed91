/*
 * Exposes a SQLite voicemail table through an Android content provider, keeps each message's audio
 * in a file under a private "vm_data" directory, and queues pending mail commands (append, add
 * flags, remove flags) so local changes can be replayed on a server. Incoming URIs are matched to
 * list, distinct, item, share, local and local-item codes. Reads go through query, while openFile
 * and the share cursor find the audio path through the _data column. Insert, update and delete
 * (except for local URIs) turn changes to folder, flags and sync state into PendingCommand entries
 * in the shared PendingCommandStore; update and delete queue them before writing, so the commands
 * see the rows as they were. DatabaseHelper creates and upgrades the schema, and VoicemailColumns
 * names its columns.
 */
package de.meldalio.mds.mbp.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.text.TextUtils;
import android.util.Log;

import com.android.email.mail.Flag;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.ImapFlags;
import de.meldalio.mds.mbp.store.PendingCommand;
import de.meldalio.mds.mbp.store.PendingCommandStore;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class VoicemailProvider extends ContentProvider {

    private static final String TAG = "VmContentProvider";
    /**
     * Read from the application's string resources when the class is initialized, so
     * MbpApplication.get() has to return a usable instance before any static member of this
     * provider is touched.
     */
    static final String AUTHORITY = MbpApplication.get().getString(R.string.authority_voicemail);
    public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY);
    /**
     * The distinct, local and share URIs are the path variants that the matcher below recognises;
     * "local" deletes skip the pending server commands and "share" serves the audio file with
     * media-style columns.
     */
    public static final Uri CONTENT_URI_DISTINCT = Uri.withAppendedPath(CONTENT_URI, "distinct");
    public static final Uri CONTENT_URI_LOCAL = Uri.withAppendedPath(CONTENT_URI, "local");
    public static final Uri CONTENT_URI_SHARE = Uri.withAppendedPath(CONTENT_URI, "share");
    /**
     * Match codes returned by sUriMatcher; each switch in this class handles only some of them and
     * treats the rest as unknown.
     */
    private static final int LIST = 1;
    private static final int ITEM = 2;
    private static final int DISTINCT = 3;
    private static final int ITEM_SHARE = 4;
    private static final int LOCAL = 5;
    private static final int LOCAL_ITEM = 6;
    private static final String TABLE_NAME = "voicemail";
    public static final String MIME_TYPE_VOICEMAIL = "vnd.android.cursor.item/vnd.telekom.voicemail";
    public static final String MIME_TYPE_VOICEMAIL_LIST = "vnd.android.cursor.dir/vnd.telekom.voicemail";

    private static UriMatcher sUriMatcher;

    static {
        // A URI that matches nothing yields NO_MATCH (-1) and falls into the default branches. The
        // null path matches the bare authority as the list, and "#" accepts only digits, so an
        // item id is always numeric.
        sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        sUriMatcher.addURI(AUTHORITY, null, LIST);
        sUriMatcher.addURI(AUTHORITY, "distinct", DISTINCT);
        sUriMatcher.addURI(AUTHORITY, "#", ITEM);
        sUriMatcher.addURI(AUTHORITY, "share/#", ITEM_SHARE);
        sUriMatcher.addURI(AUTHORITY, "local", LOCAL);
        sUriMatcher.addURI(AUTHORITY, "local/#", LOCAL_ITEM);
    }

    private DatabaseHelper mDbHelper;
    /**
     * Per-process singleton from PendingCommandStore.getInstance; every command queued by insert,
     * update and delete goes here.
     */
    PendingCommandStore mCommandStore;

    @Override
    public String getType(Uri uri) {
        if (uri == null || !AUTHORITY.equalsIgnoreCase(uri.getAuthority())) {
            throw new IllegalArgumentException("Unexpected URI type: " + uri);
        }

        // The segment count is checked before the matcher; of the one-segment paths only an id
        // reports the item type, "distinct" and "local" are lists. Only "share/#" reaches the
        // matcher.
        switch (uri.getPathSegments().size()) {
        case 0:
            return MIME_TYPE_VOICEMAIL_LIST;
        case 1:
            return sUriMatcher.match(uri) == ITEM ? MIME_TYPE_VOICEMAIL : MIME_TYPE_VOICEMAIL_LIST;
        }

        // Of the paths with two or more segments only share/# has a type; local/# and anything
        // longer end in the exception below.
        switch (sUriMatcher.match(uri)) {
        case ITEM_SHARE:
            return "audio/amr";
        }

        throw new IllegalArgumentException("Unexpected URI type: " + uri);
    }

    @Override
    public boolean onCreate() {
        Context context = getContext();
        // The helper is created here, but SQLiteOpenHelper opens the database and runs onCreate or
        // onUpgrade only on the first getReadableDatabase or getWritableDatabase call.
        mDbHelper = new DatabaseHelper(context, DatabaseHelper.DATABASE_VERSION);
        mCommandStore = PendingCommandStore.getInstance(context);
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteDatabase db;
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        qb.setTables(TABLE_NAME);
        Cursor c = null;

        switch(sUriMatcher.match(uri)) {
        // DISTINCT deliberately falls through to LIST, so a distinct query also gets the
        // Inbox/Saved default filter.
        case DISTINCT:
            qb.setDistinct(true);
        case LIST:
            if (selection == null) {
                // Applied only when selection is null; an empty string is kept, which leaves the
                // query without a folder filter.
                selection = "folder IN ('Inbox','Saved')";
            }
            break;
        case ITEM:
            String msgId = uri.getPathSegments().get(0);
            // appendWhere is ANDed with any caller selection by SQLiteQueryBuilder, so "5" with
            // selection "is_read=0" yields only row 5 if it is unread.
            qb.appendWhere("_id=" + msgId);
            break;
        case ITEM_SHARE:
            int id = Integer.parseInt(uri.getLastPathSegment());
            // The share cursor is built in memory and gets no notification URI.
            c = getShareItemCursor(id, projection);
            return c;
        // LOCAL and LOCAL_ITEM are matched but not handled here, so querying them returns null
        // like an unknown URI.
        default:
            Log.w(TAG, "Unknown URI in query: " + uri);
            return c;
        }

        String orderBy;
        // Without a sort order the newest message comes first, since date holds milliseconds.
        if (TextUtils.isEmpty(sortOrder)) {
            orderBy = VoicemailColumns.DATE + " DESC";
        } else {
            orderBy = sortOrder;
        }

        db = mDbHelper.getReadableDatabase();
        c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Lets cursors refresh when insert, update or delete call notifyChange on a matching URI.
        c.setNotificationUri(getContext().getContentResolver(), uri);

        return c;
    }

    /**
     * Builds a one-row cursor describing the audio file of voicemail id for callers that read
     * media-style columns, typically other apps given a share URI.
     */
    private Cursor getShareItemCursor(int id, String[] projection) {
        Log.d(TAG, "requested columns " + Arrays.toString(projection));
        if (projection == null) {
            // With no projection the four default columns are returned; album and artist are not
            // recognised by the mapping below and so hold their own column names.
            projection = new String[] { MediaStore.MediaColumns.DATA, MediaStore.MediaColumns.MIME_TYPE,
                                        MediaStore.Audio.AudioColumns.ALBUM, MediaStore.Audio.AudioColumns.ARTIST };
        }

        // The share id is turned back into a plain item URI so getFilePath can reuse query's ITEM
        // branch.
        Uri uri = ContentUris.withAppendedId(CONTENT_URI, id);
        String file = getFilePath(uri);

        MatrixCursor cursor = new MatrixCursor(projection, 1);
        // A missing row or path gives no row.
        if (file == null) {
            return cursor;
        }
        Object[] values = new Object[projection.length];

        for (int i = 0; i < values.length; i++) {
            String col = projection[i];
            // Known columns get file facts: _data the path, mime_type "audio/amr", _size the file
            // length (0 when the file does not exist), _display_name the file name such as
            // "vm_12.amr"; any other column gets its own name as value.
            values[i] = MediaStore.MediaColumns.DATA.equals(col) ? file
                    : MediaStore.MediaColumns.MIME_TYPE.equals(col) ? "audio/amr"
                    : MediaStore.MediaColumns.SIZE.equals(col) ? Long.valueOf(new File(file).length())
                    : OpenableColumns.DISPLAY_NAME.equals(col) ? Uri.fromFile(new File(file)).getLastPathSegment()
                                                : col;
        }
        cursor.addRow(values);

        return cursor;
    }

    /**
     * Returns the _data value of the first row the URI selects, or null when the query returns
     * null or no rows.
     */
    private String getFilePath(Uri uri) {
        String filename = null;
        // Runs through this provider's own query, so an ITEM URI reads the table and a share URI
        // goes through getShareItemCursor, which itself resolves the plain item URI.
        Cursor cursor = query(uri, new String[] { VoicemailColumns.DATA }, null, null, null);
        if (cursor != null) {
            if (cursor.getCount() != 0) {
                cursor.moveToFirst();
                filename = cursor.getString(0);
            }
            cursor.close();
        }
        return filename;
    }

    @Override
    public Uri insert(Uri uri, ContentValues initialValues) {
        // Only the bare list URI accepts inserts; the id of the new row is chosen by SQLite.
        if (sUriMatcher.match(uri) != LIST) {
            Log.w(TAG, "Unexpected URI for voicemail insertion: " + uri);
            return null;
        }

        ContentValues values;
        if (initialValues == null) {
            values = new ContentValues();
        } else {
            // Copied so the DATE and DATA entries added below never change the caller's
            // ContentValues.
            values = new ContentValues(initialValues);
        }

        String errorMessage = null;
        if (!values.containsKey(VoicemailColumns.FOLDER)) {
            // The schema declares folder NOT NULL, so a missing folder is rejected here instead of
            // by SQLite.
            errorMessage = "Folder must be set.";
        }

        if (errorMessage != null) {
            Log.w(TAG, "Cannot insert message: " + errorMessage);
            return null;
        }

        if (!values.containsKey(VoicemailColumns.DATE)) {
            // date is also NOT NULL; an insert without it is stamped with the current time in
            // milliseconds.
            values.put(VoicemailColumns.DATE, System.currentTimeMillis());
        }

        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        long rowId = db.insert(TABLE_NAME, null, values);
        if (rowId == -1) {
            Log.w(TAG, "Voicemail insertion failed.");
            return null;
        }

        Context context = getContext();
        Uri inserted = ContentUris.withAppendedId(CONTENT_URI, rowId);

        // The file name needs the row id, so it can only be written after the insert: row 12 gets
        // "<vm_data dir>/vm_12.amr". The provider sets the path; it does not create the file.
        File dir = context.getDir("vm_data", 0);
        String filename = dir.getAbsolutePath() + "/vm_" + rowId + ".amr";
        values.put(VoicemailColumns.DATA, filename);

        // Writes back all values including the new DATA path; the UNIQUE (uid, folder) constraint
        // is unaffected because uid and folder are unchanged.
        db.update(TABLE_NAME, values, "_id=" + rowId, null);

        context.getContentResolver().notifyChange(inserted, null);

        Integer state = values.getAsInteger(VoicemailColumns.SYNC_STATE);
        // sync_state 2 marks a message created locally that still has to reach the server; it
        // queues one APPEND_MESSAGE for its folder, with uid 0 when none was given.
        if (state != null && state == 2) {
            int uid = 0;
            if (values.containsKey(VoicemailColumns.UID)) {
                uid = values.getAsInteger(VoicemailColumns.UID);
            }
            int[] uids = { uid };

            PendingCommand command = new PendingCommand(PendingCommand.Action.APPEND_MESSAGE,
                    values.getAsString(VoicemailColumns.FOLDER), uids, null);
            mCommandStore.addCommand(command);
        }

        return inserted;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Flag commands are queued by default and suppressed by sync_state 0; sync_state 2 swaps
        // them for append commands.
        boolean addFlagsCommand = true;
        boolean addAppendCommand = false;

        String where = null;
        boolean singleItem = false;

        switch(sUriMatcher.match(uri)) {
        case LIST:
            where = selection;
            break;
        case ITEM:
            singleItem = true;
            String msgId = uri.getPathSegments().get(0);
            where = "_id=" + msgId;
            if (!TextUtils.isEmpty(selection)) {
                where += " AND (" + selection + ")";
            }
            break;
        default:
            Log.w(TAG, "Unknown URI for update: " + uri);
            return 0;
        }

        ContentValues initialValues;

        if (values == null) {
            initialValues = new ContentValues();
        } else {
            initialValues = new ContentValues(values);
        }

        // Moving a single item to Saved with nothing else in the values also marks it deleted;
        // with no sync_state this queues DELETED for the row's current folder and uid before it
        // moves.
        if (singleItem && initialValues.size() == 1 && "Saved".equals(initialValues.getAsString(VoicemailColumns.FOLDER))) {
            initialValues.put(VoicemailColumns.IS_DELETED, 1);
        }

        if (initialValues.containsKey(VoicemailColumns.SYNC_STATE)) {
            // Any sync_state other than 0 or 2 leaves the default, so flag changes are still sent.
            switch (initialValues.getAsInteger(VoicemailColumns.SYNC_STATE)) {
            case 0:
                addFlagsCommand = false;
                break;
            case 2:
                addFlagsCommand = false;
                addAppendCommand = true;
                break;
            }
        }

        // Flag commands are only queued for a change of a flag column.
        addFlagsCommand = addFlagsCommand && (initialValues.containsKey(VoicemailColumns.IS_DELETED) ||
                                                initialValues.containsKey(VoicemailColumns.IS_READ) ||
                                                initialValues.containsKey(VoicemailColumns.IS_ACTIVE_GREETING));

        // When commands will be queued, the update is first tried in a transaction that is rolled
        // back, so an update that fails (e.g. a uid that the target folder already holds) queues
        // none.
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        if (addFlagsCommand || addAppendCommand) {
            db.beginTransaction();
            try {
                db.update(TABLE_NAME, initialValues, where, selectionArgs);
            } catch (SQLException e) {
                Log.w(TAG, "Update failed due to SQL exception.", e);
                return 0;
            } finally {
                db.endTransaction();
            }
        }

        // Commands are built before the real update, so their queries see the old folder and uid;
        // after moving item 7 from Inbox to Saved the DELETED flag is still addressed to Inbox.
        if (addFlagsCommand) {
            Integer markAsRead = initialValues.getAsInteger(VoicemailColumns.IS_READ);
            Integer markForDeletion = initialValues.getAsInteger(VoicemailColumns.IS_DELETED);
            Integer markAsActiveGreeting = initialValues.getAsInteger(VoicemailColumns.IS_ACTIVE_GREETING);
            addFlagsPendingCommand(markAsRead, markForDeletion, markAsActiveGreeting, where, selectionArgs);
        } else if (addAppendCommand) {
            addAppendPendingCommand(where, selectionArgs);
        }

        int updated = 0;

        try {
            // The real update, whose row count is returned; when it throws, 0 is returned, but
            // commands that were already queued stay in the store.
            updated = db.update(TABLE_NAME, initialValues, where, selectionArgs);
            getContext().getContentResolver().notifyChange(uri, null);
        } catch (SQLException e) {
            // Ignore update failure.
            Log.w(TAG, "Update failed due to SQL exception.", e);
        }

        return updated;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        String where = null;
        // Only LIST and ITEM deletions are mirrored to the server; the local variants remove rows
        // and files without queuing commands.
        boolean sync = false;
        switch(sUriMatcher.match(uri)) {
        case LIST:
            sync = true;
            where = getListWhereClause(selection);
            break;
        case ITEM:
            sync = true;
            where = getItemWhereClause(uri, selection);
            break;
        case LOCAL:
            where = getListWhereClause(selection);
            break;
        case LOCAL_ITEM:
            where = getItemWhereClause(uri, selection);
            break;
        default:
            Log.w(TAG, "Unknown URI for deletion: " + uri);
            return 0;
        }

        if (sync) {
            // Called with (null, 1, 0): a matched row gets one ADD_FLAGS command with DELETED and
            // one REMOVE_FLAGS command with the greeting flag, grouped per folder; is_read is left
            // untouched.
            addFlagsPendingCommand(null, 1, 0, where, selectionArgs);
        }

        // The paths must be read before the rows go, since _data is the only record of which files
        // belong to them.
        ArrayList<String> filesToDelete = getFilePathsToDelete(where, selectionArgs);

        if (TextUtils.isEmpty(where)) {
            where = "1";
        }

        int deleted = 0;
        SQLiteDatabase db = mDbHelper.getWritableDatabase();
        deleted = db.delete(TABLE_NAME, where, selectionArgs);

        // Files are removed only after the row delete returned, so a failing delete leaves them in
        // place.
        deleteMessageFiles(filesToDelete);

        getContext().getContentResolver().notifyChange(uri, null);

        return deleted;
    }

    /**
     * List deletions pass the caller's selection unchanged; null or empty means every row.
     */
    private String getListWhereClause(String selection) {
        return selection;
    }

    private String getItemWhereClause(Uri uri, String selection) {
        // The id is the last segment: "5" for an item, "local/5" for a local item.
        String msgId = uri.getLastPathSegment();
        String where = "_id=" + msgId;
        if (!TextUtils.isEmpty(selection)) {
            where += " AND (" + selection + ")";
        }
        return where;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri, String mode) throws FileNotFoundException {
        // Only single items and share items can be opened; list, distinct and local URIs are
        // refused with an exception.
        if (sUriMatcher.match(uri) != ITEM && sUriMatcher.match(uri) != ITEM_SHARE) {
            throw new IllegalArgumentException("Can only return URI for single items.");
        }

        String path = getFilePath(uri);
        // A path outside the vm_data directory is refused; a null path is passed on and
        // openFileHelper then fails for the missing _data.
        if (path != null && !isInDataDir(path)) {
            throw new FileNotFoundException("No file for " + uri);
        }

        // openFileHelper queries this URI for _data again and opens that file in the requested
        // mode.
        return openFileHelper(uri, mode);
    }

    /**
     * Canonical paths resolve ".." segments and symbolic links, so "vm_data/../x" does not count
     * as being inside the directory; an IOException counts as outside.
     */
    private boolean isInDataDir(String path) {
        try {
            String base = getContext().getDir("vm_data", 0).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // The separator is appended so a sibling such as "vm_data2/a.amr" does not pass as a
            // prefix match of "vm_data".
            return target.startsWith(base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Queues one APPEND_MESSAGE per matched row, carrying the row id as text and no uids, unlike
     * the uid-based append that insert queues.
     */
    private void addAppendPendingCommand(String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] columns = new String[] { VoicemailColumns.FOLDER, VoicemailColumns._ID };
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, null);

        while (c.moveToNext()) {
            String folder = c.getString(0);
            String id = Integer.toString(c.getInt(1));
            PendingCommand cmd = new PendingCommand(PendingCommand.Action.APPEND_MESSAGE, folder, null, id);
            mCommandStore.addCommand(cmd);
        }
        c.close();
    }

    /**
     * Groups the matched rows' uids by folder and queues flag commands for each folder, so a
     * selection spanning Inbox and Greetings yields separate commands per folder.
     */
    private void addFlagsPendingCommand(Integer markAsRead, Integer markForDeletion,
                                        Integer markAsActiveGreeting, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] columns = new String[] { VoicemailColumns.FOLDER, VoicemailColumns.UID };
        String orderBy = VoicemailColumns.FOLDER + " ASC";

        // Sorting by folder makes rows of the same folder adjacent, so one pass can group them by
        // watching for a folder change.
        Cursor c = db.query(TABLE_NAME, columns, selection, selectionArgs, null, null, orderBy);

        HashMap<String,int[]> folderToUids = new HashMap<String,int[]>();

        String prevFolder = null;
        int[] uids = null;
        int posUids = 0;
        // Each group buffer is sized to the total row count, so no folder can overflow it; it is
        // trimmed to posUids entries when stored.
        int numMsgs = c.getCount();

        while (c.moveToNext()) {
            String folder = c.getString(0);
            // folder is NOT NULL in the schema, so equals is called on a real string; Saved rows
            // never produce commands.
            if (folder.equals("Saved")) {
                // Avoid changing flags in folder 'Saved'.
                continue;
            }
            if (!folder.equals(prevFolder)) {
                // On a folder change the finished group is stored only if it collected at least
                // one uid.
                if (uids != null && posUids != 0) {
                    int[] store = new int[posUids];
                    System.arraycopy(uids, 0, store, 0, posUids);
                    folderToUids.put(prevFolder, store);
                }
                posUids = 0;
                uids = new int[numMsgs];
                prevFolder = folder;
            }
            int uid = c.getInt(1);
            // Rows with uid 0 or less have no server copy and are left out; rows Inbox uids 3, 0,
            // 8 give Inbox -> [3, 8].
            if (uid > 0) {
                uids[posUids] = uid;
                posUids++;
            }
        }
        c.close();
        // The last group is stored after the loop because no later folder change flushes it.
        if (uids != null && posUids != 0) {
            int[] store = new int[posUids];
            System.arraycopy(uids, 0, store, 0, posUids);
            folderToUids.put(prevFolder, store);
        }

        for (Map.Entry<String, int[]> entry : folderToUids.entrySet()) {
            addFlagsPendingCommand(entry.getKey(), entry.getValue(), markAsRead,
                    markForDeletion, markAsActiveGreeting);
        }
    }

    /**
     * Each non-null flag value adds (nonzero) or removes (zero) one flag; read 1, deleted 0,
     * greeting null gives ADD_FLAGS "SEEN" and REMOVE_FLAGS "DELETED".
     */
    private void addFlagsPendingCommand(String folder, int[] uids, Integer markAsRead,
                                        Integer markForDeletion, Integer markAsActiveGreeting) {
        ArrayList<Flag> flagsToAdd = new ArrayList<Flag>(3);
        ArrayList<Flag> flagsToRemove = new ArrayList<Flag>(3);

        if (markAsRead != null) {
            if (markAsRead != 0) {
                flagsToAdd.add(Flag.SEEN);
            } else {
                flagsToRemove.add(Flag.SEEN);
            }
        }

        if (markForDeletion != null) {
            if (markForDeletion != 0) {
                flagsToAdd.add(Flag.DELETED);
            } else {
                flagsToRemove.add(Flag.DELETED);
            }
        }

        if (markAsActiveGreeting != null) {
            if (markAsActiveGreeting != 0) {
                flagsToAdd.add(ImapFlags.CNS_GREETING_ON);
            } else {
                flagsToRemove.add(ImapFlags.CNS_GREETING_ON);
            }
        }

        // At most two commands per folder; when all three values are null nothing is queued.
        if (flagsToAdd.size() > 0) {
            PendingCommand cmd = new PendingCommand(PendingCommand.Action.ADD_FLAGS, folder, uids,
                    TextUtils.join(",", flagsToAdd));
            mCommandStore.addCommand(cmd);
        }

        if (flagsToRemove.size() > 0) {
            PendingCommand cmd = new PendingCommand(PendingCommand.Action.REMOVE_FLAGS, folder, uids,
                    TextUtils.join(",", flagsToRemove));
            mCommandStore.addCommand(cmd);
        }
    }

    /**
     * Collects the non-empty _data paths of the rows the clause selects; an empty where selects
     * every row.
     */
    private ArrayList<String> getFilePathsToDelete(String where, String[] selectionArgs) {
        SQLiteDatabase db = mDbHelper.getReadableDatabase();
        String[] columns = new String[] { VoicemailColumns.DATA };
        Cursor c = db.query(TABLE_NAME, columns, where, selectionArgs, null, null, null);
        ArrayList<String> messageFilePaths = new ArrayList<String>();

        c.moveToPosition(-1);
        while (c.moveToNext()) {
            String filepath = c.getString(0);
            if (!TextUtils.isEmpty(filepath)) {
                messageFilePaths.add(filepath);
            }
        }
        c.close();

        return messageFilePaths;
    }

    private void deleteMessageFiles(ArrayList<String> messageFilesToDelete) {
        for (String filepath : messageFilesToDelete) {
            // Paths outside the vm_data directory are skipped, so a _data value pointing elsewhere
            // never causes a delete; a missing file is also skipped.
            if (!isInDataDir(filepath)) {
                continue;
            }
            File file = new File(filepath);
            if (file.exists()) {
                file.delete();
            }
        }
    }

    /**
     * Opens voicemail.db at DATABASE_VERSION 7; raising the version without a matching onUpgrade
     * case drops all stored messages.
     */
    static class DatabaseHelper extends SQLiteOpenHelper {
        private static final String DATABASE_NAME = "voicemail.db";
        public static final int DATABASE_VERSION = 7;

        public DatabaseHelper(Context context, int version) {
            super(context, DATABASE_NAME, null, version);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            StringBuilder s = new StringBuilder();

            s.append("CREATE TABLE ");
            s.append(TABLE_NAME);
            s.append(" (");
            // _id, _data and the remaining names match the VoicemailColumns constants, and
            // AUTOINCREMENT keeps a deleted id from being reused, so a new row never inherits an
            // old vm_<id>.amr path.
            s.append("_id INTEGER PRIMARY KEY AUTOINCREMENT,");
            s.append("_data TEXT,");
            s.append("uid INTEGER,");
            s.append("folder TEXT NOT NULL,");
            s.append("sender TEXT,");
            s.append("recipient TEXT,");
            s.append("date INTEGER NOT NULL,");
            s.append("subject TEXT,");
            s.append("duration INTEGER DEFAULT 0,");
            s.append("type TEXT DEFAULT 1,");
            s.append("is_read INTEGER DEFAULT 0,");
            s.append("is_deleted INTEGER DEFAULT 0,");
            s.append("is_active_greeting INTEGER DEFAULT 0,");
            s.append("sync_state INTEGER DEFAULT 0,");
            s.append("cached_contact_name TEXT,");
            s.append("cached_contact_uri TEXT,");
            s.append("transcription_text TEXT,");
            s.append("transcription_state INTEGER DEFAULT 0,");
            // A uid may appear once per folder, which makes an update that moves a message into a
            // folder already holding its uid fail with an SQLException.
            s.append("UNIQUE (uid, folder)");
            s.append(");");

            db.execSQL(s.toString());
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Steps run from the old version onward and fall through: from 5 the greetings are
            // migrated and both transcription columns added; from 6 only the columns are added.
            switch (oldVersion) {
            case 4:
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD cached_contact_uri TEXT;");
                // Fall through to the following upgrade steps.
            case 5:
                VoicemailMigrator.migrateGreetingsToEnableMultiplePersonal(db);
            case 6:
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD transcription_text TEXT;");
                db.execSQL("ALTER TABLE " + TABLE_NAME + " ADD transcription_state INTEGER DEFAULT 0;");
                break;
            default:
                // Any other old version, including ones below 4, loses all data: the table is
                // dropped and recreated empty at the current schema.
                db.execSQL("DROP TABLE IF EXISTS " + TABLE_NAME);
                onCreate(db);
                break;
            }
        }
    }

    /**
     * Column names for callers of this provider; _ID comes from BaseColumns and matches the _id
     * primary key.
     */
    public static final class VoicemailColumns implements BaseColumns {
        private VoicemailColumns() {}

        public static final String DATA = "_data";
        public static final String SENDER = "sender";
        public static final String DATE = "date";
        public static final String SUBJECT = "subject";
        public static final String DURATION = "duration";
        public static final String FOLDER = "folder";
        public static final String RECIPIENT = "recipient";
        public static final String TYPE = "type";
        public static final String UID = "uid";
        public static final String IS_READ = "is_read";
        public static final String IS_DELETED = "is_deleted";
        public static final String IS_ACTIVE_GREETING = "is_active_greeting";
        public static final String SYNC_STATE = "sync_state";
        public static final String CACHED_CONTACT_NAME = "cached_contact_name";
        public static final String CACHED_CONTACT_URI = "cached_contact_uri";
        public static final String TRANSCRIPTION_TEXT = "transcription_text";
        public static final String TRANSCRIPTION_STATE = "transcription_state";
    }
}
