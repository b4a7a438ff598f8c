package com.telratix.lib.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The photo files that the camera and crop steps write. quality is a JPEG quality from 0 to 100
 * that the file is written again with; any other value (the callers pass -1) leaves it as it is.
 */
public class FileUtils {

	public static File getFile(String path, int quality) {
		File file = new File(path);
		if (quality >= 0 && quality <= 100 && file.exists()) {
			Bitmap bitmap = BitmapFactory.decodeFile(path);
			if (bitmap != null) {
				FileOutputStream out = null;
				try {
					out = new FileOutputStream(file);
					bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
				} catch (IOException e) {
					Logger.log("FileUtils", "cannot write " + path + ": " + e);
				} finally {
					if (out != null) {
						try {
							out.close();
						} catch (IOException e) {
						}
					}
					bitmap.recycle();
				}
			}
		}
		return file;
	}

	public static File getImageFile(String path, int quality) {
		return getFile(path, quality);
	}

	/** Like getFile, and makes the file's directory and the file itself when they are missing. */
	public static File createFile(String path, int quality) {
		File file = new File(path);
		File dir = file.getParentFile();
		if (dir != null && !dir.exists()) {
			dir.mkdirs();
		}
		try {
			file.createNewFile();
		} catch (IOException e) {
			Logger.log("FileUtils", "cannot create " + path + ": " + e);
		}
		return getFile(path, quality);
	}
}
