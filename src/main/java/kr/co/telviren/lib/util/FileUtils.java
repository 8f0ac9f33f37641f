package kr.co.telviren.lib.util;

import android.os.Environment;

public class FileUtils {

	/**
	 * Makes sure the public Downloads folder, where the app saves its files, exists.
	 */
	public static boolean makeDirectory() {
		try {
			java.io.File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
			return dir.isDirectory() || dir.mkdirs();
		} catch (Exception e) {
			return false;
		}
	}
}
