package de.meldalio.mds.mbp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.email.mail.store.ImapResponseParser.ImapList;

/**
 * The mailbox quotas from the server's QUOTA answer, kept per resource in the "quota" preferences.
 */
public final class QuotaManager {

    /** From this share of the limit on, the quota counts as exceeded. */
    private static final double WARNING_LEVEL = 0.9;

    private QuotaManager() {
    }

    /** Where the quotas are kept; SettingsManager reads the remaining amounts from here. */
    static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("quota", Context.MODE_PRIVATE);
    }

    /** Takes the (name usage limit) triples; true when one was stored. */
    public static boolean parseAndStoreQuotas(Context context, ImapList list) {
        SharedPreferences.Editor editor = prefs(context).edit();
        boolean stored = false;
        for (int i = 0; i + 2 < list.size(); i += 3) {
            try {
                String resource = list.getString(i);
                long usage = Long.parseLong(list.getString(i + 1));
                long limit = Long.parseLong(list.getString(i + 2));
                editor.putLong(resource, Math.max(0, limit - usage));
                editor.putLong(resource + ".limit", limit);
                stored = true;
            } catch (RuntimeException e) {
                // not a quota triple
            }
        }
        editor.commit();
        return stored;
    }

    public static boolean isQuotaExceeded(Context context, String resource) {
        long limit = prefs(context).getLong(resource + ".limit", 0);
        long remaining = prefs(context).getLong(resource, -1);
        return limit > 0 && remaining >= 0 && limit - remaining >= limit * WARNING_LEVEL;
    }
}
