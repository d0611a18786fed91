package de.meldalio.tpd.vvm.audio;

import android.util.Log;

/**
 * The audio module's logger: every line goes to logcat under one tag.
 */
public final class Audio {

    private static final String TAG = "Audio";

    private Audio() {
    }

    public static void v(String message) {
        Log.v(TAG, message);
    }

    public static void d(String message) {
        Log.d(TAG, message);
    }

    public static void d(String message, Throwable t) {
        Log.d(TAG, message, t);
    }

    /** Formats the message with String.format first. */
    public static void d(String format, Object... args) {
        Log.d(TAG, String.format(format, args));
    }

    public static void w(String message) {
        Log.w(TAG, message);
    }

    public static void w(String message, Throwable t) {
        Log.w(TAG, message, t);
    }

    public static void e(String message) {
        Log.e(TAG, message);
    }

    public static void e(String message, Throwable t) {
        Log.e(TAG, message, t);
    }

    public static void e(Throwable t, String message) {
        Log.e(TAG, message, t);
    }
}
