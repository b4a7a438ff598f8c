/*
 * Stand-in for the NetEase IM SDK's IMMessage: a message of a conversation, made by MessageBuilder.
 */
package com.netease.nimlib.sdk.msg.model;

import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;

public interface IMMessage {

    String getSessionId();

    SessionTypeEnum getSessionType();

    /** The account that wrote it. */
    String getFromAccount();

    MsgAttachment getAttachment();
}
