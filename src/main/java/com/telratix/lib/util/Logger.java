/*
 * Every method ends in logWithTag; the overloads without a tag use the default tag below.
 */
package com.telratix.lib.util;

import android.util.Log;

import com.telratix.lib.config.Settings;

/**
 * Debug logging, written only while Settings.debugMode is on.
 */
public class Logger {

	/**
	 * Default tag for the overloads that take only a message.
	 */
	private static final String TAG = "yzw";

	public static void logWithTag(String tag, String msg) {
		if (Settings.debugMode) {
			// String.valueOf turns a null message into the text "null", so a null msg is still
			// logged.
			Log.d(tag, String.valueOf(msg));
		}
	}

	/**
	 * Any object is logged through its toString, by way of String.valueOf.
	 */
	public static void log(Object msg) {
		logWithTag(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		logWithTag(tag, msg);
	}

	public static void debug(Object msg) {
		log(msg);
	}

	public static void debug(String tag, String msg) {
		logWithTag(tag, msg);
	}

	public static void d(Object msg) {
		log(msg);
	}

	public static void info(Object msg) {
		log(msg);
	}

	public static void info(String tag, String msg) {
		logWithTag(tag, msg);
	}

	public static void logTag(String tag, String msg) {
		logWithTag(tag, msg);
	}

	public static void a(String tag, String msg) {
		logWithTag(tag, msg);
	}

	public static void logLabeled(String tag, String msg) {
		logWithTag(tag, msg);
	}

	public static void print(Object msg) {
		log(msg);
	}

	public static void printWithTag(String tag, String msg) {
		logWithTag(tag, msg);
	}
}
