/*
 * Wraps the app's screen transitions: each helper builds an explicit Intent for the target class,
 * starts it, then applies a fade or slide animation. The Fade variants also unregister the current
 * activity from ActivityStackManager and finish it, so the caller leaves the back stack, while the
 * Slide variants keep it. Every helper except the for-result one casts the context to
 * FragmentActivity.
 */
package com.gardano.yzw.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.telratix.lib.util.ActivityStackManager;

public class IntentUtils {
	
	/**
	 * Initialized when the class loads, so YZApplication.getInstance() must return a live
	 * application before any helper here is first touched.
	 */
	private static Context appContext = YZApplication.getInstance().getApplicationContext();

    public static void startActivityFadeFinish(Context context, Class<?> cls){
        Intent intent1 = new Intent(context, cls);
        context.startActivity(intent1);
        ((android.support.v4.app.FragmentActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
        ActivityStackManager.removeActivity((android.support.v4.app.FragmentActivity) context);
        ((android.support.v4.app.FragmentActivity)context).finish();
    }

    public static void startActivityFadeFinishClearTop(Context context, Class<?> cls, boolean clearTop){
        Intent intent1 = new Intent(context, cls);
        if(clearTop)
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent1);
        ((android.support.v4.app.FragmentActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    ActivityStackManager.removeActivity((android.support.v4.app.FragmentActivity)context);
        ((android.support.v4.app.FragmentActivity)context).finish();
    }

    public static void startActivityFadeFinishClearTopWithBundle(Context context , Class<?> cls, Bundle bundle, boolean clearTop){
        Intent intent1 = new Intent(context, cls);
        intent1.putExtras(bundle);
        if(clearTop)
            intent1.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        context.startActivity(intent1);
        ((android.support.v4.app.FragmentActivity)context).overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
	    ActivityStackManager.removeActivity((android.support.v4.app.FragmentActivity)context);
        ((android.support.v4.app.FragmentActivity)context).finish();
    }

    public static void startActivitySlideRight(Context context, Class<?> cls){
        Intent intent = new Intent(context, cls);
        context.startActivity(intent);
        ((android.support.v4.app.FragmentActivity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void startActivitySlideRightClearTop(Context context, Class<?> cls, boolean clearTop){
        Intent intent = new Intent(context, cls);
        if(clearTop)
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
        ((android.support.v4.app.FragmentActivity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    public static void startActivitySlideRightWithBundle(Context context , Class<?> cls, Bundle bundle){
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        context.startActivity(intent);
        ((android.support.v4.app.FragmentActivity)context).overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
    }

    /**
     * context must be an Activity. The result returns to its onActivityResult with requestCode,
     * and unlike the other helpers, no animation is set and the caller stays open.
     */
    public static void startActivityForResultWithBundle(Context context, Class<?> cls, Bundle bundle, int requestCode){
        Intent intent = new Intent(context, cls);
        intent.putExtras(bundle);
        ((Activity)context).startActivityForResult(intent, requestCode);
    }

}
