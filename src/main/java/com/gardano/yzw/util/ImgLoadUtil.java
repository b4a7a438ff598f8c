/*
 * Wraps the Universal Image Loader singleton in static helpers. The application context is read
 * from YZApplication when the class loads. getConfig builds a configuration that is meant to be
 * passed to ImageLoader.init. The display methods pick one of two option sets and always attach
 * the same shared display listener. Cache clearing and destroy act on that same singleton.
 */
package com.gardano.yzw.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.widget.ImageView;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.download.BaseImageDownloader;
import com.nostra13.universalimageloader.utils.StorageUtils;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;

import java.io.File;

public class ImgLoadUtil {
	/**
	 * Read once at class load, so YZApplication must already exist when this class is first used.
	 */
	private static Context context =  YZApplication.getInstance().getApplicationContext();
	private static ImgAnimFirDisplayListener displayListener = new ImgAnimFirDisplayListener();
	public static ImgAnimFirDisplayListener getDisplayListener(){
		return displayListener;
	}
	
	/**
	 * 加载图像适应
	 */
	public static void setImageUrl(String url , ImageView imageView){
		getImageLoader(context).displayImage(url, imageView, getOptions(), getDisplayListener());
	}
	/**
	 * 加载图像适应
	 */
	public static void setImageDefaultUrl(String url , ImageView imageView){
		getImageLoader(context).displayImage(url, imageView, getDefaultOptions(), getDisplayListener());
	}
	/**
	 * 销毁
	 */
	public static void destory(){
		ImageLoader imageLoader = getImageLoader(context);
		if(imageLoader != null){
			imageLoader.destroy();
		}
	}
	/**
	 * Ignores its context argument and always returns the ImageLoader singleton.
	 */
	public static ImageLoader getImageLoader(Context context){ 
		return ImageLoader.getInstance();
	}
	
	public static ImageLoaderConfiguration getConfig(){
		// The cache directory sits under external storage at /yzw/Image/cache.
		// StorageUtils.getOwnCacheDirectory resolves it against the context.
		String dir = Environment.getExternalStorageDirectory().getAbsolutePath()+ "/yzw/Image/cache";
		File cacheDir = StorageUtils.getOwnCacheDirectory(context, dir);
		// Decoded bitmaps are limited to 480 by 800 in memory. Three worker threads run below
		// normal priority. LIFO means the most recent requests load first. The downloader uses a
		// 5-second connect timeout and a 30-second read timeout.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(context)
		.denyCacheImageMultipleSizesInMemory()
		.memoryCacheExtraOptions(480, 800) 
		.threadPoolSize(3) 
		.threadPriority(Thread.NORM_PRIORITY-2) 
		.denyCacheImageMultipleSizesInMemory()
		.memoryCache(new LruMemoryCache(6 * 1024 * 1024))
		.memoryCacheSize(2 * 1024 * 1024) 
		.memoryCacheSizePercentage(13) 
		.diskCacheSize(50 * 1024 * 1024)
		.tasksProcessingOrder(QueueProcessingType.LIFO)
		.diskCacheFileCount(100) 
		.diskCache(new UnlimitedDiskCache(cacheDir)) 
		.defaultDisplayImageOptions(DisplayImageOptions.createSimple())  
		.imageDownloader(new BaseImageDownloader(context, 5 * 1000, 30 * 1000))
		.writeDebugLogs() 
		.build();
		return config;
	}
	/**
	 * Builds a new options object on every call. Images are cached on disk but not in memory, and
	 * are scaled to exactly fit the target view.
	 */
	public static DisplayImageOptions getOptions(){
		DisplayImageOptions options = null ;
		if(options == null){
			options = new DisplayImageOptions.Builder()
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.imageScaleType(ImageScaleType.EXACTLY)
			.build();
		}
		return options ;
	}
	/**
	 * RGB_565 uses 2 bytes per pixel, and IN_SAMPLE_INT downsamples by an integer factor.
	 * ic_about_gray is shown while loading, on failure, and for an empty URI.
	 */
	public static DisplayImageOptions getDefaultOptions(){
		DisplayImageOptions options = null ;
		if(options == null){
			options = new DisplayImageOptions.Builder()
			.bitmapConfig(Bitmap.Config.RGB_565)
			.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
			.cacheInMemory(false)
			.cacheOnDisk(true)
			.showImageForEmptyUri(R.drawable.ic_about_gray)
			.showImageOnFail(R.drawable.ic_about_gray)
			.showImageOnLoading(R.drawable.ic_about_gray)
			.build();
		}
		return options ;
	}
	
	/**
	 * Clears both the memory and the disk cache of the shared loader. The context argument is
	 * ignored.
	 */
	public static void clearCache(Context context){
		ImageLoader imageLoader = getImageLoader(context);
		if(imageLoader!= null){
			imageLoader.clearMemoryCache();
			imageLoader.clearDiskCache();
		}
	}
	
	/**
	 * Does the same as destory(). After destroy, the loader has to be initialised again before it
	 * can display images.
	 */
	public static void destroy(Context context) {
		ImageLoader imageLoader = getImageLoader(context);
		if(imageLoader!= null){
			imageLoader.destroy();
		}
	}
	/**
	 * 获取缓存Bitmap
	 */
	public static  Bitmap getCacheBitmap(String sUrl) {  
		// Blocks the calling thread until the image is loaded, either from cache or from the
		// network, using the default display options.
		return getImageLoader(context).loadImageSync(sUrl);
	}  
}
