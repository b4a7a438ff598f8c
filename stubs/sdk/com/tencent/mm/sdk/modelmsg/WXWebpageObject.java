/*
 * Stand-in for the WeChat SDK's WXWebpageObject (old com.tencent.mm.sdk names): a shared web page.
 */
package com.tencent.mm.sdk.modelmsg;

public class WXWebpageObject implements WXMediaMessage.IMediaObject {

    public String webpageUrl;
}
