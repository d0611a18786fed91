/*
 * Lists two user settings, roaming SMS and IMSI, each stored under its own key in the
 * "userPreferences" file.
 */
package de.meldalio.mds.mbp.preference;

import de.meldalio.tpd.vvm.commons.preference.PreferenceKey;

public enum UserPreference implements PreferenceKey {
    ROAMING_SMS("roaming_sms"),
    IMSI("imsi");

    /**
     * Holds the stored key; getPreferenceKey returns it unchanged.
     */
    private final String mKey;

    UserPreference(String key) {
        mKey = key;
    }

    @Override
    public String getPreferencesName() {
        return "userPreferences";
    }

    @Override
    public String getPreferenceKey() {
        return mKey;
    }
}
