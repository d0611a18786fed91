/*
 * Names three configuration settings, each kept under its own string key in one shared preferences
 * file called "configurationPreferences".
 */
package de.meldalio.mds.mbp.preference;

import de.meldalio.tpd.vvm.commons.preference.PreferenceKey;

public enum ConfigurationPreference implements PreferenceKey {
    /**
     * The stored key says download, not update, so this entry is read and written under that
     * string.
     */
    LAST_SUCCESSFUL_UPDATE("lastSuccessfulDownload"),
    MOBILBOX_ANSAGEN_ENABLED("mobilboxAnsagenEnabled"),
    NPS_SURVEY_CONVERSION_RATE("npsSurveyConversionRate");

    private final String mKey;

    ConfigurationPreference(String key) {
        mKey = key;
    }

    @Override
    public String getPreferencesName() {
        return "configurationPreferences";
    }

    @Override
    public String getPreferenceKey() {
        return mKey;
    }
}
