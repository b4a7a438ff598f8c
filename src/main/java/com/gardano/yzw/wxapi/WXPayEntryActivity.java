/*
 * Receives WeChat pay results through the SDK's IWXAPIEventHandler callback, clears the pending
 * flag of the screen that started the payment, and reports the outcome. The calling screen sets
 * the static payType before launching a payment, and that value picks which screen's flag and
 * broadcast are used. A pay response with success toasts, broadcasts, resets payType and finishes.
 * Any other pay result code shows a toast and a dialog whose buttons both finish the activity, and
 * the negative button also sends PaymentActivity's error broadcast.
 */
package com.gardano.yzw.wxapi;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tencent.mm.sdk.constants.ConstantsAPI;
import com.tencent.mm.sdk.modelbase.BaseReq;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardano.app.R;
import com.gardano.yzw.ui.activity.PaymentActivity;
import com.gardano.yzw.ui.activity.dancesnew.PaymentClassActivity;
import com.gardano.yzw.ui.fragment.usercenter.RechargeFragment;
import com.telratix.lib.util.ToastUtils;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {

	/**
	 * Built in onCreate and reused by onNewIntent, so onCreate must have run before a new intent
	 * arrives.
	 */
	private IWXAPI api;
	// 0: PaymentClassActivity, 1: recharge, 3: PaymentActivity
	private static int payType = -1;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_result);
		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID", false);
		api.handleIntent(getIntent(), this);
		initViews();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Updates getIntent() so it matches the intent now being handled.
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		Log.e("WXPayEntryActivity", "onPayFinish, errCode = "
				+ resp.errCode + " ,errstr: " + resp.errStr + " ,openid: " + resp.openId + " ,transaction: " + resp.transaction);
		Log.e("WXPayEntryActivity", "resp, type = " + resp.getType());
		// The pending flag is cleared for every response, before its type or result code is
		// checked.
		switch (payType) {
			case 0:
				PaymentClassActivity.setPayPending(false);
				break;
			case 1:
				RechargeFragment.setPaying(false);
				break;
			case 3:
				PaymentActivity.setWxPayPending(false);
				break;
		}
		// Responses of other types only clear the flag and leave this activity open.
		if (resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX) {
			switch (resp.errCode) {
				case 0:
					//支付消息结果
					switch (payType) {
						case 0:
							ToastUtils.show("支付成功");
							PaymentClassActivity.sendPaySuccessBroadcast();
							break;
						case 1:
							ToastUtils.show("充值支付成功");
							RechargeFragment.sendPaySuccessBroadcast();
							break;
						case 3:
							ToastUtils.show("支付成功");
							PaymentActivity.sendPaySuccessBroadcast();
							break;
						default:
							ToastUtils.show("支付成功");
							break;
					}
					// Reset only on success; on failure payType is kept so the dialog's negative
					// button can still check it.
					payType = -1;
					finish();
					break;
				case -1:
					ToastUtils.show("支付失败，请重新支付");
					showFailureDialog();

					break;
				case -2:
					//支付失败原因:   0.成功, -1.失败,  -2.用户取消,  -3.发送失败,  -4.认证失败, -5. 微信不支持
					ToastUtils.show("您取消了支付");
					showFailureDialog();
					break;
				case -3:
					ToastUtils.show("支付失败");
					showFailureDialog();
					break;
				case -4:
					ToastUtils.show("支付授权失败");
					showFailureDialog();
					break;
				case -5:
					ToastUtils.show("不支持微信支付");
					showFailureDialog();
					break;
				default:
					ToastUtils.show("支付失败");
					showFailureDialog();
			}
		}
	}

	private void showFailureDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(WXPayEntryActivity.this);
		builder.setTitle("提示");
		builder.setMessage("支付失败，请重新支付");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Only the PaymentActivity flow (type 3) is told about the failure.
				if (payType == 3) {
					PaymentActivity.sendPayErrorBroadcast();
				}
				finish();
			}
		});
		AlertDialog dialog = builder.create();
		dialog.show();
	}

	private void initViews() {

	}

	/**
	 * Kept in a static field, so the value set by the paying screen is still there when the SDK
	 * starts this activity.
	 */
	public static void setPayType(int payType) {
		WXPayEntryActivity.payType = payType;
	}
}
