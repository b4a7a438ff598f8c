package com.gardano.yzw.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.telratix.lib.YiziApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Shrinks the photos the user picks before they are shown or uploaded.
 */
public class BitmapUtil {

	/** Longest side of an uploaded photo. */
	private static final int IMAGE_SIZE = 1280;
	/** Longest side of an avatar or cover. */
	private static final int ICON_SIZE = 640;
	private static final int QUALITY = 80;

	/**
	 * A copy of the photo at srcPath, at most IMAGE_SIZE on its longest side, in the cache; one
	 * source always gives the same copy's path. Returns srcPath when it cannot be read.
	 */
	public static String compressImage(Activity activity, String srcPath) {
		File dest = new File(activity.getCacheDir(), "img_" + Integer.toHexString(srcPath.hashCode()) + ".jpg");
		return compress(srcPath, IMAGE_SIZE, dest);
	}

	/**
	 * Like compressImage, at most ICON_SIZE on its longest side.
	 */
	public static String compressIcon(Activity activity, String srcPath) {
		File dest = new File(activity.getCacheDir(), "icon_" + Integer.toHexString(srcPath.hashCode()) + ".jpg");
		return compress(srcPath, ICON_SIZE, dest);
	}

	/**
	 * The image at path, decoded no larger than needed for IMAGE_SIZE; null when it cannot be read.
	 */
	public static Bitmap decodeSampledFile(String path) {
		return decodeSampled(path, IMAGE_SIZE);
	}

	/**
	 * Writes the bitmap as the crop result file, myPhoto/croptemp.jpg in the cache.
	 */
	public static void saveCropTemp(Bitmap bitmap) {
		File file = new File(YiziApplication.getInstance().getCacheDirPath() + "/myPhoto", "croptemp.jpg");
		file.getParentFile().mkdirs();
		write(bitmap, file);
	}

	static Bitmap decodeSampled(String path, int maxSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSize) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return BitmapFactory.decodeFile(path, options);
	}

	private static String compress(String srcPath, int maxSize, File dest) {
		Bitmap bitmap = decodeSampled(srcPath, maxSize);
		if (bitmap == null) {
			return srcPath;
		}
		int longest = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (longest > maxSize) {
			float scale = (float) maxSize / longest;
			bitmap = Bitmap.createScaledBitmap(bitmap, Math.round(bitmap.getWidth() * scale),
					Math.round(bitmap.getHeight() * scale), true);
		}
		return write(bitmap, dest) ? dest.getPath() : srcPath;
	}

	private static boolean write(Bitmap bitmap, File file) {
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			return bitmap.compress(Bitmap.CompressFormat.JPEG, QUALITY, out);
		} catch (IOException e) {
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}
}
