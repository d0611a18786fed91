/*
 * Names one preference entry: its file name, null meaning default, and its key.
 */
package de.meldalio.tpd.vvm.commons.preference;

public interface PreferenceKey {

  String getPreferenceKey();

  String getPreferencesName();
}
