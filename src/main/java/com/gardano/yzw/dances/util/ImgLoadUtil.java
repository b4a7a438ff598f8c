/*
 * Static helpers that send image display, cache clearing and synchronous bitmap fetches through
 * the shared Universal Image Loader singleton, using the application context captured when the
 * class loads. Every display call passes the one shared ImgAnimFirDisplayListener. Options come
 * from two builders: a plain disk-cached set, and one that also shows a placeholder drawable while
 * loading, on failure and for an empty URI. getImageLoader calls init with a default configuration
 * before returning the singleton, so callers here need no separate setup.
 */
package com.gardano.yzw.dances.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.util.ImgAnimFirDisplayListener;

public class ImgLoadUtil {
	/**
	 * Captured once at class load, so the application instance must already exist when this class
	 * is first used.
	 */
	private static Context context = YZApplication.getInstance().getApplicationContext();
	
	private static ImgAnimFirDisplayListener displayListener = new ImgAnimFirDisplayListener();
	
	public static ImgAnimFirDisplayListener getDisplayListener() {
		return displayListener;
	}
	
	public static void setImageUrl(String url,ImageView imageView) {
		getImageLoader(context).displayImage(  url,imageView, getOptions(), getDisplayListener());
	}
	
	// 设置默认的图
	public static void setImageDefaultUrl(String requestPath, ImageView imageView) {
		getImageLoader(context).displayImage(requestPath, imageView, getDefaultOptions(), getDisplayListener());
	}
	
	/** 销毁 */ 
	public static void destory() { 
		ImageLoader imageLoader = ImageLoader.getInstance();
		if (imageLoader != null) {
			imageLoader.destroy();
		} 
	} 
	/*** 获取 ImageLoader对象 */ 
	public static ImageLoader getImageLoader(Context context) { 
		ImageLoader imageLoader = null; 
		if (imageLoader == null) { 
			imageLoader = ImageLoader.getInstance(); 
			// Runs on every call, so each display or cache operation gets a loader that has been
			// through init.
			imageLoader.init(ImageLoaderConfiguration.createDefault(context));
		} 
		return imageLoader; 
	}
	/*** 获取 DisplayImageOptions对象 */
	public static DisplayImageOptions getOptions() { 
		DisplayImageOptions options = null; 
		if (options == null) { 
			// A new options object is built on each call; memory caching is off and disk caching
			// on, so the loader keeps these images only on disk.
			options = new DisplayImageOptions.Builder() 
			.cacheInMemory(false)
			.cacheOnDisk(true) 
			.build(); 
		} 
		return options; 
	} 
	/*** 获取 DisplayImageOptions对象[带默认提示图] */ 
	public static DisplayImageOptions getDefaultOptions() { 
		DisplayImageOptions options = null; 
		if (options == null) { 
			options = new DisplayImageOptions.Builder() 
			.cacheInMemory(false)
			.cacheOnDisk(true) 
			.showImageForEmptyUri(R.drawable.ic_about_gray)// 设置图片Uri为空或是错误的时候显示的图片。
			.showImageOnFail(R.drawable.ic_about_gray) // 设置图片加载或解码过程中发生错误显示的图片。
			.showImageOnLoading(R.drawable.ic_about_gray) // 设置图片在下载期间显示的图片。
			.build(); 
		} 
		return options; 
	} 

	
	/*** 清理图片缓存 */
	public static void clearCache(Context context) {  
		ImageLoader imageloader = getImageLoader(context);  
		if (imageloader != null) {   
			imageloader.clearMemoryCache();  //清理内存里的缓存图片
			imageloader.clearDiskCache();   //清理磁盘里的本地缓存图片
		} 
	}
	
	/*** 从本地 ImageLoader 缓存中获取 Bitmap */
	public static Bitmap getCacheBitmap(String sUrl) {
		ImageLoader imageLoader = getImageLoader(context);  
		// loadImageSync blocks until the image is loaded or fails, so the caller waits for the
		// whole download or decode.
		return imageLoader.loadImageSync(sUrl);
	}
}
