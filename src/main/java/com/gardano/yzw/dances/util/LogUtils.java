/*
 * Thin wrappers over System.out and android.util.Log; the one-argument e logs under the fixed tag
 * yzw.
 */
package com.gardano.yzw.dances.util;

import android.util.Log;

/**
 * Debug output of the old screens.
 */
public class LogUtils {

	private static final String TAG = "yzw";

	public static void SystemOut(Object msg) {
		System.out.println(msg);
	}

	public static void SystemOut(String label, Object value) {
		// The label and the value are joined with no separator.
		System.out.println(label + value);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static void e(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void d(String tag, String msg) {
		Log.d(tag, msg);
	}
}
