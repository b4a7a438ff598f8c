/*
 * Shows an order's amount due and takes payment for it, splitting the sum between the account
 * balance ("yue") and an external method (Alipay or WeChat), with an optional coupon. Each onStart
 * runs a load chain: loadPayTypes fills the radio group, then loadPayMoney fetches the order, and
 * bindPayMoney computes the split and starts the expiry countdown. The submit click goes to
 * submitOrder for pay_type "4"; otherwise it goes through an SMS-code dialog or straight to
 * payOrder, which picks a request method by amounts and type. Alipay results come back through
 * handler, and WeChat results through local broadcasts and the static wxPayPending flag. Every
 * request reuses the inherited headers2/params2 maps, so they are rebuilt just before each post.
 */
package com.gardano.yzw.ui.activity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.conpons.CouponsSelectActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DrawableUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.Coupons;
import com.gardano.yzw.model.PayMoneyBean;
import com.gardano.yzw.model.PayTypeBean;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.YZBaoMingBean;
import com.gardano.yzw.model.YueAndOtherPayBean;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.ui.activity.dances.PayResult;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassOrderActivity;
import com.gardano.yzw.ui.activity.usercenter.ClassCouponsBuyActivity;
import com.gardano.yzw.ui.activity.usercenter.MyCollectionActivity;
import com.gardano.yzw.ui.fragment.usercenter.MyOrderActivity;
import com.gardano.yzw.wxapi.WXPayEntryActivity;
import com.telratix.lib.config.Settings;
import com.telratix.lib.util.DensityUtils;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.PayDialog;

import java.io.Serializable;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Map;

public class PaymentActivity extends BaseTitleActivity implements View.OnClickListener {

	/**
	 * One RadioButton per pay type returned by the server, each tagged with its type string; the
	 * submit click reads the tag of the checked child.
	 */
	private RadioGroup payTypeGroup;
	/**
	 * Its checked state sets is_yue in payOrder and sends the submit click into the SMS-code flow
	 * instead of paying directly.
	 */
	private RadioButton yuePayRadio;
	private TextView branchNameText, orderTypeText, quantityText, totalMoneyText, couponsNumText, couponsMoneyText;
	private TextView totalPayText, otherPayText, myYueText;
	private LinearLayout yueLayout, totalMoneyLayout, totalLineLayout, ticketLineLayout, originalLayout, ticketsLayout,yueAllLayout;
	private RadioButton ticketRadio;
	/**
	 * Used only to check the installed WeChat API level; the payment request itself goes through
	 * YZApplication.
	 */
	private IWXAPI wxApi;
	/**
	 * Reused for every WeChat payment; startWxPay overwrites all of its fields from the server
	 * response.
	 */
	private PayReq payReq;
	/**
	 * Background thread running the current Alipay call; startAlipay interrupts and replaces it on
	 * each new payment.
	 */
	private Thread payThread;
	/**
	 * Set by showExpiredDialog; while it is showing, onStart skips reloading the order.
	 */
	private AlertDialog overdueDialog;
	/**
	 * orderId comes from the "order_id" extra and defaults to "0"; errorCode is compared with
	 * "1001" in onStart to decide between finishing and asking the user to reorder.
	 */
	private String orderId = "0", errorCode = "0";

	/**
	 * Expiry countdown for the order, recreated on every bindPayMoney and cancelled in onDestroy.
	 */
	private OrderCountDown countDownTimer;
	private TextView countdownText;
	/**
	 * Pattern "##0.00" always prints two decimals and at least one integer digit, e.g. 0.5 becomes
	 * "0.50" and 12.345 becomes "12.34" under the default half-even rounding.
	 */
	private DecimalFormat decimalFormat;
	private PayDialog payDialog;
	/**
	 * Static so that setWxPayPending can be called without an instance; startWxPay sets it, and
	 * onRestart reads and clears it to report a WeChat flow that returned while the order was
	 * still unpaid.
	 */
	private static boolean wxPayPending = false;

	/**
	 * The back arrow and back key finish the screen directly only when this is true; otherwise
	 * they show the three-choice back dialog.
	 */
	private boolean canFinish = false;
	/**
	 * Coupon picked in CouponsSelectActivity, or null when none is chosen; payOrder sends its id
	 * as coupon_id, or "0" when null.
	 */
	private Coupons coupons = null;
	/**
	 * Number of usable coupons from the server; zero makes the coupon row show a toast instead of
	 * opening the picker.
	 */
	private int couponsCount = 0;
	/**
	 * All amounts are in yuan; couponsDiscount is coupon_money divided by 100, payableAmount is
	 * totalAmount minus couponsDiscount, and yuePayAmount plus otherPayAmount is the split of what
	 * is due. payOrder takes the combined request path only when both parts are above zero.
	 */
	private float couponsDiscount = 0, totalAmount = 0, payableAmount = 0, yueBalance = 0, yuePayAmount = 0, otherPayAmount = 0;

	/**
	 * Eight dp converted to pixels, used as vertical padding and icon spacing for each pay-type
	 * button.
	 */
	private int paddingPx = 0;
	/**
	 * yueSelected records whether the balance is to be used and is toggled by the balance row.
	 * overpaid is set by updatePayAmount when the discount exceeds the total, and the submit click
	 * then goes to payByType.
	 */
	private boolean yueSelected, overpaid = false;
	private UserBean user;
	/**
	 * Holds only the most recent drawable made by loadDrawable.
	 */
	private Drawable cachedDrawable = null;
	// 验证码按钮
	private TextView vcodeText;

	/**
	 * Obtained once in onCreate and reused by showVcodeDialog to start the first 2002 countdown
	 * tick.
	 */
	private Message message;
    /**
     * Static so that the static sendPaySuccessBroadcast and sendPayErrorBroadcast can reach it;
     * each onCreate assigns it again.
     */
    private static LocalBroadcastManager broadcastManager;
    /**
     * Receives the two WeChat result actions; registered in onCreate and unregistered in
     * onDestroy.
     */
    private BroadcastReceiver payResultReceiver;
	
	/**
	 * Seconds left before the SMS code can be requested again; reset to 60 on a resend click,
	 * decremented by handler, and forced to 0 when a send fails.
	 */
	private int countdownSeconds = 60;
	/**
	 * True until the first SMS request succeeds; after that the submit click opens the code dialog
	 * without asking for a new code.
	 */
	private boolean firstSend = true;
	/**
	 * Set when Alipay reports success, so that onStart stops reloading an order that is already
	 * paid.
	 */
	private boolean paidSuccess = false;
	/**
	 * Built in bindPayMoney from the loaded order; showBuyCouponDialog and openSubmitClassOrder
	 * need it to be non-null.
	 */
	private Branch branch;
    /**
     * Static, so the last loaded order stays shared across instances until the next bindPayMoney;
     * onClick and showSuccessPage read it, so they need a load to have finished.
     */
    private static PayMoneyBean payMoneyBean;
	/**
	 * Per-instance copy of the loaded order, null until bindPayMoney; onRestart uses its status.
	 */
	private PayMoneyBean boundPayMoney;
	/**
	 * From the "page_from" extra, defaulting to "1"; showSuccessPage picks where to go after
	 * payment from it.
	 */
	private String pageFrom = "1";
	/**
	 * Sign-up data passed in by the caller; it is forwarded to the success page and to
	 * SubmitClassOrderActivity.
	 */
	private YZBaoMingBean signupBean;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1:
				PayResult payResult = new PayResult((String) msg.obj);
				// PayResult parses the raw string returned by PayTask; only the status field is
				// used here.
				String resultStatus = payResult.getResultStatus();
				// resultStatus 为“9000”则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					paidSuccess = true;
					ToastUtils.showToast("支付成功");
					showSuccessPage();
				} else if (TextUtils.equals(resultStatus, "8000")) {
					ToastUtils.showToast("支付结果确认中");
				} else if (TextUtils.equals(resultStatus, "4000")) {
					ToastUtils.showToast("订单支付失败");
				} else if (TextUtils.equals(resultStatus, "6001")) {
					ToastUtils.showToast("取消支付");
					// In debug mode a cancelled payment still opens the success page, so the rest
					// of the flow can be reached without paying.
					if (Settings.debugMode) {
						showSuccessPage();
					}
				} else if (TextUtils.equals(resultStatus, "6002")) {
					ToastUtils.showToast("网络连接出错");
				} else {
					ToastUtils.showToast("支付失败s");
				}
				break;
			// The tick decrements before it displays, so a countdown that starts at 60 shows "59s"
			// first. It posts itself again after 1000 ms while the count is above zero, and at
			// zero it shows the resend text and re-enables the button.
			case 2002:
				// vcodeText stays null until a code dialog has been inflated, so ticks before that
				// change nothing and do not reschedule.
				if (vcodeText != null) {
					vcodeText.setText((--countdownSeconds) + "s");
					if (countdownSeconds > 0) {
						vcodeText.setEnabled(false);
						vcodeText.setTextColor(getResources().getColor(R.color.black));
						sendMessageDelayed(obtainMessage(2002), 1000);
					} else {
						vcodeText.setText("重新获取验证码");
						vcodeText.setTextColor(getResources().getColor(R.color.orange));
						vcodeText.setEnabled(true);
					}
				}
				break;
			default:
				break;
			}
		}
	};

	@TargetApi(21)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Reads the order id, source page and sign-up bean from the extras, sets up the WeChat
		// API, registers the local WeChat result receiver and installs the back handling; loading
		// the order itself is left to onStart.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_payment);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_paydetails);
		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			orderId = extras.getString("order_id", "0");
			pageFrom = extras.getString("page_from","1");
			signupBean = (YZBaoMingBean) extras.getSerializable("baomingbeanforunenough");
		}
		decimalFormat = new DecimalFormat("##0.00");
		user = YZApplication.getInstance().getLoggedInUser();
		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		payReq = new PayReq();
		message = Message.obtain();
		paddingPx = DensityUtils.dpToPx(this, 8);
        // Reassigns the static manager, so the static broadcast senders go through the manager of
        // the most recently created instance.
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardano.yzw.wxpaysuccess");
        intentFilter.addAction("com.gardano.yzw.wxpayerror");
        // Both the success and error actions are in the filter, so both are delivered here.
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A success broadcast opens the success page, while an error broadcast returns to
                // the class order submission screen.
                if (intent.getAction().equals("com.gardano.yzw.wxpaysuccess")) {
                    showSuccessPage();
                } else if (intent.getAction().equals("com.gardano.yzw.wxpayerror")) {
                    openSubmitClassOrder();
                }
            }
        };
        broadcastManager.registerReceiver(payResultReceiver, intentFilter);
		// The title bar back arrow follows the same rule as the hardware back key in onKeyDown.
		findViewById(R.id.yzab_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(canFinish){
                    finish();
                }else{
                    // exitDialog is only compared here, so a new back dialog is built on every
                    // press.
                    if(exitDialog == null)
                        showBackDialog();
                }
			}
		});
		// The right-hand text in the title bar shows the remaining payment time, written by
		// OrderCountDown.
		countdownText = (TextView) findViewById(R.id.yzab_rl_right_text);
		findViewById(R.id.yzab_ll_right).setVisibility(View.VISIBLE);
		countdownText.setVisibility(View.VISIBLE);
		countdownText.setText("");
	}

	@Override
	protected void setupViews() {
		super.setupViews();
		payTypeGroup = (RadioGroup) findViewById(R.id.ap_rg_paytype);
		yuePayRadio = (RadioButton) findViewById(R.id.ap_rb_yue_pay);
		branchNameText = (TextView) findViewById(R.id.ap_tv_branchname);
		orderTypeText = (TextView) findViewById(R.id.ap_tv_ordertype);
		totalMoneyText = (TextView) findViewById(R.id.ap_tv_totalmoney);
		quantityText = (TextView) findViewById(R.id.ap_tv_quantity);
		otherPayText = (TextView) findViewById(R.id.ap_tv_otherpay_money);
		// Hidden from the start; the split is still computed and written to it by bindPayMoney and
		// updatePayAmount.
		otherPayText.setVisibility(View.GONE);
		myYueText = (TextView) findViewById(R.id.ap_tv_myyue);
		couponsNumText = (TextView) findViewById(R.id.ap_tv_coupons_num);
		couponsMoneyText = (TextView) findViewById(R.id.ap_tv_coupons_money);
		totalPayText = (TextView) findViewById(R.id.ap_tv_totalpaymoney);
		yueLayout = (LinearLayout) findViewById(R.id.ap_layout_yueline);
		yueAllLayout = (LinearLayout) findViewById(R.id.ap_layout_yueallline);
		totalMoneyLayout = (LinearLayout) findViewById(R.id.ap_layout_totalmoney_line);
		ticketLineLayout = (LinearLayout) findViewById(R.id.ap_layout_top_ticketline);
		totalLineLayout = (LinearLayout) findViewById(R.id.ap_layout_top_totalline);
		originalLayout = (LinearLayout) findViewById(R.id.ap_layout_orical);
		ticketsLayout = (LinearLayout) findViewById(R.id.ap_layout_tickets);
		ticketRadio = (RadioButton) findViewById(R.id.ap_rb_paybyticket);
		findViewById(R.id.ap_tv_submit).setOnClickListener(this);
		findViewById(R.id.ap_layout_yueline).setOnClickListener(this);
		findViewById(R.id.ap_layout_couponsline).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Stays "0" unless a checked radio tagged "1" or "2" is found.
		String payType = "0";
		switch (v.getId()) {
		case R.id.ap_tv_submit:
			// An order with pay_type "4" goes to submitOrder and skips the method selection
			// entirely; this needs payMoneyBean to be loaded, or it throws.
			if (!TextUtils.equals("4", payMoneyBean.pay_type)) {
				// Takes the tag of the first checked child: "1" and "2" map to themselves, and any
				// other tag maps to "0".
				for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) payTypeGroup.getChildAt(i);
					if (rb.isChecked()) {
						if (TextUtils.equals("1", rb.getTag().toString())) {
							payType = "1";
						} else if (TextUtils.equals("2", rb.getTag().toString())) {
							payType = "2";
						} else {
							payType = "0";
						}
						break;
					}
				}
				// Recomputed here because a coupon change in onActivityResult updates
				// couponsDiscount before this click.
				payableAmount = totalAmount - couponsDiscount;
				// When the coupon covers more than the total, nothing is left to pay from balance
				// or externally, so the SMS step is skipped and payByType goes straight to the
				// plain pay request.
				if (overpaid) {
					payByType(payType);
				} else {
					if (yuePayRadio.isChecked()) {
						// The first press asks the server for an SMS code, and the dialog opens
						// once that succeeds; later presses open the dialog at once, without
						// starting the countdown again.
						if (firstSend) {
							requestVcode(false, payType, false);
						} else {
							showVcodeDialog(firstSend, payType, false);
						}
					} else {
						// With no balance used, payType is passed both as pay_type and as pay_id,
						// so payOrder routes to Alipay for "1", WeChat for "2" and the plain
						// request for "0".
						payOrder(payType, "0", payType);
					}
				}
			} else {
				submitOrder();
			}
			break;
		case R.id.ap_layout_couponsline:
			// Coupons are offered for pay_type "4" orders or for any order whose amount is not
			// zero; the amount string must parse as a float.
			if("4".equals(payMoneyBean.pay_type) || Float.parseFloat(payMoneyBean.getAmount()) != 0){
				if (couponsCount == 0) {
					ToastUtils.showToast(R.string.str_no_usefulcoupons);
				} else if (YZApplication.getInstance().isNetworkAvailable(this)) {
					Intent intent = new Intent(this, CouponsSelectActivity.class);
					Logger.info(coupons == null);
					intent.putExtra("coupons_bean", coupons);
					intent.putExtra("order_id", payMoneyBean != null ? payMoneyBean.order_id : "0");
					// Request code 999 is the one onActivityResult handles for the coupon picker;
					// the current coupon is passed in so the picker can show it.
					startActivityForResult(intent, 999);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
				} else {
					ToastUtils.showToast(R.string.net_error_no_net);
				}
			}else{
				ToastUtils.showToast(R.string.str_cant_usecoupons);
			}
			break;
		case R.id.ap_layout_yueline:
		case R.id.ap_rb_yue_pay:
			// With no balance, the press forces the balance off and hides both balance rows
			// instead of toggling.
			if (yueBalance == 0) {
				yueSelected = false;
				ToastUtils.showToast("没有可用余额!");
				yueLayout.setVisibility(View.GONE);
				yueAllLayout.setVisibility(View.GONE);
				return;
			}
			yueSelected = !yueSelected;
			// Each press flips the balance choice and redistributes the current amount due between
			// balance and external payment.
			updatePayAmount(payableAmount);
			break;
		default:
			break;
		}
	}

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is handled here without calling super, so the default back handling in onKeyDown is
        // skipped; it either finishes or offers the back dialog.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if(canFinish){
                finish();
            }else{
                if(exitDialog == null)
                    showBackDialog();
            }
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

	AlertDialog exitDialog = null;
    /**
     * Offers three choices. Index 0 cancels the order on the server, and cancelOrder finishes the
     * screen when that succeeds. Index 1 opens MyOrderActivity and finishes, and index 2 only
     * shows a toast. The dialog cannot be dismissed by touch or back.
     */
    private void showBackDialog() {
        String[] items = new String[] {"返回重新选择", "稍后支付", "取消" };
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case 0:
                        ToastUtils.showLongToast("返回重新选择");
                        cancelOrder(orderId);
                        break;
                    case 1:
                        IntentUtils.startActivitySlideRightClearTop(PaymentActivity.this, MyOrderActivity.class, true);
                        finish();
                        break;
                    case 2:
                        ToastUtils.showLongToast("取消");
                        break;
                }
            }
        });
        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        // Consumes the search key so it cannot act while the dialog is open; all other keys pass
        // through.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }
	@Override
	protected void onStart() {
		super.onStart();
		// Compares the user captured in onCreate with the one logged in now, to catch an account
		// switch made while this screen was in the background.
		UserBean newUser = YZApplication.getInstance().getLoggedInUser();
		if (user != null && !TextUtils.isEmpty(user.getUser_id()) && newUser != null && !TextUtils.isEmpty(newUser.getUser_id())) {
			// A different user id means the order belongs to another account. For errorCode "1001"
			// the screen finishes at once; otherwise a non-dismissable dialog lets the user
			// reorder or go home.
			if (!TextUtils.equals(user.getUser_id(), newUser.getUser_id())) {
				if (TextUtils.equals(errorCode, "1001")) {
					finish();
				} else {
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("您没有此订单，请重新下单");
					builder.setPositiveButton("重新下单", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							finish();
						}
					});
					builder.setNegativeButton("返回首页", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							IntentUtils.startActivitySlideRightClearTop(PaymentActivity.this, MainActivity.class, true);
							finish();
						}
					});
					AlertDialog alertDialog = builder.create();
					alertDialog.setCanceledOnTouchOutside(false);
					alertDialog.setCancelable(false);
					alertDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
						@Override
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_SEARCH) {
								return true;
							}
							return false;
						}
					});
					alertDialog.show();
				}
			} else if (overdueDialog == null || !overdueDialog.isShowing()) {
				if (!paidSuccess) {
					if (YZApplication.getInstance().isNetworkAvailable(this)) {
						showProgress();
						loadPayTypes();
					} else {
						showRetryDialog();
					}
				}
			}
		} else if (overdueDialog == null || !overdueDialog.isShowing()) {
			if (!paidSuccess) {
				if (YZApplication.getInstance().isNetworkAvailable(this)) {
					showProgress();
					loadPayTypes();
				} else {
					showRetryDialog();
				}
			}
		}
	}

	@Override
	protected void onRestart() {
		// Runs before onStart when the user comes back, for example from WeChat, and judges only
		// the status from the last bindPayMoney: "1" finishes as paid, "0" with a pending WeChat
		// flow clears the flag and reports a cancelled payment, and any other status finishes as
		// expired.
		if (boundPayMoney == null) {
			// Nothing loaded yet for this order; onStart loads it.
		} else if (TextUtils.equals(boundPayMoney.status, "1")) {
			ToastUtils.showToast("订单已支付");
			finish();
		} else if (TextUtils.equals(boundPayMoney.status, "0")) {
			if (wxPayPending) {
				wxPayPending = false;
				try {
					Thread.sleep(300);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				ToastUtils.showToast("您已经取消了支付");
			}
		} else {
			ToastUtils.showToast("订单已失效");
			finish();
		}
		// Clears the loading indicator that startWxPay left showing while WeChat was in front.
		hideLoading();
		super.onRestart();
	}

	/**
	 * Public entry for other classes to set or clear the pending WeChat flag read by onRestart.
	 */
	public static void setWxPayPending(boolean result) {
		wxPayPending = result;
	}

	@SuppressWarnings("deprecation")
	private void showVcodeDialog(boolean needSend, final String payType, final boolean isYuePay) {
		View view = LayoutInflater.from(this).inflate(R.layout.dialog_pay_edit, null);
		final EditText edt = (EditText) view.findViewById(R.id.dpe_et);
		vcodeText = (TextView) view.findViewById(R.id.dpe_tv_vcode);
		TextView desTextView = (TextView) view.findViewById(R.id.dpe_tv_des);
		String phone = YZApplication.getInstance().getUserPhone();
		if (!TextUtils.isEmpty(phone)) {
			// Masks the phone by keeping its first three and last four characters, e.g.
			// "12345678901" becomes "123xxxx8901"; a phone shorter than four characters makes
			// substring throw.
			String mPhone = phone.substring(0, 3) + "xxxx" + phone.substring(phone.length() - 4, phone.length());
			desTextView.setText("验证码已发送到" + mPhone + "手机");
		} else {
			desTextView.setText("验证码已发送到你的手机");
		}

		if (needSend) {
			// Reuses the Message obtained in onCreate to fire the first countdown tick
			// immediately.
			message.what = 2002;
			handler.sendMessage(message);
			vcodeText.setEnabled(false);
		}
		// If an earlier countdown already ran out or a send failed, the dialog opens with the
		// resend link enabled.
		if (countdownSeconds <= 0) {
			vcodeText.setText("重新获取验证码");
			vcodeText.setTextColor(getResources().getColor(R.color.orange));
			vcodeText.setEnabled(true);
		}
		payDialog = new PayDialog.Builder(this).setContent(view).setPositiveButton("付款", new DialogInterface.OnClickListener() {

			// A code is accepted only if it has exactly six characters after trimming; an empty or
			// wrongly sized code leaves the dialog open with a toast.
			public void onClick(DialogInterface dialog, int which) {
				String vcode = null;
				vcode = edt.getText().toString().trim();
				if (vcode != null && vcode != "") {
					if (vcode != null) {
						if (vcode.length() == 0) {
							ToastUtils.showToast("请输入验证码");
							return;
						} else if (vcode.length() != 6) {
							ToastUtils.showToast("验证码输入错误，请重新输入");
							return;
						}
					}
					if (isYuePay) {
						payOrder(payType, "0", "3");
					} else {
						// Both branches pass the typed code as vercode with pay_type equal to
						// payType, so payOrder routes by the same method the user selected.
						if (TextUtils.equals(payType, "0")) {
							payOrder("0", vcode == null ? "0" : vcode, payType);
						} else {
							payOrder(payType, vcode == null ? "0" : vcode, payType);
						}
					}
					// The dialog closes only after a valid code has started the pay request.
					dialog.dismiss();
				} else {
					ToastUtils.showToast("请输入验证码");
				}
			}
		}).setNeutralButton("close", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				dialog.dismiss();
			}
		}).create();
		showDialog(payDialog);
		if (vcodeText != null) {
			// The resend link acts only while enabled, that is once the countdown has reached
			// zero.
			vcodeText.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (vcodeText.isEnabled()) {
						countdownSeconds = 60;
						// needSend true keeps a successful send from opening a second dialog; a
						// failed send stops the countdown and re-enables this link.
						requestVcode(true, payType, isYuePay);
						if (message != null) {
							// Uses a fresh Message for this tick rather than resending the shared
							// one.
							message = new Message();
							message.what = 2002;
							handler.sendMessage(message);
						}
						vcodeText.setEnabled(false);
					}
				}
			});
		}
	}

	/**
	 * Makes the pay dialog impossible to cancel by back or outside touch and swallows the search
	 * key before showing it.
	 */
	private void showDialog(PayDialog dialog) {
		dialog.setCanceledOnTouchOutside(false);
		dialog.setCancelable(false);
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		dialog.show();
	}

	@TargetApi(23)
	private void requestVcode(final boolean needSend, final String payType, final boolean isYuePay) {
		// Every request method here follows the same order: clear and fill headers2, then put the
		// encrypted headers under "param" and their signature under "sign" in params2.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		postRequestWithListener(ApiUrls.getInstance().sendSmsByYueUrl, params2, new JsonResponseHandler(this, String.class) {
			@Override
			protected void onSuccess(Serializable bean) {
				onResult((String) bean);
			}

			protected void onResult(String result) {
				ToastUtils.showToast("请查看手机验证码");
				if (!needSend) {
					// The first dialog is opened with firstSend still true so that it starts the
					// countdown, and the flag is cleared only afterwards.
					showVcodeDialog(firstSend, payType, isYuePay);
					firstSend = false;
				}
			}

			@Override
			protected void onSuccess(ArrayList list) {
				hideLoading();
			}

			protected void onFailure(String failure) {
				ToastUtils.showToast("发送失败，请重新获取验证码");
				// For a resend, a failure stops pending ticks and sets the count to 0, so the link
				// is usable again at once and a reopened dialog shows it enabled.
				if (needSend) {
					handler.removeMessages(2002);
					vcodeText.setText("重新获取验证码");
					// The two-argument getColor exists from API 23, and older versions use the
					// deprecated one-argument form.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						vcodeText.setTextColor(getResources().getColor(R.color.orange, null));
					} else {
						vcodeText.setTextColor(getResources().getColor(R.color.orange));
					}
					countdownSeconds = 0;
					vcodeText.setEnabled(true);
				}
			}

			protected void onMsg(String msg, String code) {
				ToastUtils.showToast(msg);
				if (needSend) {
					handler.removeMessages(2002);
					vcodeText.setText("重新获取验证码");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						vcodeText.setTextColor(getResources().getColor(R.color.orange, null));
					} else {
						vcodeText.setTextColor(getResources().getColor(R.color.orange));
					}
					countdownSeconds = 0;
					vcodeText.setEnabled(true);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToast(R.string.net_no);
				if (needSend) {
					handler.removeMessages(2002);
					vcodeText.setText("重新获取验证码");
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						vcodeText.setTextColor(getResources().getColor(R.color.orange, null));
					} else {
						vcodeText.setTextColor(getResources().getColor(R.color.orange));
					}
					countdownSeconds = 0;
					vcodeText.setEnabled(true);
				}
			}
		});
	}

	/**
	 * Deletes the order on the server; success finishes the screen, and any failure leaves it open
	 * with a toast.
	 */
	public void cancelOrder(String orderId) {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("order_id", orderId);
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		showLoading();
		postRequestWithListener(ApiUrls.getInstance().deleteOrderUrl, params2, new JsonResponseHandler(this, String.class) {

			@Override
			protected void onSuccess(Serializable bean) {
				onResult((String) bean);
			}

			@Override
			protected void onMsg(String msg, String code) {
				hideLoading();
				ToastUtils.showToast(msg);
			}

			protected void onResult(String result) {
				hideLoading();
				ToastUtils.showLongToast("订单已经取消");
				finish();
			}

			@Override
			protected void onSuccess(ArrayList list) {
				hideLoading();
			}

			@Override
			protected void onFailure(String failure) {
				hideLoading();
				ToastUtils.showToast(R.string.net_error);
			}

		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				ToastUtils.showToast(R.string.net_error);
			}
		});
	}

	/**
	 * pay_id "3" makes payOrder send is_yue "0" and, unless both balance and external parts are
	 * above zero, route to the plain pay request.
	 */
	private void payByType(String pay_type) {
		payOrder(pay_type, "0", "3");
	}

	/**
	 * Pays a pay_type "4" order through the ticket endpoint with just token, order id and version;
	 * server code "213" additionally offers to buy class coupons.
	 */
	private void submitOrder() {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("order_id", orderId);
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		showLoading();
		postRequestWithListener(ApiUrls.getInstance().payActivityOrderByTicketUrl, params2, new JsonResponseHandler(this, String.class) {
			@Override
			protected void onSuccess(Serializable bean) {
				onResult((String) bean);
			}

			protected void onResult(String result) {
				hideLoading();
				showSuccessPage();
				// The payment has gone through, so the overpaid state from the coupon is dropped.
				overpaid = false;
			}

			@Override
			protected void onSuccess(ArrayList list) {

			}

			protected void onFailure(String failure) {
				hideLoading();
				ToastUtils.showToast("下单失败，请重新下单");
			}

			protected void onMsg(String msg, String ecode) {
				hideLoading();
				ToastUtils.showToast(msg);
				if (TextUtils.equals("213", ecode)) {
					showBuyCouponDialog(msg);
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				ToastUtils.showToast(R.string.net_no);
			}
		});
	}

	/**
	 * Shows the server message with an offer to buy class coupons. Confirming needs both the
	 * loaded order and branch, and it opens ClassCouponsBuyActivity with source page "44" and a
	 * sign-up bean that carries this order id.
	 */
	private void showBuyCouponDialog(String msg) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle("提示");
		builder.setMessage(msg);
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (payMoneyBean != null && branch != null) {
					Bundle bundle = new Bundle();
					bundle.putString("buyclasscouponsfrompage", "44");
					bundle.putString("buytype", "0");
					bundle.putSerializable("buyclasscoupons_branchbean",branch);
					YZBaoMingBean bean = new YZBaoMingBean("", null, branch);
					bean.order_id = orderId;
					Logger.d("mBranchFromAct: " + branch);
					bundle.putSerializable("baomingbeanforunenough", bean);
					IntentUtils.startActivitySlideRightWithBundle(PaymentActivity.this, ClassCouponsBuyActivity.class, bundle);
				} else {
					ToastUtils.showToast("无法购买课次券，请在我的钱包中查看课次券信息..");
				}
			}
		}).show();
	}

	/**
	 * pay_type is the external method sent to the server and vercode the SMS code, or "0"; pay_id
	 * picks the route. is_yue is "1" only when pay_id is not "3" and the balance radio is checked.
	 * A split payment takes precedence over pay_id, e.g. total 100, coupon 10 and selected balance
	 * 30 give yue 30 and other 60, which goes to requestPayByType.
	 */
	private void payOrder(final String pay_type, String vercode, String pay_id) {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("order_id", orderId);
		headers2.put("pay_type", pay_type);
		headers2.put("vcode", CommonUtils.getVersionName(this));
		if (TextUtils.equals("3", pay_id)) {
			headers2.put("is_yue", "0");
		} else {
			if (yuePayRadio.isChecked()) {
				headers2.put("is_yue", "1");
			} else {
				headers2.put("is_yue", "0");
			}
		}
		headers2.put("coupon_id", coupons != null ? coupons.getCoupon_id() : "0");
		headers2.put("vercode", vercode);
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		showLoading();
		// Both parts above zero means the balance covers only part of the sum, so the external leg
		// is requested by pay_type; requestPayByType handles only "1" and "2".
		if (yuePayAmount > 0 && otherPayAmount > 0) {
			requestPayByType(params2, pay_type);
		} else if (TextUtils.equals(pay_id, "1")) {
			requestZfbPay(params2);
		} else if (TextUtils.equals(pay_id, "2")) {
			requestWxPay(params2);
		} else if (TextUtils.equals(pay_id, "0")) {
			requestPay(params2);
		} else if (TextUtils.equals(pay_id, "3")) {
			requestPay(params2);
		} else {
			hideLoading();
			ToastUtils.showToast("支付失败，请重新支付");
		}
	}

	/**
	 * Same pay endpoint as the other routes, but the response is parsed as WeChat payment data for
	 * "2" and as the balance-plus-other bean for "1", whose param starts Alipay. The WeChat branch
	 * starts payment without checking the installed version.
	 */
	private void requestPayByType(Map<String, String> params, String pay_type) {
		if (TextUtils.equals("2", pay_type)) {
			postRequestWithListener(ApiUrls.getInstance().payTicketOrderUrl, params, new JsonResponseHandler(this, WXPay.class) {
				@Override
				protected void onSuccess(Serializable bean) {
					onResult((WXPay) bean);
				}

				protected void onResult(WXPay result) {
					hideLoading();
					startWxPay(result);
				}

				@Override
				protected void onSuccess(ArrayList list) {

				}

				protected void onFailure(String failure) {
					hideLoading();
					ToastUtils.showToast("下单失败，请重新下单");
				}

				protected void onMsg(String msg, String ecode) {
					hideLoading();
					ToastUtils.showToast(msg);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading();
					ToastUtils.showToast(R.string.net_no);
				}
			});
		} else if (TextUtils.equals("1", pay_type)) {
			postRequestWithListener(ApiUrls.getInstance().payTicketOrderUrl, params, new JsonResponseHandler(this, YueAndOtherPayBean.class) {
				@Override
				protected void onSuccess(Serializable bean) {
					onResult((YueAndOtherPayBean) bean);
				}

				protected void onResult(YueAndOtherPayBean result) {
					hideLoading();
					startAlipay(result.getParam());
				}

				@Override
				protected void onSuccess(ArrayList list) {

				}

				protected void onFailure(String failure) {
					hideLoading();
					ToastUtils.showToast("下单失败，请重新下单");
				}

				protected void onMsg(String msg, String ecode) {
					hideLoading();
					ToastUtils.showToast(msg);
				}
			}, new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					hideLoading();
					ToastUtils.showToast(R.string.net_no);
				}
			});
		}
	}

	/**
	 * Used when no external app is needed, that is for a balance-only or zero-amount payment; the
	 * server answers with a plain string.
	 */
	private void requestPay(Map<String, String> params) {
		postRequestWithListener(ApiUrls.getInstance().payTicketOrderUrl, params, new JsonResponseHandler(this, String.class) {
			@Override
			protected void onSuccess(Serializable bean) {
				onResult((String) bean);
			}

			protected void onResult(String result) {
				hideLoading();
				if (isPaySuccess(result)) {
					showSuccessPage();
				}
				// Cleared whether or not the string means success.
				overpaid = false;
			}

			@Override
			protected void onSuccess(ArrayList list) {

			}

			protected void onFailure(String failure) {
				hideLoading();
				ToastUtils.showToast("下单失败，请重新下单");
			}

			protected void onMsg(String msg, String ecode) {
				hideLoading();
				ToastUtils.showToast(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				ToastUtils.showToast(R.string.net_no);
			}
		});
	}

	/**
	 * Success is only an exact match with the fixed reply string; a null result would throw
	 * NullPointerException.
	 */
	private boolean isPaySuccess(String result) {
		return result.equals("artseedpayok");
	}

	/**
	 * Chooses the destination from pageFrom: "3" and "44" go to BuySuccessActivity with that page
	 * code and the sign-up bean only when a bean exists, and otherwise fall through. "4" finishes
	 * and opens MyCollectionActivity, and anything else goes to BuySuccessActivity with page 1.
	 * The quantity comes from the static payMoneyBean, so a loaded order is required.
	 */
	private void showSuccessPage() {
        if (TextUtils.equals(pageFrom, "3") && signupBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("success_content", "成功购买" + payMoneyBean.quantity  + "张课次券");
            bundle.putInt("success_frompage", 3);
            bundle.putSerializable("baomingbeanforunenough",signupBean);
			IntentUtils.startActivitySlideRightWithBundle(this, BuySuccessActivity.class, bundle);
        } else if (TextUtils.equals(pageFrom, "44")  && signupBean != null) {
            Bundle bundle = new Bundle();
            bundle.putString("success_content", "成功购买" + payMoneyBean.quantity  + "张课次券");
            bundle.putInt("success_frompage", 44);
            bundle.putSerializable("baomingbeanforunenough",signupBean);
			IntentUtils.startActivitySlideRightWithBundle(this, BuySuccessActivity.class, bundle);
        } else if (TextUtils.equals(pageFrom, "4")) {
        	ToastUtils.showToast("报名成功");
			finish();
        	Bundle bundle = new Bundle();
        	bundle.putString("pageType", "FORM_PAGE");
        	IntentUtils.startActivitySlideRightWithBundle(this, MyCollectionActivity.class, bundle);
        } else {
            Bundle bundle = new Bundle();
            bundle.putString("success_content", "成功购买" + payMoneyBean.quantity + "张课次券");
            bundle.putInt("success_frompage", 1);
            IntentUtils.startActivitySlideRightWithBundle(this, BuySuccessActivity.class, bundle);
        }
	}

	/**
	 * Handles the WeChat error broadcast by returning to class order submission with the sign-up
	 * bean; without a loaded order and branch it only shows a toast.
	 */
	private void openSubmitClassOrder(){
		if(payMoneyBean != null && branch != null){
			Bundle bundle = new Bundle();
			bundle.putSerializable("baomingbeanforunenough", signupBean);
			IntentUtils.startActivityFadeFinishClearTopWithBundle(this, SubmitClassOrderActivity.class, bundle, true);
		}else{
			ToastUtils.showToast("无法购买课次券，请在我的钱包中查看课次券信息");
		}
	}

	/**
	 * Fetches signed WeChat order data and starts WeChat only if checkWxInstalled passes;
	 * otherwise the user gets a toast and nothing is paid.
	 */
	private void requestWxPay(Map<String, String> params) {
		postRequestWithListener(ApiUrls.getInstance().payTicketOrderUrl, params, new JsonResponseHandler(this, WXPay.class) {
			@Override
			protected void onSuccess(Serializable bean) {
				onResult((WXPay) bean);
			}

			protected void onResult(WXPay result) {
				hideLoading();
				if (checkWxInstalled()) {
					startWxPay(result);
				} else {
					ToastUtils.showToast("没有安装微信或者微信版本过低");
				}
			}

			@Override
			protected void onSuccess(ArrayList list) {

			}

			protected void onFailure(String failure) {
				hideLoading();
				ToastUtils.showToast("下单失败，请重新下单");
			}

			protected void onMsg(String msg, String ecode) {
				hideLoading();
				ToastUtils.showToast(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				ToastUtils.showToast(R.string.net_no);
			}
		});
	}

	/**
	 * Fetches the Alipay order string and hands it to startAlipay.
	 */
	private void requestZfbPay(Map<String, String> params) {
		postRequestWithListener(ApiUrls.getInstance().payTicketOrderUrl, params, new JsonResponseHandler(this, ZfbPay.class) {
			@Override
			protected void onSuccess(Serializable bean) {
				onResult((ZfbPay) bean);
			}

			protected void onResult(ZfbPay result) {
				hideLoading();
				startAlipay(result.getParam());
			}

			@Override
			protected void onSuccess(ArrayList list) {

			}

			protected void onFailure(String failure) {
				hideLoading();
				ToastUtils.showToast("下单失败，请重新下单");
			}

			protected void onMsg(String msg, String ecode) {
				hideLoading();
				ToastUtils.showToast(msg);
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				hideLoading();
				ToastUtils.showToast(R.string.net_no);
			}
		});
	}

	/**
	 * The Alipay PayTask call is made off the main thread, and its result string comes back as
	 * what 1 to handler, which parses it and updates the UI.
	 */
	private void startAlipay(final String param) {
		Runnable payRunnable = new Runnable() {
			@Override
			public void run() {
				// 构造PayTask 对象
				PayTask alipay = new PayTask(PaymentActivity.this);
				// 调用支付接口，获取支付结果
				String result = alipay.pay(param, false);

				Message msg = new Message();
				msg.what = 1;
				msg.obj = result;
				handler.sendMessage(msg);
			}
		};
		// A still-running earlier payment thread is interrupted and dropped before the new one
		// starts.
		if (payThread != null) {
			payThread.interrupt();
			payThread = null;
		}
		payThread = new Thread(payRunnable);
		payThread.start();
	}

	/**
	 * Copies the server-signed fields into the reused PayReq, with the timestamp turned into a
	 * string, and sends it through the application's WeChat API. The pending flag and loading
	 * indicator stay until onRestart or a result broadcast handles the return.
	 */
	private void startWxPay(WXPay result) {
		payReq.appId = "YOUR_WX_APP_ID";
		payReq.partnerId = result.getPartnerid();
		payReq.prepayId = result.getPrepayid();
		payReq.packageValue = result.getPackageValue();
		payReq.nonceStr = result.getNoncestr();
		payReq.timeStamp = String.valueOf(result.getTimestamp());
		payReq.sign = result.getSign();
		WXPayEntryActivity.setPayType(3);
		YZApplication.getInstance().sendWxPayRequest(payReq);
		wxPayPending = true;
		showLoading();
	}

	/**
	 * Returns false with a toast when WeChat does not report a supported API or its API level is
	 * below the threshold in supportsMoments.
	 */
	public boolean checkWxInstalled() {
		if (!wxApi.isWXAppSupportAPI()) {
			ToastUtils.showToast("没有安装微信或者微信版本过低");
			return false;
		} else if (!supportsMoments()) {
			ToastUtils.showToast("该微信版本不支持朋友圈!");
			return false;
		}
		return true;
	}

	/**
	 * Compares the API level reported by WeChat with a fixed minimum; equal values pass.
	 */
	public boolean supportsMoments() {
		int wxSdkVersion = wxApi.getWXAppSupportAPI();
		return wxSdkVersion >= 0x21020001;
	}

    /**
     * Static, so that callers outside this class can signal a WeChat result; it needs onCreate to
     * have run once, because broadcastManager is only set there.
     */
    public static void sendPaySuccessBroadcast() {
        Intent intent = new Intent("com.gardano.yzw.wxpaysuccess");
		broadcastManager.sendBroadcast(intent);
	}

	public static void sendPayErrorBroadcast() {
		Intent intent = new Intent("com.gardano.yzw.wxpayerror");
		broadcastManager.sendBroadcast(intent);
	}

	/**
	 * First step of the load chain: it sends the OS type and local version, rebuilds the pay-type
	 * radio group from the returned list, then calls loadPayMoney if the network is up. Server
	 * code "536" sends the user to MyOrderActivity and finishes.
	 */
	private void loadPayTypes() {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("os_type", "2");
		headers2.put("local_version", CommonUtils.getVersionName(this));
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		postRequestWithListener(ApiUrls.getInstance().getPayTypeUrl, params2, new JsonResponseHandler(this, PayTypeBean.class) {

			@Override
			protected void onSuccess(Serializable bean) {
				onResult((PayTypeBean) bean);
			}

			// A single-bean reply adds no pay types and does not continue to loadPayMoney.
			protected void onResult(PayTypeBean result) {

			}

			@Override
			protected void onSuccess(ArrayList list) {
				// Cleared first so that the reload on each onStart does not duplicate buttons.
				payTypeGroup.removeAllViews();
				if (list != null) {
					addPayTypes((ArrayList<PayTypeBean>) list);
				} else {
					ToastUtils.showLongToast("没有其他的支付方式");
				}
				if (YZApplication.getInstance().isNetworkAvailable(PaymentActivity.this)) {
					loadPayMoney();
				} else {
					ToastUtils.showToast(R.string.net_error_no_net);
					showRetryDialog();
				}
			}
			
			@Override
			protected void onMsg(String msg, String code) {
				ToastUtils.showToast(msg);
				if (TextUtils.equals(code, "536")) {
					IntentUtils.startActivitySlideRightClearTop(PaymentActivity.this, MyOrderActivity.class, true);
					finish();
				}
			}

			protected void onFailure(String failure) {
				ToastUtils.showToast(R.string.net_no);
				showRetryDialog();
			}
			
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToast(R.string.net_no);
				showRetryDialog();
			}
			
		});
	}

	/**
	 * Second step of the load chain: it fetches the order's amount, balance, coupons and status,
	 * then hands them to bindPayMoney. Code "536" finishes the screen, and other server messages
	 * show an error page whose retry restarts from loadPayTypes.
	 */
	protected void loadPayMoney() {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("order_id", orderId);
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		postRequestWithListener(ApiUrls.getInstance().getPayMoneyUrl, params2, new JsonResponseHandler(this, PayMoneyBean.class) {

			@Override
			protected void onSuccess(Serializable bean) {
				onResult((PayMoneyBean) bean);
			}

			protected void onResult(PayMoneyBean result) {
				hideLoading();
				if (result != null) {
					showContent();
					bindPayMoney(result);
				} else {
					showRetryDialog();
				}
			}

			@Override
			protected void onSuccess(ArrayList list) {

			}

			protected void onFailure(String failure) {
				ToastUtils.showToast(R.string.net_no);
				hideLoading();
				showRetryDialog();
			}

			@Override
			protected void onMsg(String msg, String code) {
				ToastUtils.showToast(msg);
				hideLoading();
				if (TextUtils.equals(code, "536")) {
					finish();
				} else {
					showErrorWithButtonsAndIds(msg, msg, "重新加载", titleBarIds, new ViewClickListener() {
						@Override
						public void onRetryClick(View v) {
							if (YZApplication.getInstance().isNetworkAvailable(PaymentActivity.this)) {
								loadPayTypes();
							} else {
								ToastUtils.showToast(R.string.net_error_no_net);
							}
						}
					});
				}

			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				ToastUtils.showToast(R.string.net_no);
				hideLoading();
				showRetryDialog();
			}
		});
	}

	/**
	 * The result is stored in both the static and the instance field. finish() on a paid or
	 * expired order does not return, so the rest of the binding still runs.
	 */
	protected void bindPayMoney(PayMoneyBean result) {
		payMoneyBean = result;
		boundPayMoney = result;
		if (TextUtils.equals(payMoneyBean.status, "1")) {
			ToastUtils.showToast("订单已支付");
			finish();
		} else if (TextUtils.equals(payMoneyBean.status, "0")) {
		} else {
			ToastUtils.showToast("订单已失效");
			finish();
		}
		// over_time is in seconds, and zero hides the countdown; e.g. 900 becomes a 900000 ms
		// timer ticking each second, and any earlier timer is cancelled first.
		if (result.over_time == 0) {
			countdownText.setVisibility(View.GONE);
		} else {
			countdownText.setVisibility(View.VISIBLE);
			if (countDownTimer == null) {
				countDownTimer = new OrderCountDown(result.over_time * 1000, 1000);
				countDownTimer.start();
			} else {
				countDownTimer.cancel();
				countDownTimer = null;
				countDownTimer = new OrderCountDown(result.over_time * 1000, 1000);
				countDownTimer.start();
			}
		}
		branch = new Branch();
		branch.setBranch_id(payMoneyBean.branch_id);
		branch.setName(payMoneyBean.branch_name);
		quantityText.setText(payMoneyBean.quantity + "张");
		branchNameText.setText(result.branch_name);
		orderTypeText.setText(result.getTypeStr());
		totalMoneyText.setText("￥" + decimalFormat.format(Double.parseDouble(result.getAmount())) + "元");
		// The coupon count arrives as a string; a value that isn't a number makes parseInt throw.
		couponsCount = Integer.parseInt(result.getCoupons());
		if (couponsCount == 0) {
			couponsNumText.setVisibility(View.GONE);
			couponsMoneyText.setText("无可用优惠券");
		} else {
			// A coupon chosen earlier, for example before the reload on returning from the picker,
			// is applied again; totalAmount here still holds the previous load's value, because it
			// is assigned further down.
			if (coupons != null) {
				couponsDiscount = Float.valueOf(coupons.getCoupon_money()) / 100.0f;
				if ((totalAmount - couponsDiscount) < 0) {
					couponsMoneyText.setText("抵扣" + totalAmount + "元");
				} else {
					couponsMoneyText.setText("抵扣" + couponsDiscount + "元");
				}
                ToastUtils.showLongToast("mTotalMoney=" + totalAmount + ", mCouponsMoneys" + "=" + couponsDiscount);
			} else {
				couponsNumText.setVisibility(View.VISIBLE);
				couponsNumText.setText(couponsCount + "张");
				couponsMoneyText.setText("未选择");
			}
		}
		myYueText.setText("￥" + result.getYue());
		yueBalance = Float.parseFloat(result.getYue());
		totalAmount = Float.parseFloat(result.getAmount());
		payableAmount = totalAmount - couponsDiscount;
		// With zero balance everything goes to the external method, and a negative payable amount
		// falls back to the full total.
		if (yueBalance == 0) {
			yuePayAmount = 0;
			otherPayAmount = payableAmount < 0 ? totalAmount : payableAmount;
			yuePayRadio.setChecked(false);
			yueSelected = false;
			yueLayout.setAlpha(0.6f);
			yueLayout.setVisibility(View.GONE);
			yueAllLayout.setVisibility(View.GONE);
		} else {
			yueLayout.setVisibility(View.VISIBLE);
			yueAllLayout.setVisibility(View.VISIBLE);
			yueLayout.setAlpha(1);
			yueSelected = true;
			yuePayRadio.setChecked(true);
			// The balance is compared with the total before the discount. E.g. balance 120, total
			// 100 and coupon 10 give yue 90 and other 0, and the external types are unchecked and
			// disabled.
			if ((yueBalance - totalAmount) >= 0) {
				yuePayAmount = payableAmount < 0 ? 0 : payableAmount;
				otherPayAmount = 0;
				payTypeGroup.setEnabled(false);
				payTypeGroup.setAlpha(0.6f);
				for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) payTypeGroup.getChildAt(i);
					rb.setChecked(false);
					rb.setEnabled(false);
				}
			} else {
				// Balance too small: e.g. balance 30, total 100 and coupon 10 give payable 90, yue
				// 30 and other 60.
				yuePayAmount = (yueBalance - couponsDiscount) < 0 ? 0 : yueBalance;
				otherPayAmount = (payableAmount - yueBalance) < 0 ? 0 : payableAmount - yueBalance;
				payTypeGroup.setEnabled(true);
			}
		}
		otherPayText.setText("￥" + decimalFormat.format(otherPayAmount));
		yuePayRadio.setText("￥" + decimalFormat.format(yuePayAmount));
		// updatePayAmount redistributes the same amount due and overwrites the texts and split set
		// above; the total line then shows the resulting external part.
		updatePayAmount(totalAmount - couponsDiscount);
		totalPayText.setText("￥" + decimalFormat.format(otherPayAmount));
	}

	protected void addPayTypes(ArrayList<PayTypeBean> list) {
		for (int i = 0; i < list.size(); i++) {
			addPayType(list.get(i));
		}
	}

	/**
	 * The tag carries the type for the submit click. Types "1" and "2" get the Alipay and WeChat
	 * icons, and other types show only text. Each addition re-checks the first child, so the first
	 * type ends up selected.
	 */
	protected void addPayType(PayTypeBean model) {
		RadioButton rb = new RadioButton(this);
		rb.setButtonDrawable(getResources().getDrawable(android.R.color.transparent));
		rb.setPadding(0, paddingPx, 0, paddingPx);
		rb.setText(model.getName());
		rb.setTextColor(Color.parseColor("#333333"));
		rb.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
		rb.setTag(model.getType());
		rb.setCompoundDrawablePadding(paddingPx);
		if (TextUtils.equals("1", model.getType())) {
			rb.setCompoundDrawables(loadDrawable(R.drawable.ic_icon_alipay), null,
					loadDrawable(R.drawable.ic_checkbox_zhifu), null);
		} else if (TextUtils.equals("2", model.getType())) {
			rb.setCompoundDrawables(loadDrawable(R.drawable.ic_icon_wx), null, loadDrawable(R.drawable.ic_checkbox_zhifu),
					null);
		}
		payTypeGroup.addView(rb, RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
		payTypeGroup.getChildAt(0).setSelected(true);
		((RadioButton) payTypeGroup.getChildAt(0)).setChecked(true);
	}

	@TargetApi(21)
	private Drawable loadDrawable(int resId) {
		if(cachedDrawable != null) {
			cachedDrawable = null;
		}
		cachedDrawable = DrawableUtils.getBoundedDrawable(this, resId);
		return cachedDrawable;
	}

	/**
	 * Takes the amount due after the coupon. A negative value sets overpaid and is treated as 0,
	 * and otherwise overpaid is cleared. It then splits the amount between balance and external
	 * payment, following yueSelected and whether the balance covers it.
	 */
	public void updatePayAmount(float balance) {
		float fother;
		if(balance < 0){
            overpaid = true;
            balance = 0;
        }else{
            overpaid = false;
        }
		// Balance covers the amount: when selected it all comes from the balance and the external
		// types are disabled; when not selected it all goes external and the external types are
		// re-enabled.
		if (yueBalance >= balance) {
			if (yueSelected) {
				otherPayAmount = 0;
				yuePayAmount = balance;
				yuePayRadio.setChecked(true);
				yuePayRadio.setText("￥" + decimalFormat.format(balance));
				yueLayout.setAlpha(1);
				otherPayText.setText("￥0.00");
				totalPayText.setText("￥0.00");
				for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) payTypeGroup.getChildAt(i);
					rb.setChecked(false);
					rb.setEnabled(false);
				}
				payTypeGroup.setAlpha(0.6f);
				payTypeGroup.setEnabled(false);
			} else {
				otherPayAmount = balance;
				yuePayAmount = 0;
				yuePayRadio.setChecked(false);
				yuePayRadio.setText("￥0.00");
				otherPayText.setText("￥" + decimalFormat.format(balance));
				totalPayText.setText("￥" + decimalFormat.format(balance));
				yueLayout.setAlpha(0.6f);
				payTypeGroup.setAlpha(1f);
				payTypeGroup.setEnabled(true);
				// Checking each child in turn leaves only the last one checked, and the following
				// lines move the check to the first.
				for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
					RadioButton rb = (RadioButton) payTypeGroup.getChildAt(i);
					rb.setChecked(true);
					rb.setEnabled(true);
				}
				if (payTypeGroup.getChildCount() > 0) {
					((RadioButton) payTypeGroup.getChildAt(0)).setChecked(true);
				}
			}
		} else {
			// Subtracts through BigDecimal built from the float's decimal strings, so values such
			// as 90.1 minus 30.0 give exactly 60.1 before converting back to float.
			BigDecimal fb = new BigDecimal(Float.toString(balance));
			BigDecimal yb = new BigDecimal(Float.toString(yueBalance));
			fother = fb.subtract(yb).floatValue();
			Logger.d("fblance=" + balance + ", muserfullyue=" +
					yueBalance + " ,ffother=" + fother);
			if (yueSelected) {
				yuePayRadio.setText("￥" + decimalFormat.format(yueBalance));
				yuePayRadio.setChecked(true);
				otherPayText.setText("￥" + decimalFormat.format(fother));
				totalPayText.setText("￥" + decimalFormat.format(fother));
				yueLayout.setAlpha(1);
				yuePayAmount = yueBalance;
				otherPayAmount = fother;
			} else {
				yuePayRadio.setText("￥0.00");
				yuePayRadio.setChecked(false);
				otherPayText.setText("￥" + decimalFormat.format(balance));
				totalPayText.setText("￥" + decimalFormat.format(balance));
				yueLayout.setAlpha(0.6f);
				yuePayAmount = 0;
				otherPayAmount = balance;
			}
			payTypeGroup.setAlpha(1f);
			payTypeGroup.setEnabled(true);
			// In a RadioGroup, checking one child unchecks the others, so this loop leaves only
			// the last child checked. The next lines then move the check to the first type, when
			// the group has any child.
			for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
				RadioButton rb = (RadioButton) payTypeGroup.getChildAt(i);
				rb.setChecked(true);
				rb.setEnabled(true);
			}
			if (payTypeGroup.getChildCount() > 0) {
				((RadioButton) payTypeGroup.getChildAt(0)).setChecked(true);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 999) {
			// 红包选择
			if (resultCode == RESULT_OK) {
				coupons = (Coupons) data.getSerializableExtra("coupons_data");
				if (coupons != null) {
					couponsDiscount = Float.valueOf(coupons.getCoupon_money()) / 100.0f;
					if ((totalAmount - couponsDiscount) < 0) {
					    couponsMoneyText.setText("抵扣" + totalAmount + "元");
                    } else {
                        couponsMoneyText.setText("抵扣" + couponsDiscount + "元");
                    }
					updatePayAmount(totalAmount - couponsDiscount);
					ToastUtils.showLongToast("mTotalMoney=" + totalAmount + ", mCouponsMoneys" + "=" + couponsDiscount);
				} else {
					ToastUtils.showToast("此订单无可用优惠券");
                    couponsMoneyText.setText("未选择");
					updatePayAmount(totalAmount);
				}
			} else if (resultCode == 998) {
				coupons = null;
				couponsMoneyText.setText("未选择");
                couponsDiscount = 0;
				updatePayAmount(totalAmount - couponsDiscount);
			}
			payableAmount = totalAmount - couponsDiscount;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Shows the error view, whose retry restarts the load chain from loadPayTypes when the network
	 * is up.
	 */
	private void showRetryDialog() {
		showError(new ViewClickListener() {
			@Override
			public void onRetryClick(View v) {
				if (YZApplication.getInstance().isNetworkAvailable(PaymentActivity.this)) {
					loadPayTypes();
				} else {
					ToastUtils.showToast(R.string.net_error_no_net);
				}
			}
		});
	}

	/**
	 * Shown when the countdown ends. It is kept in overdueDialog so that onStart does not reload
	 * behind it, and its only button finishes the screen.
	 */
	private void showExpiredDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("此订单已过期");
		builder.setPositiveButton("我知道了", new android.content.DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				finish();
			}
		});
		overdueDialog = builder.create();
		overdueDialog.setCancelable(false);
		overdueDialog.setCanceledOnTouchOutside(false);
		overdueDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		overdueDialog.show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (countDownTimer != null) {
			countDownTimer.cancel();
			countDownTimer = null;
		}
		if (overdueDialog != null) {
			if (overdueDialog.isShowing()) {
				overdueDialog.dismiss();
			}
			overdueDialog = null;
		}
        broadcastManager.unregisterReceiver(payResultReceiver);
		RequestManager.cancelRequest(ApiUrls.getInstance().getPayTypeUrl);
		RequestManager.cancelRequest(ApiUrls.getInstance().getPayMoneyUrl);
		RequestManager.cancelRequest(ApiUrls.getInstance().payTicketOrderUrl);
		RequestManager.cancelRequest(ApiUrls.getInstance().addToClassUrl);
		RequestManager.cancelRequest(ApiUrls.getInstance().deleteOrderUrl);
	}

	/**
	 * Inner timer that writes the remaining time to the title bar and opens the expiry dialog when
	 * time runs out.
	 */
	class OrderCountDown extends CountDownTimer {
		public OrderCountDown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		public void onFinish() {
			countdownText.setText("00:00");
			showExpiredDialog();
		}

		public void onTick(long millisUntilFinished) {
			countdownText.setClickable(false);
			// The cast applies before the division, and the result is whole seconds, e.g. 899500
			// ms gives 899 for formatDuration.
			countdownText.setText(CommonUtils.formatDuration((int) millisUntilFinished / 1000));
		}
	}
}
