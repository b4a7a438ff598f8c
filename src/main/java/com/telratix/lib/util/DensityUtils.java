/*
 * dp2px and pxToDp scale by the display density and add 0.5 before truncating; the other two
 * methods forward to dp2px.
 */
package com.telratix.lib.util;

import android.content.Context;

/**
 * Conversions between dp and screen pixels.
 */
public class DensityUtils {

	public static int dp2px(Context context, float dp) {
		// At density 1.5, 3 dp is 4.5 and rounds to 5 px.
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	public static int dpToPx(Context context, int dp) {
		return dp2px(context, dp);
	}

	public static int dip2px(Context context, int dp) {
		return dp2px(context, dp);
	}

	public static int pxToDp(Context context, float px) {
		return (int) (px / context.getResources().getDisplayMetrics().density + 0.5f);
	}
}
