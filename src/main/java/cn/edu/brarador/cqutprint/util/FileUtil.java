package cn.edu.brarador.cqutprint.util;

import android.content.Intent;
import android.webkit.MimeTypeMap;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.Locale;

/**
 * The app's file helpers (utils.FileUtil) with the two the older screens add: an intent that opens a
 * downloaded file, and deleting a folder given as a File.
 */
public class FileUtil extends cn.edu.brarador.cqutprint.utils.FileUtil {

	/**
	 * An intent that views the file (through the app's file provider) with an app for its type; null when its type is unknown.
	 */
	public static Intent getIntent(String path) {
		File file = new File(path);
		String name = file.getName();
		String ext = name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT);
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
		if (type == null) {
			return null;
		}
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		intent.setDataAndType(FileProvider.getUriForFile(MyApplication.getContext(),
				"cn.edu.brarador.cqutprint.fileprovider", file), type);
		return intent;
	}

	/**
	 * Deletes the file, or the folder with all it holds.
	 */
	public static boolean deleteFile(File file) {
		return deleteDir(file);
	}
}
