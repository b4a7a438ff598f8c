package com.gardano.yzw.groupchat;

import com.netease.nimlib.sdk.StatusBarNotificationConfig;

/**
 * The chat's notification settings: whether new messages are announced (a stored setting, on
 * unless turned off) and how the status bar announces them.
 */
public class ChatSettings {

    private static final String KEY_NOTIFICATION_ENABLED = "notification_enabled";

    private static StatusBarNotificationConfig statusBarConfig;

    public static boolean isNotificationEnabled() {
        return PrefsHelper.getPrefs().getBoolean(KEY_NOTIFICATION_ENABLED, true);
    }

    public static StatusBarNotificationConfig getStatusBarConfig() {
        return statusBarConfig;
    }

    public static void setStatusBarConfig(StatusBarNotificationConfig config) {
        statusBarConfig = config;
    }
}
