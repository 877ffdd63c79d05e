package cn.edu.brarador.cqutprint.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The older screens' settings (session id, user name, switches), static. They have a file of their
 * own, so that clear() leaves the current screens' settings alone.
 */
public class SharedPreferencesUtil {
	private static final String FILE_NAME = "cqutprint_old";

	private static SharedPreferences preferences() {
		return MyApplication.getContext().getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
	}

	/**
	 * A null value removes the key.
	 */
	public static void putString(String key, String value) {
		preferences().edit().putString(key, value).apply();
	}

	public static String getString(String key) {
		return preferences().getString(key, null);
	}

	public static void putInt(String key, int value) {
		preferences().edit().putInt(key, value).apply();
	}

	/**
	 * A key never written reads as 0.
	 */
	public static int getInt(String key) {
		return preferences().getInt(key, 0);
	}

	public static void clear() {
		preferences().edit().clear().apply();
	}
}
