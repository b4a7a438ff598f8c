/*
 * Stand-in for the NetEase IM SDK's MsgAttachment: the content of a custom message (the app's
 * ShareAttachment), written as JSON for the IM service.
 */
package com.netease.nimlib.sdk.msg.attachment;

public interface MsgAttachment {

    String toJson(boolean send);
}
