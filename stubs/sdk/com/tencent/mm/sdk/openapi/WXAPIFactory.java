/*
 * Stand-in for the WeChat SDK's WXAPIFactory (old com.tencent.mm.sdk names): makes the IWXAPI, a
 * LocalWXAPI that plays the WeChat app of this machine.
 */
package com.tencent.mm.sdk.openapi;

import android.content.Context;

public final class WXAPIFactory {

    private WXAPIFactory() {
    }

    public static IWXAPI createWXAPI(Context context, String appId) {
        return new LocalWXAPI(context, appId);
    }

    /** The signature of the app is not checked here: there is no WeChat that would check it. */
    public static IWXAPI createWXAPI(Context context, String appId, boolean checkSignature) {
        return new LocalWXAPI(context, appId);
    }
}
