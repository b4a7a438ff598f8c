/*
 * Holds process-wide static state for the chat code: the application Context used by PrefsHelper,
 * and the current account, which setAccount also forwards to NimUIKit.
 */
package com.gardano.yzw.groupchat;

import android.content.Context;

import com.netease.nim.uikit.NimUIKit;
import com.netease.nimlib.sdk.StatusBarNotificationConfig;

public class NimSession {

    private static Context appContext;

    // 账号信息相关
    private static String account;

    private static StatusBarNotificationConfig notificationConfig;


    public static String getAccount() {
        return account;
    }

    /**
     * 保存登录账号
     *
     * @param account
     */
    public static void setAccount(String account) {
        NimSession.account = account;
        NimUIKit.setAccount(account);
    }

    /**
     * 通知栏提醒配置
     */
    public static StatusBarNotificationConfig getNotificationConfig() {
        return notificationConfig;
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * 初始化，保存应用上下文
     */
    public static void init(Context context) {
           // Stores the application context rather than the caller's, so an Activity passed here
           // is not retained. init must run before PrefsHelper is used, because getPrefs reads
           // this field.
           appContext = context.getApplicationContext();
    }

}
