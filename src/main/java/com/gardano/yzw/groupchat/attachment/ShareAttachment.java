package com.gardano.yzw.groupchat.attachment;

import com.gardano.yzw.model.ShareInfo;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.netease.nimlib.sdk.msg.attachment.MsgAttachment;

/**
 * A shared page (honor, event, news...) sent into a group chat as a custom message. type is the
 * ShareInfo's type: 8 an event page, 9 an honor.
 */
public class ShareAttachment implements MsgAttachment {

    public ShareInfo shareInfo;
    private int type;

    public ShareAttachment(ShareInfo shareInfo, int type) {
        this.shareInfo = shareInfo;
        this.type = type;
    }

    public int getType() {
        return type;
    }

    /**
     * {"type": type, "data": the ShareInfo}
     */
    @Override
    public String toJson(boolean send) {
        Gson gson = new Gson();
        JsonObject json = new JsonObject();
        json.addProperty("type", type);
        json.add("data", gson.toJsonTree(shareInfo));
        return json.toString();
    }
}
