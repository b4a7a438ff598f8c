/*
 * Stand-in for the WeChat app behind the WeChat SDK (old com.tencent.mm.sdk names); there is no
 * WeChat on this machine. It plays an installed WeChat of API level WECHAT_API_LEVEL:
 * - a share (SendMessageToWX.Req) with a message and its content is taken (sendReq answers true);
 * - a pay request (PayReq) with all its fields is answered as WeChat answers: it starts the app's
 *   own <package>.wxapi.WXPayEntryActivity with the answer in the intent, which handleIntent turns
 *   into a PayResp for the activity's onResp. The answer is NOT paid (errCode -2, the payment was
 *   left unfinished); only test code may set payErrCode to 0 to have it paid.
 */
package com.tencent.mm.sdk.openapi;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.modelpay.PayResp;

public class LocalWXAPI implements IWXAPI {

    /** The API level of the stand-in WeChat: the level the app's callers ask for Moments. */
    public static final int WECHAT_API_LEVEL = 0x21020001;

    /** errCode of every pay answer: -2 (not paid). Only test code may set 0 (paid). */
    public static volatile int payErrCode = -2;

    private static final String TAG = "LocalWXAPI";
    private static final String EXTRA_COMMAND = "wxapi_command_type";
    private static final String EXTRA_ERR_CODE = "wxapi_err_code";
    private static final String EXTRA_TRANSACTION = "wxapi_transaction";

    private final Context context;
    private String appId;

    LocalWXAPI(Context context, String appId) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.appId = appId;
    }

    @Override
    public boolean registerApp(String appId) {
        if (TextUtils.isEmpty(appId)) {
            return false;
        }
        this.appId = appId;
        return true;
    }

    @Override
    public boolean sendReq(BaseReq req) {
        if (req instanceof SendMessageToWX.Req) {
            SendMessageToWX.Req share = (SendMessageToWX.Req) req;
            if (share.message == null || share.message.mediaObject == null) {
                return false;
            }
            Log.i(TAG, "app " + appId + " shares \"" + share.message.title + "\" to scene " + share.scene);
            return true;
        }
        if (req instanceof PayReq) {
            PayReq pay = (PayReq) req;
            if (TextUtils.isEmpty(pay.appId) || TextUtils.isEmpty(pay.partnerId) || TextUtils.isEmpty(pay.prepayId)
                    || TextUtils.isEmpty(pay.packageValue) || TextUtils.isEmpty(pay.nonceStr)
                    || TextUtils.isEmpty(pay.timeStamp) || TextUtils.isEmpty(pay.sign)) {
                return false;
            }
            String pkg = context.getPackageName();
            Intent answer = new Intent();
            answer.setComponent(new ComponentName(pkg, pkg + ".wxapi.WXPayEntryActivity"));
            answer.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            answer.putExtra(EXTRA_COMMAND, ConstantsAPI.COMMAND_PAY_BY_WX);
            answer.putExtra(EXTRA_ERR_CODE, payErrCode);
            answer.putExtra(EXTRA_TRANSACTION, pay.transaction);
            context.startActivity(answer);
            return true;
        }
        return false;
    }

    @Override
    public boolean isWXAppSupportAPI() {
        return true;
    }

    @Override
    public int getWXAppSupportAPI() {
        return WECHAT_API_LEVEL;
    }

    /** Hands the answer that WeChat put into the intent to the handler; false when there is none. */
    @Override
    public boolean handleIntent(Intent intent, IWXAPIEventHandler handler) {
        if (intent == null || handler == null
                || intent.getIntExtra(EXTRA_COMMAND, -1) != ConstantsAPI.COMMAND_PAY_BY_WX) {
            return false;
        }
        BaseResp resp = new PayResp();
        resp.errCode = intent.getIntExtra(EXTRA_ERR_CODE, -2);
        resp.transaction = intent.getStringExtra(EXTRA_TRANSACTION);
        handler.onResp(resp);
        return true;
    }
}
