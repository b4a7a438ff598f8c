/*
 * Stand-in for the WeChat SDK's BaseReq (old com.tencent.mm.sdk names): a request the app sends to
 * WeChat through IWXAPI.sendReq. The transaction comes back in the response to it.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseReq {

    public String transaction;
}
