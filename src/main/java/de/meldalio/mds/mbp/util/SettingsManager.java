package de.meldalio.mds.mbp.util;

import android.content.Context;
import android.media.RingtoneManager;
import android.net.Uri;

import de.meldalio.mds.mbp.MbpApplication;
import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;
import de.meldalio.tpd.vvm.commons.preference.PreferenceKey;

/**
 * The app's own settings and state flags, kept in the "settings" preferences file.
 */
public final class SettingsManager {

    /** Launches after which the greeting reminder shows again. */
    private static final int GREETING_REMINDER_INTERVAL = 5;

    private enum Key implements PreferenceKey {
        ALERT_SOUND("alert_sound"),
        ALERT_VIBRATE("alert_vibrate"),
        LANGUAGE_ID("language_id"),
        MIGRATION_GREETINGS_CLEAN_UP_DONE("migration_greetings_clean_up_done"),
        GREETING_REMINDER_COUNTER("greeting_reminder_counter"),
        GREETING_REMINDER_NEXT("greeting_reminder_next"),
        GREETING_REMINDER_ENABLED("greeting_reminder_enabled"),
        BOOKING_PENDING("booking_pending"),
        BOOKING_FAILED("booking_failed"),
        HIPRI_CHECKED("hipri_checked"),
        HIPRI_DEVICE("hipri_device");

        private final String mKey;

        Key(String key) {
            mKey = key;
        }

        @Override
        public String getPreferenceKey() {
            return mKey;
        }

        @Override
        public String getPreferencesName() {
            return "settings";
        }
    }

    private SettingsManager() {
    }

    private static PreferenceHelper prefs(Context context) {
        return MbpApplication.get(context).getPreferenceHelper();
    }

    /**
     * The chosen alert sound; {@link Uri#EMPTY} stands for silence, and the default notification
     * sound is used until the user picks one.
     */
    public static Uri getAlertSoundUri(Context context) {
        String sound = prefs(context).getString(Key.ALERT_SOUND);
        if (sound == null) {
            return RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        }
        return sound.isEmpty() ? Uri.EMPTY : Uri.parse(sound);
    }

    public static void setAlertSoundUri(Context context, Uri sound) {
        prefs(context).putString(Key.ALERT_SOUND, sound == null || sound == Uri.EMPTY ? "" : sound.toString());
    }

    public static boolean isAlertVibrateEnabled(Context context) {
        return prefs(context).getBoolean(Key.ALERT_VIBRATE, true);
    }

    public static void setAlertVibrateEnabled(Context context, boolean enabled) {
        prefs(context).putBoolean(Key.ALERT_VIBRATE, enabled);
    }

    public static String getLanguageId(Context context) {
        return prefs(context).getString(Key.LANGUAGE_ID);
    }

    public static void setLanguageId(Context context, String languageId) {
        prefs(context).putString(Key.LANGUAGE_ID, languageId);
    }

    public static boolean getMigrationGreetingsCleanUpDone(Context context) {
        return prefs(context).getBoolean(Key.MIGRATION_GREETINGS_CLEAN_UP_DONE);
    }

    public static void markMigrationGreetingsCleanUpDone(Context context) {
        prefs(context).putBoolean(Key.MIGRATION_GREETINGS_CLEAN_UP_DONE, true);
    }

    /**
     * What is left of the quota of the resource, as QuotaManager stored it; -1 when unknown.
     */
    public static long getRemainingQuota(Context context, String resource) {
        return QuotaManager.prefs(context).getLong(resource, -1);
    }

    public static void incrementGreetingReminderCounter(Context context) {
        PreferenceHelper prefs = prefs(context);
        prefs.putInt(Key.GREETING_REMINDER_COUNTER, prefs.getInt(Key.GREETING_REMINDER_COUNTER, 0) + 1);
    }

    public static void resetGreetingReminderCounter(Context context) {
        prefs(context).putInt(Key.GREETING_REMINDER_COUNTER, 0);
    }

    public static boolean shouldShowGreetingReminder(Context context) {
        PreferenceHelper prefs = prefs(context);
        return prefs.getBoolean(Key.GREETING_REMINDER_ENABLED, true)
                && prefs.getInt(Key.GREETING_REMINDER_COUNTER, 0)
                >= prefs.getInt(Key.GREETING_REMINDER_NEXT, GREETING_REMINDER_INTERVAL);
    }

    public static void setGreetingReminderEnabled(Context context, boolean enabled) {
        prefs(context).putBoolean(Key.GREETING_REMINDER_ENABLED, enabled);
    }

    public static void setNextGreetingReminder(Context context, int launches) {
        prefs(context).putInt(Key.GREETING_REMINDER_NEXT, launches);
    }

    public static boolean isBookingPending(Context context) {
        return prefs(context).getBoolean(Key.BOOKING_PENDING);
    }

    public static void setBookingPending(Context context, boolean pending) {
        prefs(context).putBoolean(Key.BOOKING_PENDING, pending);
    }

    public static void setBookingFailed(Context context, boolean failed) {
        prefs(context).putBoolean(Key.BOOKING_FAILED, failed);
    }

    public static boolean isHipriChecked(Context context) {
        return prefs(context).getBoolean(Key.HIPRI_CHECKED);
    }

    public static void setHipriChecked(Context context) {
        prefs(context).putBoolean(Key.HIPRI_CHECKED, true);
    }

    public static boolean isHipriDevice(Context context) {
        return prefs(context).getBoolean(Key.HIPRI_DEVICE);
    }

    public static void setAsHipriDevice(Context context) {
        prefs(context).putBoolean(Key.HIPRI_DEVICE, true);
    }
}
