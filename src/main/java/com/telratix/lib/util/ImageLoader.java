package com.telratix.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.telratix.lib.YiziApplication;

import java.io.File;

/**
 * Shows images from the network or from local files in ImageViews, through Universal Image
 * Loader. The loader is set up on first use (or by init()); the given drawable shows while an
 * image loads, when it fails and when there is no address.
 */
public class ImageLoader {

	/** Sets the loader up on the application's context, once. */
	public static void init() {
		init(YiziApplication.getInstance());
	}

	private static com.nostra13.universalimageloader.core.ImageLoader loader(Context context) {
		init(context);
		return com.nostra13.universalimageloader.core.ImageLoader.getInstance();
	}

	private static void init(Context context) {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (loader.isInited()) {
			return;
		}
		Context app = context.getApplicationContext();
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(app)
				.threadPoolSize(3)
				.threadPriority(Thread.NORM_PRIORITY - 2)
				.denyCacheImageMultipleSizesInMemory()
				.memoryCacheSizePercentage(13)
				.diskCache(new UnlimitedDiskCache(new File(app.getCacheDir(), "images")))
				.tasksProcessingOrder(QueueProcessingType.LIFO)
				.build();
		loader.init(config);
	}

	private static DisplayImageOptions options(int defaultRes) {
		return new DisplayImageOptions.Builder()
				.showImageOnLoading(defaultRes)
				.showImageForEmptyUri(defaultRes)
				.showImageOnFail(defaultRes)
				.cacheInMemory(true)
				.cacheOnDisk(true)
				.bitmapConfig(Bitmap.Config.RGB_565)
				.build();
	}

	/** Shows the image at url. */
	public static void display(Context context, ImageView view, String url, int defaultRes) {
		loader(context).displayImage(url, view, options(defaultRes));
	}

	public static void displayImage(Context context, ImageView view, String url, int defaultRes) {
		display(context, view, url, defaultRes);
	}

	public static void loadImage(Context context, ImageView view, String url, int defaultRes) {
		display(context, view, url, defaultRes);
	}

	public static void load(Context context, ImageView view, String url, int defaultRes) {
		display(context, view, url, defaultRes);
	}

	/** Shows the image file at path. */
	public static void displayLocalImage(Context context, ImageView view, String path, int defaultRes) {
		display(context, view, path == null ? null : Uri.fromFile(new File(path)).toString(), defaultRes);
	}

	/** Empties the memory and the disk cache. */
	public static void clearCache() {
		com.nostra13.universalimageloader.core.ImageLoader loader = loader(YiziApplication.getInstance());
		loader.clearMemoryCache();
		loader.clearDiskCache();
	}

	/** Frees the images held in memory. */
	public static void release() {
		com.nostra13.universalimageloader.core.ImageLoader loader = com.nostra13.universalimageloader.core.ImageLoader.getInstance();
		if (loader.isInited()) {
			loader.clearMemoryCache();
		}
	}
}
