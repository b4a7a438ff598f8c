/*
 * Static helpers for API-level checks and for choosing a disk cache directory. It uses the app's
 * external cache directory when one is available. Otherwise it uses a yzw folder at the external
 * storage root, created when missing.
 */
package com.telratix.lib.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;

/**
 * 
 * @Description: 存储操作工具类
 */
public class StorageUtil {

	// 系统版本是否为 FROYO (ApiLevel 8) 及以上
	public static boolean supportsFroyo() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO;
	}

	// 系统版本是否为 GINGERBREAD (ApiLevel 9) 及以上
	public static boolean supportsGingerbread() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD;
	}

	/**
	 * 根据sdk level 获取缓存地址,和设置缓存地址
	 * 
	 * @param context
	 */
	public static File getDiskCacheDir(Context context) {
		if (supportsFroyo()) {
			File file = context.getExternalCacheDir();
			// getExternalCacheDir returns null when external storage is unavailable, which leads
			// to the fallback below.
			if (file != null)
				return file;
		}
		File cacheDir = new File(Environment.getExternalStorageDirectory()
				.getPath() + "/yzw/");
		if (!cacheDir.exists()) {
			cacheDir.mkdirs();
		}
		return cacheDir;
	}

	/**
	 * 获取sd卡是否可以移动
	 */
	@TargetApi(9)
	public static boolean isExternalStorageRemovable() {
		if (supportsGingerbread()) {
			return Environment.isExternalStorageRemovable();
		} else {
			// Below API 9 this check does not exist, so storage is treated as removable.
			return true;
		}
	}

}
