/*
 * Stand-in for the NetEase IM SDK's SessionTypeEnum: the kind of conversation a message goes to
 * (the app writes only to teams, its class groups).
 */
package com.netease.nimlib.sdk.msg.constant;

public enum SessionTypeEnum {
    Team
}
