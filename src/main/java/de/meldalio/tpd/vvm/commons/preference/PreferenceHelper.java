/*
 * Reads and writes typed values in Android SharedPreferences for a PreferenceKey: each call picks
 * the file from the key's preferences name and the entry from its preference key, so two keys with
 * the same key string but different files never collide. Every write opens a fresh editor, makes
 * one change and commits it synchronously.
 */
package de.meldalio.tpd.vvm.commons.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

public final class PreferenceHelper {

  private Context context;

  public PreferenceHelper(Context context) {
    this.context = context;
  }

  /**
   * A null name selects the app's default shared preferences; any other name opens that named file
   * in private mode.
   */
  private SharedPreferences get(String preferenceName) {
    return preferenceName == null ? PreferenceManager.getDefaultSharedPreferences(context) : context.getSharedPreferences(preferenceName, Context.MODE_PRIVATE);
  }

  public boolean contains(PreferenceKey preference) {
    return get(preference.getPreferencesName()).contains(preference.getPreferenceKey());
  }

  public void remove(PreferenceKey preference) {
    get(preference.getPreferencesName()).edit().remove(preference.getPreferenceKey()).commit();
  }

  public boolean getBoolean(PreferenceKey key) {
    // An absent entry reads as false.
    return getBoolean(key, false);
  }

  public boolean getBoolean(PreferenceKey key, boolean defValue) {
    return get(key.getPreferencesName()).getBoolean(key.getPreferenceKey(), defValue);
  }

  public void putBoolean(PreferenceKey key, boolean value) {
    final SharedPreferences.Editor editor = get(key.getPreferencesName()).edit();
    editor.putBoolean(key.getPreferenceKey(), value);
    editor.commit();
  }

  public int getInt(PreferenceKey key, int def) {
    return get(key.getPreferencesName()).getInt(key.getPreferenceKey(), def);
  }

  public void putInt(PreferenceKey key, int value) {
    get(key.getPreferencesName()).edit().putInt(key.getPreferenceKey(), value).commit();
  }

  public long getLong(PreferenceKey key, long def) {
    return get(key.getPreferencesName()).getLong(key.getPreferenceKey(), def);
  }

  public void putLong(PreferenceKey key, long value) {
    get(key.getPreferencesName()).edit().putLong(key.getPreferenceKey(), value).commit();
  }

  public String getString(PreferenceKey key) {
    // An absent entry reads as null.
    return getString(key, null);
  }

  public String getString(PreferenceKey key, String defValue) {
    return get(key.getPreferencesName()).getString(key.getPreferenceKey(), defValue);
  }

  public void putString(PreferenceKey key, String value) {
    get(key.getPreferencesName()).edit().putString(key.getPreferenceKey(), value).commit();
  }

  public IntPreference getIntPreference(PreferenceKey key) {
    return getIntPreference(key, 0);
  }

  public IntPreference getIntPreference(PreferenceKey key, int defaultValue) {
    // Passes the resolved preferences file, the key string and the default to IntPreference; the
    // one-argument form uses 0.
    return new IntPreference(get(key.getPreferencesName()), key.getPreferenceKey(), defaultValue);
  }
}
