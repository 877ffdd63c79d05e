package cn.edu.brarador.cqutprint.util;

import android.util.Log;

/**
 * Log output of the older screens.
 */
public class LogUtil {
	private static final String TAG = "cqutprint";

	public static void error(String msg) {
		Log.e(TAG, msg);
	}
}
