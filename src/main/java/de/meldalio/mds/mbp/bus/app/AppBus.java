/*
 * Singleton ThreadyBus named "app", built on the first getInstance call and returned unchanged on
 * every later call.
 */
package de.meldalio.mds.mbp.bus.app;

import de.meldalio.mds.mbp.bus.ThreadyBus;

/**
 * Application-wide event bus, created lazily as a singleton.
 */
public final class AppBus extends ThreadyBus {

    private static AppBus sInstance;

    public final static AppBus getInstance() {
        if (sInstance == null) {
            sInstance = new AppBus();
        }

        return sInstance;
    }

    private AppBus() {
        super("app");
    }
}
