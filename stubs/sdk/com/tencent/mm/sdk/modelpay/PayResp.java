/*
 * Stand-in for the WeChat SDK's PayResp (old com.tencent.mm.sdk names): the answer to a PayReq,
 * which IWXAPI.handleIntent builds for the app's WXPayEntryActivity.
 */
package com.tencent.mm.sdk.modelpay;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseResp;

public class PayResp extends BaseResp {

    @Override
    public int getType() {
        return ConstantsAPI.COMMAND_PAY_BY_WX;
    }
}
