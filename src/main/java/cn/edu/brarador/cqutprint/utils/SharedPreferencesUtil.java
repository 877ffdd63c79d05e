package cn.edu.brarador.cqutprint.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's key-value store, one preferences file for the whole app. Provided once by the
 * component, so every holder reads and writes the same file.
 */
public class SharedPreferencesUtil {
    private static final String FILE_NAME = "cqutprint_config";

    private final SharedPreferences preferences;

    public SharedPreferencesUtil(Context context) {
        preferences = context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * A null value removes the key, so a later getString gives null again.
     */
    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public String getString(String key) {
        return preferences.getString(key, null);
    }

    public void putBoolean(String key, boolean value) {
        preferences.edit().putBoolean(key, value).apply();
    }

    /**
     * A key never written reads as false.
     */
    public boolean getBoolean(String key) {
        return preferences.getBoolean(key, false);
    }
}
