package de.meldalio.mds.mbp.bus;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * An otto bus that takes events from any thread and delivers them on the main thread. As otto
 * does on one thread, an event goes to the subscribers registered when it was posted: one that
 * registers on the main thread while events from other threads wait for it is registered after
 * them.
 */
public class ThreadyBus extends Bus {

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());

    /** Events from other threads that wait for the main thread. */
    private final AtomicInteger mWaiting = new AtomicInteger();

    /** Subscribers whose registration waits behind such events. */
    private final Set<Object> mLate = Collections.synchronizedSet(
            Collections.newSetFromMap(new IdentityHashMap<Object, Boolean>()));

    public ThreadyBus(String identifier) {
        super(ThreadEnforcer.ANY, identifier);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mWaiting.incrementAndGet();
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    mWaiting.decrementAndGet();
                    ThreadyBus.super.post(event);
                }
            });
        }
    }

    @Override
    public void register(final Object object) {
        if (Looper.myLooper() == Looper.getMainLooper() && mWaiting.get() > 0) {
            mLate.add(object);
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (mLate.remove(object)) {
                        ThreadyBus.super.register(object);
                    }
                }
            });
        } else {
            super.register(object);
        }
    }

    @Override
    public void unregister(Object object) {
        if (!mLate.remove(object)) {
            super.unregister(object);
        }
    }
}
