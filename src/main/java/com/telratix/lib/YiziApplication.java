/*
 * Application subclass that, when created, exposes itself through a static field, chooses a cache
 * directory, listens for storage mount and eject broadcasts, and installs a main-thread crash
 * handler. The receiver recomputes the cache directory on each broadcast, so getCacheDirPath
 * returns the latest choice. The crash handler appends each stack trace to a log file in that
 * directory, then passes the crash on.
 */
package com.telratix.lib;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Environment;
import android.util.Log;

import com.telratix.lib.util.StorageUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Date;

/**
 *
 * @Description: APP Application 基类
 */
public class YiziApplication extends Application {

	public static YiziApplication instance;	    //基类静态
	private String cacheDir;			     	//缓存路径

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		init();
	}

	/**
	 * Returns null until onCreate has run.
	 */
	public static YiziApplication getInstance(){
		return instance;
	}

	/**
	 * 初始化基础Base配置
	 */
	private void init(){
		// Runs before the crash handler is installed, because the handler builds its log path from
		// cacheDir.
		resolveCacheDir();
		registerMediaReceiver();

		Thread mainThread = Thread.currentThread();
		// 主线程崩溃时把异常追加写入缓存目录下的日志文件
		mainThread.setUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			@Override
			public void uncaughtException(Thread thread, Throwable ex) {
				FileOutputStream fos = null;
				try {
					File log = new File(cacheDir, "yzw.log");
					// Opened in append mode, so each crash adds an entry made of a timestamp line,
					// the stack trace and a blank line.
					fos = new FileOutputStream(log,true);
					fos.write(new Date().toLocaleString().getBytes());
					fos.write("\n".getBytes());
					fos.write(Log.getStackTraceString(ex).getBytes());
					fos.write("\n\n".getBytes());
					fos.flush();
					Thread.getDefaultUncaughtExceptionHandler().uncaughtException(thread, ex);
				} catch (IOException e) {} 
				finally {
					if (fos != null){ 
						try {
							fos.close();
						} catch (IOException e) {
							
						}
					}
				}
			}
		});
	}
	public String getCacheDirPath() { return cacheDir;}

	/**
	 * 获取缓存路径
	 */
	private void resolveCacheDir(){
		// Internal cache is used only when external storage is not mounted and is also removable;
		// every other case goes to StorageUtil.
		if (!"mounted".equals(Environment.getExternalStorageState()) 
				&& StorageUtil.isExternalStorageRemovable()) {
			cacheDir = getCacheDir().getPath();
		}else {
			cacheDir = StorageUtil.getDiskCacheDir(this).getPath();
		}
		return;
	}
	
	/**
	 * 注册SD卡磁盘广播
	 */
	private void registerMediaReceiver(){
		MediaReceiver MediaReceiver = new MediaReceiver();
		IntentFilter IF_EXTERNAL_STORAGE = new IntentFilter(Intent.ACTION_MEDIA_MOUNTED);
		IF_EXTERNAL_STORAGE.addAction(Intent.ACTION_MEDIA_EJECT);
		IF_EXTERNAL_STORAGE.setPriority(Integer.MAX_VALUE);
		// Media broadcasts carry a file: URI, so the filter needs this scheme to match them.
		IF_EXTERNAL_STORAGE.addDataScheme("file");
		registerReceiver(MediaReceiver, IF_EXTERNAL_STORAGE);
	}
	
	/**
	 * 广播检测SD卡磁盘情况
	 */
	private class MediaReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if(action.equals(Intent.ACTION_MEDIA_EJECT)){
				Log.d("AndroidAppliction","SD 不可用");
			}
			if(action.equals(Intent.ACTION_MEDIA_MOUNTED)){
				Log.d("AndroidAppliction","SD 可用");
			}
			// Runs for both actions, so cacheDir is resolved again after every mount or eject.
			resolveCacheDir();
		}
	}
}
