/*
 * Wraps SharedPreferences for string values, saving each change synchronously through commit and
 * returning its result.
 */
package me.altedor.tools;

import android.content.SharedPreferences;

public class PropertiesSheet {
    protected SharedPreferences mPrefs;

    public PropertiesSheet(SharedPreferences mPrefs) {
        this.mPrefs = mPrefs;
    }

    public String get(String key) {
        return get(key, null);
    }

    /**
     * Throws NullPointerException when the key has no stored value, where get would return null.
     */
    public String getIfNotNull(String key) {
        String value = get(key);

        if (value == null) {
            throw new NullPointerException();
        }

        return value;
    }

    public String get(String key, String defaultVal) {
        return this.mPrefs.getString(key, defaultVal);
    }

    public boolean put(String key, String valStr) {
        return this.mPrefs.edit().putString(key, valStr)
                .commit();
    }

    public boolean clear() {
        return this.mPrefs.edit().clear()
                .commit();
    }

    public boolean remove(String key) {
        return this.mPrefs.edit().remove(key)
                .commit();
    }
}
