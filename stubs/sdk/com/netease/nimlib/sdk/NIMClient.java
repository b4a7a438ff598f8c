/*
 * Stand-in for the NetEase IM SDK's NIMClient (the IM cloud is not reachable from here): the entry
 * to the services of LocalImServer, the in-memory IM service, and this client's online status and
 * notification settings.
 */
package com.netease.nimlib.sdk;

public class NIMClient {

    private static boolean notificationEnabled = true;
    private static StatusBarNotificationConfig notificationConfig;

    /** AuthService, AuthServiceObserver, MsgService or UserService. */
    public static <T> T getService(Class<T> service) {
        return LocalImServer.service(service);
    }

    public static StatusCode getStatus() {
        return LocalImServer.status();
    }

    public static void toggleNotification(boolean on) {
        notificationEnabled = on;
    }

    public static void updateStatusBarNotificationConfig(StatusBarNotificationConfig config) {
        notificationConfig = config;
    }
}
