package de.meldalio.mds.mbp.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * An otto bus that takes events from any thread and delivers them on the main thread.
 */
public class ThreadyBus extends Bus {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    public ThreadyBus(String identifier) {
        super(ThreadEnforcer.ANY, identifier);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    ThreadyBus.super.post(event);
                }
            });
        }
    }
}
