/*
 * Loads a drawable resource and gives it bounds equal to its minimum size, so it can be drawn
 * without further sizing.
 */
package com.gardano.yzw.util;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;

public class DrawableUtils {

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public static Drawable getBoundedDrawable(Context context, int resId) {
        Drawable drawable = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            drawable = context.getResources().getDrawable(resId);
        } else {
            // On Lollipop and later, the theme-aware overload is used with no theme.
            drawable = context.getResources().getDrawable(resId, null);
        }
        drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                drawable.getMinimumHeight());
        return drawable;
    }

}
