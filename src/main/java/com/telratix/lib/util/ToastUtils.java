/*
 * Every method ends in toast(), which shows the text with a short or long duration chosen by the
 * calling method.
 */
package com.telratix.lib.util;

import android.widget.Toast;

import com.telratix.lib.YiziApplication;
import com.telratix.lib.config.Settings;

/**
 * Toasts on the application's context.
 */
public class ToastUtils {

	/**
	 * Uses the application object rather than an activity, so it can be called without one and the
	 * toast can outlive the screen that asked for it.
	 */
	private static void toast(CharSequence text, int duration) {
		Toast.makeText(YiziApplication.getInstance(), text, duration).show();
	}

	public static void show(String text) {
		toast(text, Toast.LENGTH_SHORT);
	}

	public static void show(int resId) {
		// Resolves the string through the application's resources first; an unknown id makes
		// getString throw Resources.NotFoundException.
		show(YiziApplication.getInstance().getString(resId));
	}

	public static void showLong(String text) {
		toast(text, Toast.LENGTH_LONG);
	}

	public static void showLong(int resId) {
		showLong(YiziApplication.getInstance().getString(resId));
	}

	public static void showLongToastRes(int resId) {
		showLong(YiziApplication.getInstance().getString(resId));
	}

	/** Shown only while Settings.debugMode is on. */
	public static void showDebug(String text) {
		// Checked on each call, so turning debugMode off at run time stops these toasts.
		if (Settings.debugMode) {
			show(text);
		}
	}

	/**
	 * Aliases from here on: the int forms take a string resource id, and each one only forwards to
	 * show, showLong or showDebug.
	 */
	public static void showToast(String text) { show(text); }
	public static void showToast(int resId) { show(resId); }
	public static void showRes(int resId) { show(resId); }
	public static void showText(String text) { show(text); }
	public static void showToastRes(int resId) { show(resId); }
	public static void showMessage(String text) { show(text); }
	public static void showMessage(int resId) { show(resId); }
	public static void showMessageRes(int resId) { show(resId); }
	public static void showResource(int resId) { show(resId); }
	public static void showShort(int resId) { show(resId); }
	public static void showShort(String text) { show(text); }
	public static void showHint(String text) { show(text); }
	public static void showNotice(String text) { show(text); }
	public static void showToastWarning(String text) { show(text); }
	public static void showLongMessage(String text) { showLong(text); }
	public static void showLongText(String text) { showLong(text); }
	public static void showLongToast(String text) { showLong(text); }
	public static void showDebugMessage(String text) { showDebug(text); }
	public static void showDebugToast(String text) { showDebug(text); }
}
