package com.gardano.yzw.util;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;

/**
 * Bitmap helpers of the old screens; the shrinking itself is BitmapUtil's.
 */
public class BitmapHelper {

	/** Longest side of a preview. */
	private static final int SMALL_SIZE = 480;

	/**
	 * A shrunk copy of the photo at srcPath for upload; see BitmapUtil.compressImage.
	 */
	public static String compressBitmap(Activity activity, String srcPath) {
		return BitmapUtil.compressImage(activity, srcPath);
	}

	/**
	 * The bitmap as a JPEG of at most maxBytes (lower quality first, then smaller), decoded again.
	 */
	public static Bitmap compressBitmap(Bitmap bitmap, int maxBytes) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		int quality = 100;
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		while (out.size() > maxBytes) {
			if (quality > 10) {
				quality -= 10;
			} else {
				bitmap = Bitmap.createScaledBitmap(bitmap, Math.max(1, bitmap.getWidth() / 2),
						Math.max(1, bitmap.getHeight() / 2), true);
			}
			out.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
		}
		byte[] bytes = out.toByteArray();
		return BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
	}

	/**
	 * A preview-sized bitmap of the image at path.
	 */
	public static Bitmap getSmallBitmap(String path) {
		return BitmapUtil.decodeSampled(path, SMALL_SIZE);
	}

	/**
	 * The image at path as it is; null when it cannot be read.
	 */
	public static Bitmap getLoacalBitmap(String path) {
		return BitmapFactory.decodeFile(path);
	}
}
