/*
 * Reads greeting rows from a cursor built with PROJECTION. Each getter uses a fixed column index,
 * so PROJECTION's order (id, subject, active flag, type) must stay in step with indexes 0 to 3
 * here.
 */
package de.meldalio.mds.mbp.ui.greetings;

import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.mds.mbp.R;
import de.meldalio.mds.mbp.content.QueryUtils;
import de.meldalio.mds.mbp.provider.VoicemailProvider.VoicemailColumns;
import de.meldalio.mds.mbp.util.GreetingType;

class GreetingLoaderHelper {

    static final String[] PROJECTION = new String[]{
            VoicemailColumns._ID,
            VoicemailColumns.SUBJECT,
            VoicemailColumns.IS_ACTIVE_GREETING,
            VoicemailColumns.TYPE
    };

    static Uri getGreetingUri(Cursor greetingCursor) {
        // Column 0 is the row id, turned into the message URI used by the controller and the
        // dialogs.
        return QueryUtils.getMessageUri(greetingCursor.getInt(0));
    }

    static String getGreetingName(Cursor greetingCursor) {
        String name = greetingCursor.getString(1);
        // A null or empty subject falls back to the localized default greeting name.
        if (TextUtils.isEmpty(name)) {
            name = MbpApplication.get().getString(R.string.gs_greeting_default_name);
        }
        return name;
    }

    static boolean isGreetingActive(Cursor greetingCursor) {
        // Only exactly 1 counts as active; 0 or any other value is inactive.
        return greetingCursor.getInt(2) == 1;
    }

    static GreetingType getGreetingType(Cursor greetingCursor) {
        GreetingType type = GreetingType.DEFAULT_GREETING;
        // Type 5 maps to FULL_GREETING and 6 to NAME_ONLY; any other value keeps DEFAULT_GREETING.
        switch (greetingCursor.getInt(3)) {
            case 5:
                type = GreetingType.FULL_GREETING;
                break;
            case 6:
                type = GreetingType.NAME_ONLY;
                break;
        }
        return type;
    }
}
