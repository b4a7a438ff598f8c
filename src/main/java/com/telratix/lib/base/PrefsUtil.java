/*
 * Static helpers over one private SharedPreferences file, named by Yizi_prefs_name and shared by
 * all callers.
 */
package com.telratix.lib.base;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 
 * @Description: 本地缓存
 */
public class PrefsUtil {  
	private final static String Yizi_prefs_name="yizi_config";
	
    public static SharedPreferences getPrefs(Context ctx) {  
        return ctx.getSharedPreferences(Yizi_prefs_name, Context.MODE_PRIVATE);  
    }
  
    public static void putBoolean(Context ctx,String key, boolean value) {
    	SharedPreferences prefs = getPrefs(ctx);  
        // commit writes synchronously on the calling thread, and its success flag is ignored here.
        prefs.edit().putBoolean(key, value).commit();
    }
  
    public static void remove(Context ctx,String key) {
    	SharedPreferences prefs = getPrefs(ctx);  
        SharedPreferences.Editor editor= prefs.edit();
        editor.remove(key);
        editor.commit();
    }
    
}
