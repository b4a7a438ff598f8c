/*
 * Stand-in for the NetEase IM SDK's MessageBuilder: makes a custom message from this client's
 * account to a conversation.
 */
package com.netease.nimlib.sdk.msg;

import com.netease.nimlib.sdk.LocalImServer;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;
import com.netease.nimlib.sdk.msg.constant.SessionTypeEnum;
import com.netease.nimlib.sdk.msg.model.IMMessage;

public class MessageBuilder {

    public static IMMessage createCustomMessage(String sessionId, SessionTypeEnum sessionType, MsgAttachment attachment) {
        return new Message(sessionId, sessionType, LocalImServer.account(), attachment);
    }

    /**
     * Unlike the SDK's IMMessage, this message holds only these four values, with no id, time,
     * status or setters.
     */
    private static final class Message implements IMMessage {

        private final String sessionId;
        private final SessionTypeEnum sessionType;
        private final String fromAccount;
        private final MsgAttachment attachment;

        Message(String sessionId, SessionTypeEnum sessionType, String fromAccount, MsgAttachment attachment) {
            this.sessionId = sessionId;
            this.sessionType = sessionType;
            this.fromAccount = fromAccount;
            this.attachment = attachment;
        }

        @Override
        public String getSessionId() {
            return sessionId;
        }

        @Override
        public SessionTypeEnum getSessionType() {
            return sessionType;
        }

        @Override
        public String getFromAccount() {
            return fromAccount;
        }

        @Override
        public MsgAttachment getAttachment() {
            return attachment;
        }
    }
}
