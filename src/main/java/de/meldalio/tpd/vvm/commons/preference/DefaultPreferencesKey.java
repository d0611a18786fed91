/*
 * Key for one entry in the app's default shared preferences file.
 */
package de.meldalio.tpd.vvm.commons.preference;

public class DefaultPreferencesKey implements PreferenceKey {

  final String key;

  public DefaultPreferencesKey(String key) {
    this.key = key;
  }

  @Override
  public String getPreferencesName() {
    // Returning null makes PreferenceHelper use the default SharedPreferences.
    return null;
  }

  @Override
  public String getPreferenceKey() {
    return key;
  }
}
