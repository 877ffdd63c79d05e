package cn.edu.brarador.cqutprint.util;

import android.content.Context;
import android.os.Environment;

import java.io.File;

/**
 * What the older screens read from their application: its context and the folder that downloaded
 * files are kept in. The running application is the current one (AppApplication); this reads it.
 */
public class MyApplication {

	/**
	 * The running application's context.
	 */
	public static Context getContext() {
		try {
			return (Context) Class.forName("android.app.ActivityThread")
					.getMethod("currentApplication").invoke(null);
		} catch (Exception e) {
			throw new IllegalStateException("no running application", e);
		}
	}

	/**
	 * The folder for downloaded files, ending with a separator; made when missing. It is the cache
	 * folder that the settings screen measures and cleans.
	 */
	public static String getBaseFilePath() {
		File dir = new File(Environment.getExternalStorageDirectory().getPath() + "/cqutprint");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}
}
