package org.ralrefen.liabrary.multiselector;

import com.telratix.lib.YiziApplication;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Where the selector and the screens that make pictures put new image files.
 */
public class FileUtils {

	/**
	 * The picture directory in the app's cache directory, created when missing; ends with "/".
	 */
	public static String getDir() {
		File dir = new File(YiziApplication.getInstance().getCacheDirPath(), "pictures");
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.getPath() + "/";
	}

	/**
	 * The current time as a file name part, e.g. "20240131_154502".
	 */
	public static String timeStampFormat() {
		return new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.US).format(new Date());
	}
}
