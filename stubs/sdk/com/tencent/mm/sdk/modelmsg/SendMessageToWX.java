/*
 * Stand-in for the WeChat SDK's SendMessageToWX (old com.tencent.mm.sdk names): the request that
 * shares a message to a chat (WXSceneSession) or to Moments (WXSceneTimeline).
 */
package com.tencent.mm.sdk.modelmsg;

import com.tencent.mm.sdk.modelbase.BaseReq;

public final class SendMessageToWX {

    private SendMessageToWX() {
    }

    public static class Req extends BaseReq {

        public static final int WXSceneSession = 0;
        public static final int WXSceneTimeline = 1;

        public WXMediaMessage message;
        public int scene;
    }
}
