/*
 * Key whose file name and entry key are package-private fields, both null until set.
 */
package de.meldalio.tpd.vvm.commons.preference;

public class SimplePreferenceKey implements PreferenceKey {

    String preferencesName;
    String key;

    @Override
    public String getPreferencesName() {
        return preferencesName;
    }

    @Override
    public String getPreferenceKey() {
        return key;
    }
}
