/*
 * Names one default setting, keyed by a fixed string, for whether the navigation drawer has been
 * learned.
 */
package de.meldalio.mds.mbp.preference;

import de.meldalio.tpd.vvm.commons.preference.PreferenceKey;

public enum  DefaultPreference implements PreferenceKey {
    USER_LEARNED_DRAWER("navigation_drawer_learned");
    final  String key;

    DefaultPreference(String key){
        this.key = key;
    }

    @Override
    public String getPreferencesName() {
        // Gives no file name, unlike the other keys here, which each name one.
        return null;
    }

    @Override
    public String getPreferenceKey() {
        return key;
    }
}
