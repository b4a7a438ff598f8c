/*
 * Stand-in for JPush's JPushInterface (the push service is not reachable from here). It keeps what
 * the app gives it in its own preferences file: the registration id made at init, whether push is
 * stopped, the alias and the tags. setAlias/setTags answer their callback on the main thread with
 * gotResult(0, alias, tags).
 */
package cn.jpush.android.api;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class JPushInterface {

    private static final String TAG = "JPushInterface";
    private static final String PREFS = "jpush_standin";
    private static final String KEY_REGISTRATION_ID = "registration_id";
    private static final String KEY_STOPPED = "stopped";
    private static final String KEY_ALIAS = "alias";
    private static final String KEY_TAGS = "tags";

    private static boolean debugMode;

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    private static void log(String msg) {
        if (debugMode) {
            Log.d(TAG, msg);
        }
    }

    /** Registers this device once: the id made then stays. */
    public static void init(Context context) {
        SharedPreferences prefs = prefs(context);
        if (!prefs.contains(KEY_REGISTRATION_ID)) {
            prefs.edit().putString(KEY_REGISTRATION_ID, UUID.randomUUID().toString().replace("-", "")).commit();
        }
        log("init, registration id " + prefs.getString(KEY_REGISTRATION_ID, ""));
    }

    public static void setDebugMode(boolean debug) {
        debugMode = debug;
    }

    /** "" until init has registered the device. */
    public static String getRegistrationID(Context context) {
        return prefs(context).getString(KEY_REGISTRATION_ID, "");
    }

    public static void stopPush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, true).commit();
        log("push stopped");
    }

    public static void resumePush(Context context) {
        prefs(context).edit().putBoolean(KEY_STOPPED, false).commit();
        log("push resumed");
    }

    public static boolean isPushStopped(Context context) {
        return prefs(context).getBoolean(KEY_STOPPED, false);
    }

    public static void setAlias(Context context, String alias, TagAliasCallback callback) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putString(KEY_ALIAS, alias).commit();
        log("alias " + alias);
        answer(callback, alias, prefs.getStringSet(KEY_TAGS, null));
    }

    public static void setTags(Context context, Set<String> tags, TagAliasCallback callback) {
        SharedPreferences prefs = prefs(context);
        prefs.edit().putStringSet(KEY_TAGS, tags == null ? null : new HashSet<String>(tags)).commit();
        log("tags " + tags);
        answer(callback, prefs.getString(KEY_ALIAS, null), tags);
    }

    private static void answer(final TagAliasCallback callback, final String alias, final Set<String> tags) {
        if (callback == null) {
            return;
        }
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.gotResult(0, alias, tags);
            }
        });
    }
}
