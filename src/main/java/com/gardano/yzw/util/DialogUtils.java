package com.gardano.yzw.util;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;

import com.gardano.app.YZApplication;

/**
 * The app's dialogs. The one shown last is kept so that a screen can close it when it goes.
 */
public class DialogUtils {

	private static Dialog shownDialog;

	private static void show(Dialog dialog) {
		dismissMaterialDialog();
		shownDialog = dialog;
		dialog.show();
	}

	public static void dismissMaterialDialog() {
		if (shownDialog != null && shownDialog.isShowing()) {
			shownDialog.dismiss();
		}
		shownDialog = null;
	}

	/**
	 * The account is no longer valid (code 115): the user is logged out.
	 */
	public static void showForceLogoutDialog(Context context) {
		YZApplication.getInstance2().clearUserData();
		show(new AlertDialog.Builder(context)
				.setMessage("账号已失效，请重新登录")
				.setCancelable(false)
				.setPositiveButton("确定", null)
				.create());
	}

	/**
	 * The login has expired (code 120).
	 */
	public static void showLoginInvalidPrompt(Context context) {
		show(new AlertDialog.Builder(context)
				.setMessage("登录已过期，请重新登录")
				.setPositiveButton("确定", null)
				.create());
	}
}
