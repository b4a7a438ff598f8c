/*
 * Stand-in for the WeChat SDK's PayReq (old com.tencent.mm.sdk names): a payment request built from
 * the prepay order the app's server made.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.modelbase.BaseReq;

public class PayReq extends BaseReq {

    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timeStamp;
    public String sign;
}
