/*
 * Lifecycle entry points for tagging: init, accept, decline and onAppUpdated. All have empty
 * bodies, and canStore returns false on every call.
 */
package de.meldalio.mds.mbp.tagging;

import android.app.Application;

import de.meldalio.tpd.vvm.commons.preference.PreferenceHelper;

public class Tagging {

    public Tagging(Application application, PreferenceHelper preferenceHelper) {

    }


    public void init() {
    }

    public boolean canStore() {
        return false;

    }

    public void accept() {
    }

    public void decline() {
    }

    public void onAppUpdated() {
    }
}
