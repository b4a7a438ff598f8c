/*
 * Stand-in for the WeChat SDK's WXMediaMessage (old com.tencent.mm.sdk names): a shared message
 * with its title, description, content object and thumbnail (kept as JPEG bytes).
 */
package com.tencent.mm.sdk.modelmsg;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;

public class WXMediaMessage {

    public String title;
    public String description;
    public byte[] thumbData;
    public IMediaObject mediaObject;

    public final void setThumbImage(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 85, out);
        thumbData = out.toByteArray();
    }

    /** The content of a message, e.g. a WXWebpageObject. */
    public interface IMediaObject {
    }
}
