/*
 * Stand-in for Alipay's PayTask (the Alipay app and its service are not on this machine). pay
 * answers at once, in the form the app's PayResult reads: resultStatus={...};result={...};memo={...}.
 * The answer is NOT paid (6001, the payment was left unfinished); only test code may set
 * resultStatus to "9000" to have it paid.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Status of every answer: "6001" (not paid). Only test code may set "9000" (paid). */
    public static volatile String resultStatus = "6001";

    private final Activity activity;

    public PayTask(Activity activity) {
        this.activity = activity;
    }

    public String pay(String orderInfo) {
        return pay(orderInfo, true);
    }

    /** Pays the order (the app calls it off the main thread); showLoading has nothing to show here. */
    public String pay(String orderInfo, boolean showLoading) {
        String status = resultStatus;
        boolean paid = "9000".equals(status);
        return "resultStatus={" + status + "};result={" + (paid ? orderInfo : "") + "};memo={"
                + (paid ? "支付成功" : "支付未完成") + "}";
    }
}
