/*
 * Builds selection strings of the form "(column IN (...))" over folder, UID or row id, plus the
 * URI of a single row. Values are escaped into the string as SQL literals instead of being bound,
 * so callers pass null selection arguments.
 */
package de.meldalio.mds.mbp.content;

import android.content.ContentUris;
import android.database.DatabaseUtils;
import android.net.Uri;

import de.meldalio.mds.mbp.provider.VoicemailProvider;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;

import java.util.List;

/**
 * Selections on the voicemail table, each a parenthesised expression with its values inline.
 */
public final class QueryUtils {

    private QueryUtils() {
    }

    public static String inFolders(String... folders) {
        return in(VoicemailColumns.FOLDER, folders);
    }

    public static String withUids(List<String> uids) {
        // The list must not be null, as toArray is called on it directly.
        return in(VoicemailColumns.UID, uids.toArray());
    }

    public static String withIds(List<Long> ids) {
        return in(VoicemailColumns._ID, ids.toArray());
    }

    public static Uri getMessageUri(long id) {
        return ContentUris.withAppendedId(VoicemailProvider.CONTENT_URI, id);
    }

    /**
     * Example: values {"a", null, 5} give "(col IN ('a',NULL,'5'))", so numbers are quoted too; an
     * empty array gives "(col IN ())".
     */
    private static String in(String column, Object[] values) {
        StringBuilder selection = new StringBuilder("(").append(column).append(" IN (");
        for (int i = 0; i < values.length; i++) {
            if (i > 0) {
                selection.append(',');
            }
            selection.append(values[i] == null ? "NULL" : DatabaseUtils.sqlEscapeString(values[i].toString()));
        }
        return selection.append("))").toString();
    }
}
