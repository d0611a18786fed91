/*
 * Holds one key, the first-run flag, in its own preferences file named after the messages list
 * screen.
 */
package de.meldalio.mds.mbp.preference;

import de.meldalio.tpd.vvm.commons.preference.PreferenceKey;

public enum MessagesActivityPreferences implements PreferenceKey {

    FIRST_RUN("isFirstRun");

    private final String mKey;

    MessagesActivityPreferences(String key) {
        mKey = key;
    }

    @Override
    public String getPreferencesName() {
        // The name is fixed, so every constant of this enum uses the same file.
        return "ui.ListMessagesActivity";
    }

    @Override
    public String getPreferenceKey() {
        return mKey;
    }

}
