/*
 * Stand-in for the WeChat SDK's BaseResp (old com.tencent.mm.sdk names): WeChat's answer to a
 * request, read by the app's WXPayEntryActivity. errCode 0 is success; -2 is a request the user
 * left without finishing it.
 */
package com.tencent.mm.sdk.modelbase;

public abstract class BaseResp {

    public int errCode;
    public String errStr;
    public String transaction;
    public String openId;

    /** The command this answers, e.g. ConstantsAPI.COMMAND_PAY_BY_WX. */
    public abstract int getType();
}
