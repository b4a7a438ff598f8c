/*
 * Stand-in for the WeChat SDK's ConstantsAPI (old com.tencent.mm.sdk names): the command type of a
 * pay response, compared with BaseResp.getType() by the app's WXPayEntryActivity.
 */
package com.tencent.mm.sdk.constants;

public final class ConstantsAPI {

    public static final int COMMAND_PAY_BY_WX = 5;

    private ConstantsAPI() {
    }
}
