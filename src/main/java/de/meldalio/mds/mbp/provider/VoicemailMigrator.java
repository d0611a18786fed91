package de.meldalio.mds.mbp.provider;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;
import de.meldalio.mds.mbp.util.GreetingType;

import java.util.ArrayList;
import java.util.List;

public final class VoicemailMigrator {

    private VoicemailMigrator() {

    }

    public static void migrateGreetingsToEnableMultiplePersonal(SQLiteDatabase db) {
        // Read once before any deletion. Only the matching type can contain this id, so the other
        // type keeps its newest row.
        Integer activeGreetingId = getActiveGreetingId(db);

        deleteNotWantedGreetings(db, GreetingType.NAME_ONLY, activeGreetingId);
        deleteNotWantedGreetings(db, GreetingType.FULL_GREETING, activeGreetingId);
    }

    /**
     * This method loads the greeting IDs of the given type of the Greeting. We iterate through these IDs and look for
     * activeId in it. When we found the activeId we will delete all rows with same greeting type except that one.
     * If there is no activeId in list of Greetings, we keep the first item from the list.
     * 
     * @param db
     * @param type
     * @param activeId
     */
    private static void deleteNotWantedGreetings(SQLiteDatabase db, GreetingType type, Integer activeId) {
        Integer greetingToBeKept = null;

        List<Integer> ids = getGreetingIds(db, type);

        if (ids.isEmpty()) {
            return;
        }

        // The ids arrive newest first. With ids [9, 4, 2] and active 4, row 4 is kept. With no
        // matching active id, row 9 is kept.
        for (Integer id : ids) {
            // A null activeId never equals an id, so the loop then keeps the first id.
            if (id.equals(activeId)) {
                greetingToBeKept = id;
                break;
            } else if (greetingToBeKept == null) {
                greetingToBeKept = id;
            }
        }

        // Every other row of this type is deleted, leaving exactly one.
        for (Integer id : ids) {
            if (!id.equals(greetingToBeKept)) {
                db.delete("voicemail", "_id = " + id, null);
            }
        }
    }

    private static Integer getActiveGreetingId(SQLiteDatabase db) {
        Integer id = null;

        String[] projection = {VoicemailColumns._ID};

        StringBuilder selection = new StringBuilder();
        selection.append(VoicemailColumns.FOLDER).append(" = ? AND ");
        selection.append(VoicemailColumns.IS_ACTIVE_GREETING).append(" = ? AND ");
        selection.append("(");
        selection.append(VoicemailColumns.TYPE).append("= ? OR ");
        selection.append(VoicemailColumns.TYPE).append(" = ?");
        selection.append(")");

        String[] selectionArgs = {"Greetings", "1", String.valueOf(5),
                String.valueOf(6)};

        // Only the first row is used. Among several active greetings, this is the lowest type and
        // then the newest date.
        Cursor cr = db.query("voicemail", projection, selection.toString(), selectionArgs, null, null, "type ASC, date DESC");

        if (cr != null) {
            if (cr.getCount() > 0) {
                cr.moveToFirst();
                id = cr.getInt(0);
                cr.close();
            } else {
                cr.close();
            }
        }
        return id;
    }

    /**
     * The messages along with the greetings will be returned order by descending date. We consider here that the most recent is at the
     * top of the of the list.
     * 
     * @param db
     * @return List with integer. The method can returns empty list.
     */
    private static List<Integer> getGreetingIds(SQLiteDatabase db, GreetingType type) {
        List<Integer> ids = new ArrayList<Integer>();

        // A null type or DEFAULT_GREETING yields an empty list, so nothing of that type is
        // deleted.
        if (db == null || type == null || type == GreetingType.DEFAULT_GREETING) {
            return ids;
        }

        String[] projection = {VoicemailColumns._ID};

        int msgType = GreetingType.getMessageTypeIdFromGreetingType(type);

        String selection = "type=" + msgType;
        Cursor cursor = db.query("voicemail", projection, selection, null, null, null, "date DESC");

        if (cursor != null) {
            while (cursor.moveToNext()) {
                ids.add(cursor.getInt(0));
            }
            cursor.close();
        }

        return ids;
    }
}
