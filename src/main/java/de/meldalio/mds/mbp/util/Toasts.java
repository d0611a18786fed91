package de.meldalio.mds.mbp.util;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import de.meldalio.mds.mbp.MbpApplication;

/**
 * Toasts from any thread; they are shown on the main thread.
 */
public final class Toasts {

    private Toasts() {
    }

    public static void showLong(int resId) {
        show(MbpApplication.get().getString(resId), Toast.LENGTH_LONG);
    }

    public static void showLong(CharSequence text) {
        show(text, Toast.LENGTH_LONG);
    }

    public static void showShort(int resId) {
        show(MbpApplication.get().getString(resId), Toast.LENGTH_SHORT);
    }

    private static void show(final CharSequence text, final int duration) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(MbpApplication.get(), text, duration).show();
            }
        });
    }
}
