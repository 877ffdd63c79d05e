/*
 * Wraps one private SharedPreferences file, opened once in the constructor, with a put that picks
 * the typed editor method from the runtime type of the value and writes it asynchronously with
 * apply.
 */
package cn.net.eldatia.zjt.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * One named preferences file.
 */
public class SharedPreferencesHelper {
    private final SharedPreferences preferences;

    public SharedPreferencesHelper(Context context, String name) {
        preferences = context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    /**
     * Stores a String, Integer, Long, Float or Boolean under key; anything else as its text.
     */
    public void put(String key, Object value) {
        SharedPreferences.Editor editor = preferences.edit();
        if (value instanceof Integer) {
            editor.putInt(key, (Integer) value);
        } else if (value instanceof Long) {
            editor.putLong(key, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(key, (Float) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            // Strings land in this branch too; a null value stores a null String, which
            // SharedPreferences treats as removing the key.
            editor.putString(key, value == null ? null : value.toString());
        }
        editor.apply();
    }
}
