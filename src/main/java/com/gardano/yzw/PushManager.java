/*
 * Wraps JPushInterface in static helpers that take a Context. init starts the library with debug
 * logging off. stop calls stopPush only when push is not already stopped, and resume restarts it.
 * setAlias and setTags send their values asynchronously, and their callbacks only log the result:
 * code 0 as success, 6002 as a timeout with a retry note, and any other code with its number.
 * getRegistrationID passes the library's value straight through.
 */
package com.gardano.yzw;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.gardano.yzw.dances.util.LogUtils;

import java.util.Set;

public class PushManager{
	protected static final String TAG = "PushManager";
	
	public static void init(Context context){
		JPushInterface.init(context);
		JPushInterface.setDebugMode(false);
	}
	public static void resume(Context context){
		JPushInterface.resumePush(context);
	}
	public static void stop(Context context){
		// This guard makes repeated stop calls harmless no-ops once push is stopped.
		if(!JPushInterface.isPushStopped(context)){
			JPushInterface.stopPush(context);
		}
	}
	public static void setAlias(Context context,String alias){
		// The result arrives later in the callback. The caller gets no return value and no retry
		// is made.
		JPushInterface.setAlias(context,alias, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String arg1, Set<String> arg2) {
				switch (code) {
				case 0:
					LogUtils.e(TAG, "Set alias success");
					break;
				case 6002:
					LogUtils.e(TAG, "Failed to set alias  due to timeout. Try again after 60s.");
					LogUtils.e(TAG, "No network");
					break;
				default:
					LogUtils.e(TAG, "Failed with errorCode = " + code);
					break;
				}				
			}
		});		
	}
	public static void setTags(Context context,Set<String> tags){
		// The tag set is passed as given. The outcome is reported only through the log, using the
		// same code mapping as setAlias.
		JPushInterface.setTags(context, tags, new TagAliasCallback() {
			
			@Override
			public void gotResult(int code, String arg1, Set<String> arg2) {
				switch (code) {
				case 0:
					LogUtils.e(TAG, "Set tags success");
					break;
				case 6002:
					LogUtils.e(TAG, "Failed to set tags due to timeout. Try again after 60s.");
					LogUtils.e(TAG, "No network");
					break;
				default:
					LogUtils.e(TAG, "Failed with errorCode = " + code);
					break;
				}				
			}
		});		
	}
	public static String getRegistrationID(Context context){
		return JPushInterface.getRegistrationID(context);
	}
	
}
