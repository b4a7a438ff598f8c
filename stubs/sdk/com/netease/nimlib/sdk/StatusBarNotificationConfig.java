/*
 * Stand-in for the NetEase IM SDK's StatusBarNotificationConfig: how new messages are announced in
 * the status bar. The app sets no option of it; NIMClient keeps the one it is given.
 */
package com.netease.nimlib.sdk;

public class StatusBarNotificationConfig {
}
