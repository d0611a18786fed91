package de.meldalio.mds.mbp.content;

import android.content.Context;
import android.database.Cursor;

import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;

import java.util.ArrayList;
import java.util.List;

/**
 * The columns that make a {@link Voicemail}, and their reading from a cursor. The date is column
 * 2, where the power user detector reads the inbox list's timestamps.
 */
public final class VoicemailDbProjection {

    public static final String[] PROJECTION = {
            VoicemailColumns._ID,
            VoicemailColumns.FOLDER,
            VoicemailColumns.DATE,
            VoicemailColumns.SENDER,
            VoicemailColumns.DURATION,
            VoicemailColumns.IS_READ,
            VoicemailColumns.CACHED_CONTACT_NAME,
            VoicemailColumns.CACHED_CONTACT_URI,
            VoicemailColumns.TRANSCRIPTION_TEXT,
            VoicemailColumns.TRANSCRIPTION_STATE,
    };

    private VoicemailDbProjection() {
    }

    /** Reads the cursor's current row, which must hold the PROJECTION columns in order. */
    public static Voicemail getVoicemail(Context context, Cursor cursor) {
        return new Voicemail(cursor.getLong(0), cursor.getString(1), cursor.getString(3), cursor.getLong(2),
                cursor.getInt(4), cursor.getInt(5) != 0, cursor.getString(6), cursor.getString(7),
                cursor.getString(8), cursor.getInt(9));
    }

    /** Reads every row and closes the cursor; null gives an empty list. */
    public static List<Voicemail> readVoicemails(Context context, Cursor cursor) {
        List<Voicemail> voicemails = new ArrayList<Voicemail>();
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    voicemails.add(getVoicemail(context, cursor));
                }
            } finally {
                cursor.close();
            }
        }
        return voicemails;
    }
}
