package org.ralrefen.library.imagecache;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.util.LruCache;

import com.telratix.lib.util.StorageUtil;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * Two-level cache of images: decoded drawables in memory (LRU, sized by a share of the heap) and
 * the downloaded files in a directory of the disk cache.
 */
public class ImageCache {

	/**
	 * Where and how large the cache is.
	 */
	public static class ImageCacheParams {
		private final Context context;
		private final String uniqueName;
		private int memCacheSizeKb = 5 * 1024;

		public ImageCacheParams(Context context, String uniqueName) {
			this.context = context.getApplicationContext();
			this.uniqueName = uniqueName;
		}

		/**
		 * Sizes the memory cache as a share (0.01-0.8) of the largest heap the app may use, e.g.
		 * 0.25 of a 64 MB heap gives 16 MB.
		 */
		public void setMemCacheSizePercent(float percent) {
			if (percent < 0.01f || percent > 0.8f) {
				throw new IllegalArgumentException("setMemCacheSizePercent - percent must be between 0.01 and 0.8 (inclusive)");
			}
			memCacheSizeKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		}
	}

	private final ImageCacheParams mParams;
	private final LruCache<String, BitmapDrawable> mMemoryCache;
	private File mDiskCacheDir;

	public ImageCache(ImageCacheParams params) {
		mParams = params;
		mMemoryCache = new LruCache<String, BitmapDrawable>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, BitmapDrawable value) {
				return Math.max(1, value.getBitmap().getByteCount() / 1024);
			}

			@Override
			protected void entryRemoved(boolean evicted, String key, BitmapDrawable oldValue, BitmapDrawable newValue) {
				if (oldValue instanceof Recycling) {
					((Recycling) oldValue).setIsCached(false);
				}
			}
		};
		initDiskCache();
	}

	/**
	 * (Re)opens the disk cache directory; called again after the SD card is mounted.
	 */
	public synchronized void initDiskCache() {
		mDiskCacheDir = new File(StorageUtil.getDiskCacheDir(mParams.context), mParams.uniqueName);
		if (!mDiskCacheDir.exists()) {
			mDiskCacheDir.mkdirs();
		}
	}

	public BitmapDrawable getBitmapFromMemCache(String key) {
		return mMemoryCache.get(key);
	}

	public void addBitmapToMemoryCache(String key, BitmapDrawable drawable) {
		if (drawable instanceof Recycling) {
			((Recycling) drawable).setIsCached(true);
		}
		mMemoryCache.put(key, drawable);
	}

	/**
	 * The file that holds (or will hold) the download of the url.
	 */
	public synchronized File getDiskCacheFile(String url) {
		return new File(mDiskCacheDir, hashKeyForDisk(url));
	}

	public synchronized void clearCache() {
		mMemoryCache.evictAll();
		File[] files = mDiskCacheDir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}

	private static String hashKeyForDisk(String key) {
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(key.getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		} catch (UnsupportedEncodingException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
