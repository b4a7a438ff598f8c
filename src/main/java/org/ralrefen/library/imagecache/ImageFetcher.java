package org.ralrefen.library.imagecache;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.ralrefen.library.R;

/**
 * Loads images by URL into ImageViews in the background: from the memory cache, else from the
 * disk cache, else downloaded into the disk cache; each is decoded down to about imageSize pixels
 * and passed through the view's BitmapProcessor before it is shown and kept in memory.
 */
public class ImageFetcher {

	private static final String TAG = "ImageFetcher";

	private final Resources mResources;
	private final int mImageSize;
	private final ExecutorService mExecutor = Executors.newFixedThreadPool(3);
	private final Handler mMainHandler = new Handler(Looper.getMainLooper());
	private final Object mPauseLock = new Object();
	private boolean mPauseWork;
	private ImageCache mImageCache;

	public ImageFetcher(Context context, int imageSize) {
		mResources = context.getResources();
		mImageSize = imageSize;
	}

	public void addImageCache(ImageCache.ImageCacheParams cacheParams) {
		mImageCache = new ImageCache(cacheParams);
	}

	/**
	 * Shows the cached image at once, or the default drawable while the image is loaded. Returns
	 * false when there is no URL or no cache to load through.
	 */
	public boolean loadImage(String url, ImageView imageView, BitmapProcessor processor, Drawable defaultDrawable) {
		if (TextUtils.isEmpty(url) || mImageCache == null) {
			imageView.setTag(R.id.image_fetcher_task, null);
			imageView.setImageDrawable(defaultDrawable);
			return false;
		}
		final String key = processor != null ? url + processor.getExternalKey() : url;
		BitmapDrawable cached = mImageCache.getBitmapFromMemCache(key);
		if (cached != null) {
			imageView.setTag(R.id.image_fetcher_task, null);
			imageView.setImageDrawable(cached);
			return true;
		}
		imageView.setImageDrawable(defaultDrawable);
		LoadTask task = new LoadTask(url, key, imageView, processor);
		imageView.setTag(R.id.image_fetcher_task, task);
		mExecutor.execute(task);
		return true;
	}

	/**
	 * Paused work waits (e.g. while a list flings) until it is resumed.
	 */
	public void setPauseWork(boolean pauseWork) {
		synchronized (mPauseLock) {
			mPauseWork = pauseWork;
			if (!mPauseWork) {
				mPauseLock.notifyAll();
			}
		}
	}

	public void reInitDiskCache() {
		if (mImageCache != null) {
			mImageCache.initDiskCache();
		}
	}

	public void clearCache() {
		if (mImageCache != null) {
			mImageCache.clearCache();
		}
	}

	private class LoadTask implements Runnable {
		private final String url;
		private final String key;
		private final ImageView imageView;
		private final BitmapProcessor processor;

		LoadTask(String url, String key, ImageView imageView, BitmapProcessor processor) {
			this.url = url;
			this.key = key;
			this.imageView = imageView;
			this.processor = processor;
		}

		@Override
		public void run() {
			synchronized (mPauseLock) {
				while (mPauseWork) {
					try {
						mPauseLock.wait();
					} catch (InterruptedException e) {
						return;
					}
				}
			}
			Bitmap bitmap = decodeSampled(fetchToDisk(url));
			if (bitmap == null) {
				return;
			}
			if (processor != null) {
				bitmap = processor.processBitmap(bitmap);
			}
			final BitmapDrawable drawable = new BitmapDrawable(mResources, bitmap);
			mImageCache.addBitmapToMemoryCache(key, drawable);
			mMainHandler.post(new Runnable() {
				@Override
				public void run() {
					// The view may have been given another URL meanwhile.
					if (imageView.getTag(R.id.image_fetcher_task) == LoadTask.this) {
						imageView.setTag(R.id.image_fetcher_task, null);
						imageView.setImageDrawable(drawable);
					}
				}
			});
		}
	}

	private File fetchToDisk(String url) {
		File file = mImageCache.getDiskCacheFile(url);
		if (file.exists() && file.length() > 0) {
			return file;
		}
		HttpURLConnection connection = null;
		File partFile = new File(file.getPath() + "." + Thread.currentThread().getId() + ".part");
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(30000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			InputStream in = connection.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try {
				byte[] buffer = new byte[8192];
				int n;
				while ((n = in.read(buffer)) != -1) {
					out.write(buffer, 0, n);
				}
			} finally {
				out.close();
				in.close();
			}
			return partFile.renameTo(file) ? file : null;
		} catch (IOException e) {
			Log.w(TAG, "download of " + url + " failed: " + e);
			partFile.delete();
			return null;
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

	/**
	 * Decodes with the largest power-of-two sample size that keeps both sides at least imageSize.
	 */
	private Bitmap decodeSampled(File file) {
		if (file == null) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(file.getPath(), options);
		int sampleSize = 1;
		while (options.outWidth / (sampleSize * 2) >= mImageSize
				&& options.outHeight / (sampleSize * 2) >= mImageSize) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(file.getPath(), options);
	}
}
