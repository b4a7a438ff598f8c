/*
 * Persists the chat account and token as strings in a private shared-preferences file named Demo,
 * reached through NimSession's application context.
 */
package com.gardano.yzw.groupchat;

import android.content.Context;
import android.content.SharedPreferences;

public class PrefsHelper {

    public static void saveAccount(String account) {
        putString("account", account);
    }

    public static String getAccount(){
        return getString("account");
    }


    public static void saveToken(String token){
        putString("token", token);
    }

    public static String getToken(){
        return getString("token");
    }


    private static void putString(String key, String value) {
        SharedPreferences.Editor editor = getPrefs().edit();
        editor.putString(key, value);
        // commit writes synchronously, so the value is stored before the method returns. A null
        // value removes the key, which is how the kickout dialog clears login data.
        editor.commit();
    }

    private static String getString(String key) {
        // Returns null when the key is absent, including after it was saved as null.
        return getPrefs().getString(key, null);
    }


    static SharedPreferences getPrefs() {
        return NimSession.getAppContext().getSharedPreferences("Demo", Context.MODE_PRIVATE);
    }

}
