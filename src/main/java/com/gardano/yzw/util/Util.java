package com.gardano.yzw.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.format.DateUtils;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Helpers of the old screens. The request fields param and sign come from SignUtil.
 */
public class Util {

	public static String getParams(Map<String, String> map) {
		return SignUtil.encryptParams(map);
	}

	public static String getSign(Map<String, String> map) {
		return SignUtil.buildSign(map);
	}

	public static String getDecrypt(String text) {
		return SignUtil.decrypt(text);
	}

	/**
	 * The user's phone in plain text (the server sends it encrypted).
	 */
	public static String getUserPhone(String phone) {
		return SignUtil.decrypt(phone);
	}

	public static boolean checkPhoneNum(String phone) {
		return CommonUtils.isPhoneNumber(phone);
	}

	public static boolean checkPassword(String password) {
		return CommonUtils.isPasswordValid(password);
	}

	public static void openActivity(Activity activity, Class<?> cls) {
		activity.startActivity(new Intent(activity, cls));
	}

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * Now, as the "last updated" label of a pull-to-refresh list.
	 */
	public static String getCurrentTime(Context context) {
		return DateUtils.formatDateTime(context, System.currentTimeMillis(),
				DateUtils.FORMAT_SHOW_TIME | DateUtils.FORMAT_SHOW_DATE | DateUtils.FORMAT_ABBREV_ALL);
	}

	/**
	 * yyyy-MM-dd HH:mm:ss
	 */
	public static String formatDate(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date(time));
	}

	/**
	 * yyyy-MM-dd
	 */
	public static String formatDatenotime(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date(time));
	}

	/**
	 * Compares two yyyy-MM-dd dates: 1 when date1 is later, -1 when earlier, 0 when the same day
	 * or either cannot be read.
	 */
	public static int compareDate(String date1, String date2) {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
		try {
			return Integer.signum(format.parse(date1).compareTo(format.parse(date2)));
		} catch (ParseException e) {
			return 0;
		}
	}

	/**
	 * The number of days of a month (1-12) of a year.
	 */
	public static int getDay(int year, int month) {
		Calendar calendar = Calendar.getInstance();
		calendar.clear();
		calendar.set(year, month - 1, 1);
		return calendar.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	public static int getTextViewLength(TextView textView, String text) {
		return CommonUtils.measureTextWidth(textView, text);
	}

	/**
	 * Full-width characters turned half-width.
	 */
	public static String ToDBC(String input) {
		return CommonUtils.toHalfWidth(input);
	}

	/**
	 * The thumbnail address of an image: its address with "_100x100.jpg" appended.
	 */
	public static String resetSmallImgUrl(String url) {
		return url == null || url.length() == 0 ? null : url + "_100x100.jpg";
	}

	public static boolean isNetworkConnected(Activity activity) {
		ConnectivityManager manager = (ConnectivityManager) activity
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * Plays a video address with the system's player.
	 */
	public static void startVideo(Activity activity, String url) {
		CommonUtils.openFile(activity, url);
	}

	/**
	 * Takes a photo into the cache's myPhoto/temp.jpg; the result comes back as requestCode.
	 */
	public static void intoPhoto(Activity activity, int requestCode) {
		CommonUtils.captureImage(activity, requestCode);
	}

	/**
	 * Picks an image from the gallery; the result comes back as requestCode.
	 */
	public static void getPic(Activity activity, int requestCode) {
		CommonUtils.pickImageFromGallery(activity, requestCode);
	}

	/**
	 * The share targets, WeChat friend and moments, as ShareIconText items (a raw list: some
	 * callers type their grid adapter as String).
	 */
	@SuppressWarnings("rawtypes")
	public static List shareItem() {
		return CommonUtils.getDefaultShareIcons();
	}

	/**
	 * The login has expired (code 115): offers to log in again.
	 */
	public static void showLoginDialog(Activity activity) {
		DialogUtils.showLoginDialogNew(activity, "用户信息验证失败，请重新登录！");
	}

	/**
	 * Not logged in: offers to log in, or close.
	 */
	public void showLoginDialogClose(Context context) {
		DialogUtils.showLoginRequiredDialog(context);
	}
}
