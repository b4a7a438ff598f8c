/*
 * Stand-in for the NetEase IM SDK's RecentContact: a conversation in the recent list. The app only
 * holds one in its ClassChatModel; no member of it is used.
 */
package com.netease.nimlib.sdk.msg.model;

public interface RecentContact {
}
