package org.ralrefen.library.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * File helpers for picked photos.
 */
public class FileUtil {

	private static final int MAX_SIDE = 1280;
	private static final int DEFAULT_QUALITY = 80;

	/**
	 * Scales the image at path down by powers of two until its longer side is at most 1280 px and
	 * writes it as JPEG next to the original ("name_compressed.jpg"). quality is the JPEG quality
	 * 1-100; any other value (e.g. -1) uses 80. When the file cannot be decoded or written, the
	 * original file is returned.
	 */
	public static File compressFile(String path, int quality) {
		File source = new File(path);
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		if (options.outWidth <= 0 || options.outHeight <= 0) {
			return source;
		}
		int sampleSize = 1;
		while (Math.max(options.outWidth, options.outHeight) / sampleSize > MAX_SIDE) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		Bitmap bitmap = BitmapFactory.decodeFile(path, options);
		if (bitmap == null) {
			return source;
		}
		String name = source.getName();
		int dot = name.lastIndexOf('.');
		File target = new File(source.getParentFile(), (dot > 0 ? name.substring(0, dot) : name) + "_compressed.jpg");
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(target);
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality > 0 && quality <= 100 ? quality : DEFAULT_QUALITY, out);
			out.flush();
			return target;
		} catch (IOException e) {
			return source;
		} finally {
			bitmap.recycle();
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
