/*
 * Shows an unpaid course order and takes payment for it by account balance, coupon, Alipay or
 * WeChat Pay, or a mix of balance and one of the two. Each time the screen becomes visible,
 * onStart runs loadPayTypes, which builds the pay-type radio buttons and then calls
 * loadOrderDetail; bindOrderDetail then fills the views, starts the expiry countdown and computes
 * the split between balance and third-party payment. updatePayAmounts recomputes that split
 * whenever the balance toggle or the coupon changes. Submitting goes either through the SMS code
 * flow (requestVerifyCode, then showVerifyCodeDialog) or straight to submitOrder, which signs the
 * request and picks one of four senders. All requests clear and refill the shared headers2 and
 * params2 maps, and success is reached through the Alipay handler message, the balance reply text
 * or a local WeChat broadcast.
 */
package com.gardano.yzw.ui.activity.dancesnew;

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
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.conpons.CouponsSelectActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ClassDetailForPaymentBean;
import com.gardano.yzw.model.Coupons;
import com.gardano.yzw.model.PayTypeBean;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.YueAndOtherPayBean;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.CourseBuySuccessActivity;
import com.gardano.yzw.ui.activity.dances.PayResult;
import com.gardano.yzw.ui.fragment.usercenter.MyOrderActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DrawableUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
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

public class PaymentClassActivity extends BaseTitleActivity implements View.OnClickListener {
    /**
     * Static so that the static sendPaySuccessBroadcast can reach it; it is only assigned in
     * onCreate, so that broadcast needs at least one instance of this activity to have been
     * created.
     */
    private static android.support.v4.content.LocalBroadcastManager localBroadcastManager;
    /**
     * Static order detail, replaced by each bindOrderDetail and read by the click handler,
     * goToPaySuccess and sendPaySuccessBroadcast; it stays null until the first order detail
     * response has arrived.
     */
    private static ClassDetailForPaymentBean classDetail;
    /**
     * Sent as order_id when loading the detail and submitting; it defaults to "0" when the
     * order_id extra is missing.
     */
    private String orderId = "0";
    private UserBean loginUser;
    /**
     * Picks the label layout in bindOrderDetail; with "1001", onStart closes the screen silently
     * instead of asking when the logged-in user has changed.
     */
    private String courseType = "0";
    private Branch branch;
    private String orderStartDate;

    /**
     * Only carried through to the success screen in goToPaySuccess.
     */
    private int xufeiBuyNum = 0;

    /**
     * When true, back (the key or the title icon) finishes at once instead of offering the exit
     * choices.
     */
    private boolean fromMyOrder = false;

    /**
     * The coupon picked in CouponsSelectActivity, or null for none; its id is sent as coupon_id,
     * or "0" when null.
     */
    private Coupons mCoupons = null;

    /**
     * Number of usable coupons, parsed from the order detail; zero blocks opening the coupon
     * picker.
     */
    private int mCouponsNum = 0;
    /**
     * Coupon value in yuan, taken as the server's coupon_money divided by 100, so 1500 becomes
     * 15.0.
     */
    private float mCouponsMoney = 0f;

    /** 支付方式Group */
    private RadioGroup payTypeGroup;
    /** 余额支付 */
    private RadioButton yueRadio;
    /**
     * Order amount parsed from getAmount in bindOrderDetail; the split logic subtracts the coupon
     * value from it.
     */
    private float totalMoney = 0f;

    private IWXAPI wxApi;
    /** 定时器 */
    private OrderCountdownTimer orderTimer = null;

    private TextView courseNameView, studentNameView, totalMoneyView, useTicketView;
    private TextView yueView, otherPayMoneyView;
    private TextView couponNumView, couponMoneyView, payMoneyView;

    /**
     * Usable account balance parsed from getYue; when it is zero the balance row refuses to toggle
     * on.
     */
    private float muserfullyue = 0f;

    /**
     * Part of the payment taken from balance; when this and otherPayAmount are both above zero,
     * submitOrder sends a mixed payment through submitByType.
     */
    private float yuePayAmount = 0;

    /**
     * Part of the payment left to Alipay or WeChat Pay.
     */
    private float otherPayAmount = 0;

    private LinearLayout yueLayout;
    private DecimalFormat moneyFormat;
    private AlertDialog expiredDialog;
    private TextView rightTimerView;
    private PayReq payReq;

    /**
     * Set by updatePayAmounts when the coupon is worth more than the order, so nothing is left to
     * pay. In that case the submit click pays through the balance route with is_yue "0".
     * submitYuePay clears it after a reply.
     */
    private boolean isBalanceInSufficient = false;

    /**
     * Whether the user wants balance applied. bindOrderDetail switches it on whenever the balance
     * is above zero, and each tap on the balance row flips it.
     */
    private boolean isYueFullPayFocus = false;

    /**
     * Pixel values for 16dp and 8dp, computed in onCreate; the smaller one spaces the pay-type
     * buttons.
     */
    private int gapLarge = 0, gaopSmall = 0;

    private boolean isLoadType = true;

    /** 重新获取验证码View MessageId */
    private static final int VERIFYCODE = 0x07D2;
    /**
     * what value for the Alipay result message that payByAlipay posts to payHandler.
     */
    private static final int CODE_PAY = 1;

    /**
     * Message taken in onCreate and sent once, to start the SMS countdown when the verify dialog
     * is first shown.
     */
    private Message msg;
    private Drawable loadedDrawable = null;
    /**
     * Seconds left before another SMS code may be requested; payHandler decrements it before
     * displaying, so a fresh 60 first shows "59s".
     */
    private int countdownSeconds = 60;
    private TextView getVerifyCodeBtn;
    /**
     * True until the first SMS request succeeds. The first submit asks the server for a code and
     * then opens the dialog. Later submits open the dialog directly and reuse that code.
     */
    private boolean firstShow = true;

    /**
     * Worker thread running the blocking Alipay call; payByAlipay interrupts and replaces it on
     * each new payment.
     */
    private Thread payThread;

	/**
	 * From the FORM_PAGE extra; the values "FORM_PAGE" and "3" hide the student line in
	 * bindOrderDetail, and it is passed on to the success screen.
	 */
	private String formPage;

    /**
     * Created by a field initializer without a Looper argument, so it is bound to the looper of
     * the thread building the activity, the main thread. It handles the Alipay result from the
     * worker thread and the once-a-second SMS countdown ticks.
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg2) {
            switch (msg2.what) {
                case CODE_PAY: {
                    // PayResult parses the raw string that PayTask.pay returned; only its
                    // resultStatus is compared against fixed codes, each with its own toast.
                    PayResult payResult = new PayResult((String) msg2.obj);
                    String resultStatus = payResult.getResultStatus();
                    // Only "9000" counts as paid; paySucceed then stops onStart from reloading the
                    // order when the user comes back to this screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                    	paySucceed=true;
                        ToastUtils.show("支付成功");
                        goToPaySuccess();
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.show("支付结果确认中");
                        } else if (TextUtils.equals(resultStatus, "4000")) {
                            ToastUtils.show("订单支付失败");
                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.show("取消支付");

                            // In debug builds, cancelling in Alipay still opens the success
                            // screen.
                            if (Settings.debugMode) {
                                goToPaySuccess();
                            }

                        } else if (TextUtils.equals(resultStatus, "6002")) {
                            ToastUtils.show("网络连接出错");
                        } else {
                            ToastUtils.show("支付失败s");
                        }
                    }
                    break;
                }

                // Each tick decrements and shows the new count and then schedules itself again
                // after 1000 ms while the count is above zero. Starting from 60 it shows "59s"
                // down to "0s", and that last tick swaps in the retry text and enables the button,
                // about 60 seconds after the start.
                case VERIFYCODE:
                    if (getVerifyCodeBtn != null) {
                        getVerifyCodeBtn.setText(--countdownSeconds + "s");
                        if (countdownSeconds > 0) {
                            getVerifyCodeBtn.setEnabled(false);
                            getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.black));
                            sendMessageDelayed(obtainMessage(VERIFYCODE), 1000);
                        } else {
                            getVerifyCodeBtn.setText("重新获取验证码");
                            getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.orange));
                            getVerifyCodeBtn.setEnabled(true);
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    };
    /**
     * Static flag set by launchWxPay, or from outside through setPayPending. When the next order
     * load finds the order still unpaid, bindOrderDetail clears it and shows the cancelled-payment
     * toast.
     */
    private static boolean payPending = false;
    @TargetApi(21)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
    	setContentView(R.layout.activity_paymentclass);

		setTitleBarBackground(R.color.title_blue_darklight);
    	setTitleRes(R.string.str_paydetails);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            orderId = bundle.getString("order_id", "0");
            branch = (Branch) bundle.getSerializable("branch_bean");
            orderStartDate = bundle.getString("order_class_start_date", "");
            fromMyOrder = bundle.getBoolean("isfrommyorder", false);

            courseType = bundle.getString("course_type", "0");

            xufeiBuyNum = bundle.getInt("course_xufei_buynum", 0);
            formPage=bundle.getString("FORM_PAGE");
        }

        // Two fixed decimals with at least one integer digit, so 5 is shown as "5.00" and 0.5 as
        // "0.50".
        moneyFormat = new DecimalFormat("##0.00");
        loginUser = YZApplication.getInstance().getLoggedInUser();

        // Used only for the WeChat support checks; the pay request itself goes through
        // YZApplication.sendWxPayRequest in launchWxPay.
        wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
        payReq = new PayReq();
        msg = Message.obtain();

        gapLarge = DensityUtils.dip2px(this, 16);
        gaopSmall = DensityUtils.dip2px(this, 8);
        
        // Registers for the WeChat success action sent by sendPaySuccessBroadcast; onDestroy
        // unregisters this same receiver.
        localBroadcastManager = android.support.v4.content.LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("com.gardano.yzw.wxpaysuccess");
        // 微信支付成功广播
        payResultReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();

                // The filter above only admits this action, so getAction is not null here.
                if (action.equals("com.gardano.yzw.wxpaysuccess")) {
                    goToPaySuccess();
                }

            }
        };
        localBroadcastManager.registerReceiver(payResultReceiver, intentFilter);

        // 返回
        findViewById(R.id.yzab_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (fromMyOrder) {
                    finish();
                    return ;
                }
                if (exitDialog == null)
                    showExitDialog();
            }
        });
        // Title-bar text that OrderCountdownTimer fills; it stays empty until bindOrderDetail
        // starts the timer or hides it.
        rightTimerView = (TextView) findViewById(R.id.yzab_rl_right_text);
        findViewById(R.id.yzab_ll_right).setVisibility(View.VISIBLE);
        rightTimerView.setVisibility(View.VISIBLE);
        rightTimerView.setText("");
    }

    AlertDialog exitDialog = null;

    /**
     * Looks up the order views and registers this activity as click listener for submit, the
     * balance row and the coupon row; the pay-type buttons are added later by addPayTypeButton.
     */
    @Override
    protected void setupViews() {
    	super.setupViews();

        payTypeGroup = (RadioGroup) findViewById(R.id.apc_rg_paytype);
        yueRadio = (RadioButton) findViewById(R.id.apc_rb_yue_pay);
        courseNameView = (TextView) findViewById(R.id.apc_tv_coursename);
        studentNameView = (TextView) findViewById(R.id.apc_tv_stusname);
        totalMoneyView = (TextView) findViewById(R.id.apc_tv_totalmoney);
        useTicketView = (TextView) findViewById(R.id.apc_tv_useticket);
        otherPayMoneyView = (TextView) findViewById(R.id.apc_tv_otherpay_money);
        otherPayMoneyView.setVisibility(View.GONE);
        yueView = (TextView) findViewById(R.id.apc_tv_myyue);
        couponNumView = (TextView) findViewById(R.id.apc_tv_coupons_num);
        couponMoneyView = (TextView) findViewById(R.id.apc_tv_coupons_money);
        payMoneyView = (TextView) findViewById(R.id.apc_tv_totalpaymoney);
        yueLayout = (LinearLayout) findViewById(R.id.apc_layout_yueline);
        
        
        findViewById(R.id.apc_tv_submit).setOnClickListener(this);
        findViewById(R.id.apc_layout_yueline).setOnClickListener(this);
        findViewById(R.id.apc_layout_couponsline).setOnClickListener(this);

    }

    /**
     * Handles three targets: toggling the balance, opening the coupon picker and submitting the
     * payment.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.apc_layout_yueline:
            case R.id.apc_rb_yue_pay:
                // With no balance, the toggle is forced off and the amounts are left as they are.
                if (muserfullyue == 0.0) {
                    isYueFullPayFocus = false;
                    ToastUtils.show("没有可用余额!");
                    return;
                }
                isYueFullPayFocus = !isYueFullPayFocus;

                // Recomputes the split with payableMoney, which is the total minus the coupon and
                // can be negative when the coupon covers everything.
                updatePayAmounts(payableMoney);
                break;
            case R.id.apc_layout_couponsline:
                ToastUtils.showDebug("点击优惠券");
                // Orders that use tickets and cost nothing take no coupon.
                if (Integer.parseInt(classDetail.getTicket_num()) > 0 && Float.parseFloat(classDetail.getAmount()) == 0) {
                    ToastUtils.show(R.string.str_cant_usecoupons);
                    break;
                }
                if (mCouponsNum == 0) {
                    ToastUtils.show(R.string.str_no_usefulcoupons);
                    break;
                }

                // An order with no student names is rejected here before any coupon is picked.
                if (TextUtils.isEmpty(classDetail.getStudents())) {
                    ToastUtils.show("订单有误，请重新下单");
                    break;
                }

                if (YZApplication.getInstance().isNetworkAvailable(this)) {
                    // Request code 999 is matched in onActivityResult, where the returned coupon
                    // changes the amounts.
                    Intent intent = new Intent(this, CouponsSelectActivity.class);
                    Logger.log("mCoupons==null : " + mCoupons == null);
                    intent.putExtra("coupons_bean", mCoupons);
                    intent.putExtra("order_id", classDetail.getOrder_id());
                    startActivityForResult(intent, 999);
                    overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);

                } else {
                    ToastUtils.show(R.string.net_error_no_net);
                }
                break;
            case R.id.apc_tv_submit: // 确认支付
                // A free order paid with tickets only needs the SMS code; pay type "0" sends it
                // through the balance route.
                if (TextUtils.equals("0", classDetail.getAmount()) && Integer.parseInt(classDetail.getTicket_num()) > 0) {
                    if (firstShow) {
                        requestVerifyCode(false, "0", false);
                    } else {
                        showVerifyCodeDialog(firstShow, "0", false);
                    }

                    break;
                }

                // The pay type is read from the tag of the first checked radio button: "1" for
                // Alipay, "2" for WeChat, and "0" when none is checked or its tag is something
                // else.
                String paytype = "0";
                for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
                    RadioButton radio = (RadioButton) payTypeGroup.getChildAt(i);
                  
                    if (radio.isChecked()) {
                    	
                        if (TextUtils.equals("1", radio.getTag().toString())) {
                            paytype = "1";
                        } else if (TextUtils.equals("2", radio.getTag().toString())) {
                            paytype = "2";
                        }
                        break;
                    }
                }

                // Refreshed here so the routing below and the later mixed-payment check use the
                // current coupon.
                payableMoney = totalMoney - mCouponsMoney;

                // Any order with tickets needs an SMS code. If the coupon covers the whole amount,
                // isfromTickets is passed as true, so the dialog submits through the balance route
                // with is_yue "0".
                if (Integer.parseInt(classDetail.getTicket_num())>0) {
                    if (isBalanceInSufficient) {
                        if (firstShow) {
                            requestVerifyCode(false, paytype, true);
                        } else {
                            showVerifyCodeDialog(firstShow, paytype, true);
                        }
                    } else {
                        if (yueRadio.isChecked()) {
                            if (firstShow) {
                                requestVerifyCode(false, paytype, false);
                            } else {
                                showVerifyCodeDialog(firstShow, paytype, false);
                            }
                        } else {
                            if (firstShow) {
                                requestVerifyCode(false, paytype, false);
                            } else {
                                showVerifyCodeDialog(firstShow, paytype, false);
                            }
                        }
                    }
                }else {
                    // Without tickets: a coupon that covers everything pays with no SMS code, and
                    // balance payment needs a code. Pure third-party payment goes straight to
                    // submitOrder with code "0", and the pay type doubles as the route.
                    if (isBalanceInSufficient) {
                        payWithType(paytype);
                    } else {
                        if (yueRadio.isChecked()) {
                            if (firstShow) {
                                requestVerifyCode(false, paytype, false);
                            } else {
                                showVerifyCodeDialog(firstShow, paytype, false);
                            }
                        } else {
                            // 第三方支付
                            submitOrder(paytype,"0", paytype);
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * Back is consumed and never reaches the base class: it closes a screen opened from the order
     * list, and otherwise it offers the exit choices.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean bool = true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (fromMyOrder) {
                finish();
                return false;
            }
            if (exitDialog == null)
                showExitDialog();

            bool = false;
        } else {
            bool = super.onKeyDown(keyCode, event);
        }
        return bool;
    }

    /**
     * The three items go back to reselect (finish), pay later (open MyOrderActivity with
     * clear-top, then finish) or cancel (do nothing). The dialog cannot be dismissed any other
     * way, and the search key is swallowed.
     */
    private void showExitDialog() {
        String[] s = {"返回重新选择",  "稍后支付", "取消"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setItems(s, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                switch (i) {
                    case 0:
                        ToastUtils.showDebug("返回重新选择");
                        finish();
                        break;
                    case 1:
                        IntentUtils.startActivitySlideRightClearTop(PaymentClassActivity.this, MyOrderActivity.class, true);
                        finish();
                        break;
                    case 2:
                        ToastUtils.showDebug("取消");
                        break;
                }
            }
        });

        AlertDialog dialog = builder.create();
        dialog.setCancelable(false);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                }

                return false;
            }
        });
        dialog.show();
    }

    /**
     * Runs each time the screen becomes visible, including after returning from the coupon picker,
     * Alipay or WeChat, so the order is fetched again. If the user has changed since onCreate, the
     * order belongs to someone else and is not loaded. Otherwise the reload is skipped while the
     * expiry dialog is up or after an Alipay success.
     */
    @Override
    protected void onStart() {
    	super.onStart();
        UserBean loginUser2 = YZApplication.getInstance().getLoggedInUser();
        if (loginUser != null
                && !TextUtils.isEmpty(loginUser.getUser_id())
                && loginUser2 != null
                && !TextUtils.isEmpty(loginUser2.getUser_id())
                && !TextUtils.equals(loginUser.getUser_id(),
                loginUser2.getUser_id())) {

            // Course type "1001" simply closes instead of offering to order again or go home.
            if (TextUtils.equals(courseType, "1001")) {
                finish();
                return;
            }

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage("您没有此订单，请重新下单");
            builder.setPositiveButton("重新下单",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            finish();
                        }
                    });
            builder.setNegativeButton("返回首页",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int which) {
                            dialog.dismiss();
                            IntentUtils.startActivitySlideRightClearTop(PaymentClassActivity.this, MainActivity.class, true);
                            finish();
                        }
                    });
            AlertDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    switch (keyCode) {
                        case KeyEvent.KEYCODE_SEARCH:
                            return true;
                    }

                    return false;
                }
            });
            dialog.show();
        } else {
        	if(expiredDialog!=null&&expiredDialog.isShowing()){
        	}else{
        		if(!paySucceed){
        			if (YZApplication.getInstance().isNetworkAvailable(this)) {
                        showProgress();
                        loadPayTypes();
                	} else {
                		showNetErrorRetry();
                	}
        		}
        		
        	}
        	
        }
    }
    /**
     * Clears the loading view that launchWxPay showed before WeChat took over the screen.
     */
    @Override
    protected void onRestart() {
    	hideLoading();
    	super.onRestart();
    }

    private PayDialog verifyCodeDialog;

    // 微信支付回调广播接收器
    private BroadcastReceiver payResultReceiver;
	private boolean paySucceed=false;

    /**
     * Lets other classes mark a WeChat payment as started; the next bindOrderDetail consumes the
     * flag.
     */
    public static void setPayPending(boolean pending) {
        payPending = pending;
    }

    /**
     * Builds the SMS code dialog. When the user confirms, it calls submitOrder with routing that
     * depends on isfromTickets and the pay type, and its resend link starts a fresh request and
     * countdown. isFirst starts the countdown at once, and a countdown already at zero leaves the
     * link in its retry state.
     */
    private void showVerifyCodeDialog(boolean isFirst, final String payType, final boolean isfromTickets) {
        LayoutInflater inflater = LayoutInflater.from(this);
        View verifyView = inflater.inflate(R.layout.dialog_pay_edit, null);
        final EditText codeEdit = (EditText) verifyView.findViewById(R.id.dpe_et);
        getVerifyCodeBtn = (TextView) verifyView.findViewById(R.id.dpe_tv_vcode);
        TextView desView = (TextView) verifyView.findViewById(R.id.dpe_tv_des);
        String phone = YZApplication.getInstance().getUserPhone();
        if (!TextUtils.isEmpty(phone)) {
            // Masks the phone as its first three and last four characters around "xxxx", so an
            // 11-digit number shows only those seven digits.
            String nphone = phone.substring(0, 3) + "xxxx" +
                    phone.substring(phone.length() - 4, phone.length());
            desView.setText("验证码已发送到" + nphone + "手机");
        } else {
            desView.setText("验证码已发送到你的手机");
        }

        // Starts the countdown by sending the Message taken in onCreate; this only happens on the
        // first dialog.
        if (isFirst) {
            msg.what = VERIFYCODE;
            payHandler.sendMessage(msg);

            getVerifyCodeBtn.setEnabled(false);
        }

        if (countdownSeconds <= 0) {
            getVerifyCodeBtn.setText("重新获取验证码");
            getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.orange));
            getVerifyCodeBtn.setEnabled(true);
        }


        verifyCodeDialog = new PayDialog.Builder(this)
                .setContent(verifyView)
                .setPositiveButton("付款", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // A non-empty code must be exactly six characters before anything is
                        // submitted.
                        String vcode = codeEdit.getText().toString().trim();
                        if (vcode != null && vcode != "") {

                            if (vcode != null) {
                                if (vcode.length() == 0) {
                                    ToastUtils.show("请输入验证码");
                                    return;
                                } else if (vcode.length() != 6) {
                                    ToastUtils.show("验证码输入错误，请重新输入");
                                    return;
                                }
                            }

                            // In the ticket case the typed code is not sent: vercode is "0" and
                            // route "3" posts to the balance endpoint with is_yue "0".
                            if (isfromTickets == true) {
                                submitOrder(payType, "0", "3");
                            } else {
                                // Pay type "0" means balance only, which is sent through route "0"
                                // with the typed code.
                                if (TextUtils.equals(payType, "0")) {
                                    submitOrder("0", vcode == null ? "0" : vcode, payType);
                                } else {
                                    // Alipay or WeChat with the typed code; the pay type also
                                    // serves as the route, unless the mixed split sends it to
                                    // submitByType.
                                    submitOrder(payType, vcode == null ? "0" : vcode, payType);
                                }
                            }

                            dialog.dismiss();
                        } else {
                            ToastUtils.show("请输入验证码");
                        }
                    }
                })
                .setNeutralButton("close", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .create();
        showDialog(verifyCodeDialog);
        if (getVerifyCodeBtn != null) {
            // Resending resets the count to 60 and passes showDialog true, so a successful send
            // does not open a second dialog; a fresh Message is posted because the earlier one may
            // still be queued.
            getVerifyCodeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (getVerifyCodeBtn.isEnabled()) {
                        countdownSeconds = 60;
                        requestVerifyCode(true, payType, isfromTickets);
                        if (msg != null) {
                            msg = new Message();
                            msg.what = VERIFYCODE;
                            payHandler.sendMessage(msg);
                        }
                        getVerifyCodeBtn.setEnabled(false);
                    }
                }

            });
        }


    }

    /**
     * Makes the dialog non-cancelable, including by outside touch, and swallows the search key, so
     * only its own buttons close it.
     */
    private void showDialog(PayDialog payDialog) {
        payDialog.setCanceledOnTouchOutside(false);
        payDialog.setCancelable(false);
        payDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                }

                return false;
            }
        });
        payDialog.show();
    }

    /**
     * Asks the server to send an SMS code, using the token and app version. With showDialog false
     * (called from submit), success opens the verify dialog, passing firstShow while it is still
     * true so the countdown starts, and then clears firstShow. With showDialog true (resend),
     * every failure path stops the countdown and sets the count to 0, so the button and any later
     * dialog show the retry state.
     */
    @TargetApi(23)
    private void requestVerifyCode(final boolean showDialog, final String payType, final boolean isfromTickets) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().sendSmsByYueUrl,
                params2,
                new JsonResponseHandler(this, String.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleCodeSent((String) data);
                    }

                    protected void handleCodeSent(String data) {
                        ToastUtils.show("请查看手机验证码");
                        // 如果是确认付款，发送验证码后继续确认付款弹出框

                        if (!showDialog) {
                            showVerifyCodeDialog(firstShow, payType, isfromTickets);
                            firstShow = false;
                        }
                    }

                    @Override
                    protected void onSuccess(ArrayList resultList) {
                        hideLoading();
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show("发送失败，请重新获取验证码");

                        if (showDialog) { // 重新获取验证码
                            payHandler.removeMessages(VERIFYCODE);
                            getVerifyCodeBtn.setText("重新获取验证码");

                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getVerifyCodeBtn.setTextColor(getResources().
                                        getColor(R.color.orange, null));
                            } else {
                                getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.orange));
                            }

                            countdownSeconds = 0;
                            getVerifyCodeBtn.setEnabled(true);
                        }
                    }

                    @Override
                    protected void onMsg(String msgText, String msgCode) {
                        ToastUtils.show(msgText);
                        if (showDialog) { // 重新获取验证码
                            payHandler.removeMessages(VERIFYCODE);

                            getVerifyCodeBtn.setText("重新获取验证码");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.orange, null));
                            } else {
                                getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.orange));
                            }

                            countdownSeconds = 0;
                            getVerifyCodeBtn.setEnabled(true);
                        }
                    }
                },

                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.show(R.string.net_no);
                        if (showDialog) {

                            payHandler.removeMessages(VERIFYCODE);
                            getVerifyCodeBtn.setText("重新获取验证码");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.orange, null));
                            } else {
                                getVerifyCodeBtn.setTextColor(getResources().getColor(R.color.orange));
                            }

                            countdownSeconds = 0;
                            getVerifyCodeBtn.setEnabled(true);
                        }
                    }

                }
        );
    }

    /**
     * Used when the coupon covers everything: route "3" posts to the balance endpoint with is_yue
     * "0" and no SMS code.
     */
    private void payWithType(String type) {
        submitOrder(type, "0", "3");
    }

    /**
     * Builds the signed pay request. The app version goes in vcode and the SMS code in vercode.
     * Route "3" forces is_yue to "0"; otherwise is_yue follows the balance radio. The coupon id is
     * sent, or "0" without a coupon. A mixed split takes priority over paymonies; otherwise "1"
     * goes to Alipay, "2" to WeChat, and "0" or "3" to the balance endpoint.
     */
    private void submitOrder(String payType, String vcode, String paymonies) {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("order_id", orderId);
        headers2.put("pay_type", payType);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        if (TextUtils.equals("3", paymonies)) {
            headers2.put("is_yue", "0");
        } else {
            headers2.put("is_yue", (yueRadio.isChecked() ? "1" : "0"));
        }

        headers2.put("coupon_id", mCoupons != null ? mCoupons.getCoupon_id() : "0");
        headers2.put("vercode", vcode);
        headers2.put("paypwd", "");
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        showLoading();
        // For example, a total of 100 with a balance of 30 applied gives yue 30 and other 70, so
        // the request goes to submitByType whatever paymonies says.
        if (yuePayAmount > 0 && otherPayAmount > 0) { // 余额支付和第三方支付混合支付
            submitByType(params2,payType);
        } else  if (TextUtils.equals(paymonies, "1")) { // 支付宝
            submitZfbPay(params2);
        } else if (TextUtils.equals(paymonies, "2")) { // 微信支付
            submitWxPay(params2);
        } else if (TextUtils.equals(paymonies, "0")) {
            submitYuePay(params2);
        } else if (TextUtils.equals(paymonies, "3")) {
            submitYuePay(params2); // 余额支付
        }else {
            hideLoading();
            ToastUtils.show("支付失败，请重新支付");
        }
    }
    /**
     * Mixed balance plus third-party payment on payOrderUrl. Only pay type "2" (reply parsed as
     * WXPay and launched, without the install check) and "1" (reply parsed as YueAndOtherPayBean
     * and its param passed to Alipay) post a request.
     */
    private void submitByType(Map<String, String> params,String Paytype) {
    	if (TextUtils.equals("2", Paytype)) {
    		// wxpay
    		postRequestWithListener(ApiUrls.getInstance().payOrderUrl,
    				params,
    				new JsonResponseHandler(this, WXPay.class) {
    					@Override
    					protected void onSuccess(Serializable data) {
    						handleOrderPay((WXPay) data);
    					}
    					
    					protected void handleOrderPay(WXPay data) {
    						hideLoading();
    						launchWxPay(data);
    					}
    					
    					@Override
    					protected void onSuccess(ArrayList resultList) {
    						
    					}
    					
    					@Override
    					protected void onFailure(String msg) {
    						hideLoading();
    						ToastUtils.show("下单失败，请重新下单");
    					}
    					
    					@Override
    					protected void onMsg(String msgText, String msgCode) {
    						hideLoading();
    						ToastUtils.show(msgText);
    					}
    				},
    				new com.android.volley.Response.ErrorListener() {
    					@Override
    					public void onErrorResponse(VolleyError error) {
    						hideLoading();
    						ToastUtils.show(R.string.net_no);
    					}
    				});
    		
    	} else if (TextUtils.equals("1", Paytype)) {
    		// alipay
    		postRequestWithListener(ApiUrls.getInstance().payOrderUrl,
    				params,
    				new JsonResponseHandler(this, YueAndOtherPayBean.class) {
    					@Override
    					protected void onSuccess(Serializable data) {
    						handleYueOrder((YueAndOtherPayBean) data);
    					}
    					
    					protected void handleYueOrder(YueAndOtherPayBean data) {
    						hideLoading();
    						payByAlipay(data.getParam());
    					}
    					
    					@Override
    					protected void onSuccess(ArrayList resultList) {
    						
    					}
    					
    					@Override
    					protected void onFailure(String msg) {
    						hideLoading();
    						ToastUtils.show("下单失败，请重新下单");
    					}
    					
    					@Override
    					protected void onMsg(String msgText, String msgCode) {
    						hideLoading();
    						ToastUtils.show(msgText);
    					}
    				},
    				new com.android.volley.Response.ErrorListener() {
    					@Override
    					public void onErrorResponse(VolleyError error) {
    						hideLoading();
    						ToastUtils.show(R.string.net_no);
    					}
    				});
    	}
    	
    }
    /**
     * Balance payment: the reply is a plain string, and only the exact text checked in
     * isPaySuccessResult opens the success screen; any other text leaves the user here. Every text
     * reply clears isBalanceInSufficient.
     */
    private void submitYuePay(Map<String, String> params) {
        postRequestWithListener(ApiUrls.getInstance().payOrderUrl,
                params,
                new JsonResponseHandler(this, String.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleYuePayResult((String) data);
                    }

                    protected void handleYuePayResult(String result2) {
                        hideLoading();
                        if (isPaySuccessResult(result2)) {
                            goToPaySuccess();
                        }

                        isBalanceInSufficient = false;
                    }

                    @Override
                    protected void onSuccess(ArrayList resultList) {
                    }

                    @Override
                    protected void onFailure(String msg) {
                        hideLoading();
                        ToastUtils.show("下单失败，请重新下单");
                    }

                    @Override
                    protected void onMsg(String msgText, String msgCode) {
                        hideLoading();
                        ToastUtils.show(msgText);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.show(R.string.net_no);
                    }
                });
    }

    /**
     * Exact, case-sensitive match against the fixed success text returned by the pay endpoint.
     */
    private boolean isPaySuccessResult(String result) {
        boolean isSuccess = false;
        if (result.equals("artseedpayok")) {
            isSuccess = true;
        }

        return isSuccess;
    }

    /**
     * Opens CourseBuySuccessActivity with the order detail, branch, course type, start date,
     * renewal count and source page; this screen is not finished here.
     */
    private void goToPaySuccess() {

        Bundle bundle = new Bundle();
        bundle.putSerializable("classes", classDetail);
        bundle.putSerializable("branch_bean", branch);
        bundle.putString("coursee_type", courseType);
        bundle.putString("order_class_start_date", orderStartDate); // 开课日期
        bundle.putInt("coursee__xufei_buynum", xufeiBuyNum); // 会员续费数量
        bundle.putString("FORM_PAGE",formPage);
        IntentUtils.startActivitySlideRightWithBundle(this, CourseBuySuccessActivity.class, bundle);
    }

    /**
     * WeChat-only payment: the WXPay reply is launched only after checkWxInstalled passes.
     */
    private void submitWxPay(Map<String, String> params) {
        postRequestWithListener(ApiUrls.getInstance().payOrderUrl,
                params,
                new JsonResponseHandler(this, WXPay.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleWxPay((WXPay) data);
                    }

                    protected void handleWxPay(WXPay data) {
                        hideLoading();
                        if (checkWxInstalled()) {
                            launchWxPay(data);
                        } else {
                            ToastUtils.show("没有安装微信或者微信版本过低");
                        }
                    }

                    @Override
                    protected void onSuccess(ArrayList resultList) {
                    }

                    @Override
                    protected void onFailure(String msg) {
                        hideLoading();
                        ToastUtils.show("下单失败，请重新下单");
                    }

                    @Override
                    protected void onMsg(String msgText, String msgCode) {
                        hideLoading();
                        ToastUtils.show(msgText);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.show(R.string.net_no);
                    }
                });
    }

    /**
     * Alipay-only payment: the order string in the ZfbPay reply goes to payByAlipay.
     */
    private void submitZfbPay(Map<String, String> params) {
        postRequestWithListener(ApiUrls.getInstance().payOrderUrl,
                params,
                new JsonResponseHandler(this, ZfbPay.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleZfbPay((ZfbPay) data);
                    }

                    protected void handleZfbPay(ZfbPay data) {
                        hideLoading();
                        payByAlipay(data.getParam());
                    }

                    @Override
                    protected void onSuccess(ArrayList resultList) {
                    }

                    @Override
                    protected void onFailure(String msg) {
                        hideLoading();
                        ToastUtils.show("下单失败，请重新下单");
                    }

                    @Override
                    protected void onMsg(String msgText, String msgCode) {
                        hideLoading();
                        ToastUtils.show(msgText);
                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        hideLoading();
                        ToastUtils.show(R.string.net_no);
                    }
                });
    }

    /**
     * PayTask.pay blocks until the Alipay flow ends, so it runs on its own thread; its result
     * string comes back to payHandler as a CODE_PAY message and is handled on the main thread.
     */
    private void payByAlipay(final String info) {
        Runnable payRunnable = new Runnable() {

            @Override
            public void run() {
                // 构造PayTask 对象
                PayTask alipay = new PayTask(PaymentClassActivity.this);
                // 调用支付接口，获取支付结果
                String result = alipay.pay(info, false);
                Message msg = new Message();
                msg.what = CODE_PAY;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        if (payThread != null) {
            payThread.interrupt();
            payThread = null;
        }
        payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies the server-signed prepay fields into the reused PayReq, with the timestamp converted
     * to a string. It records pay type 0 on WXPayEntryActivity, sends the request through the
     * application and marks payPending so that a return without payment can be detected. The
     * loading view shown here is hidden in onRestart.
     */
    private void launchWxPay(WXPay data) {
        payReq.appId = "YOUR_WX_APP_ID";
        payReq.partnerId = data.getPartnerid();
        payReq.prepayId = data.getPrepayid();
        payReq.packageValue = data.getPackageValue();
        payReq.nonceStr = data.getNoncestr();
        payReq.timeStamp = String.valueOf(data.getTimestamp());
        payReq.sign = data.getSign();

        WXPayEntryActivity.setPayType(0);

        YZApplication.getInstance().sendWxPayRequest(payReq);
        payPending = true;
        showLoading();
    }

    /**
     * Both checks must pass, and each failure shows its own toast; WeChat must support the API at
     * all and also meet the level tested in isWxFriendCircleSupported.
     */
    public boolean checkWxInstalled() {
        boolean bool = true;
        if (!wxApi.isWXAppSupportAPI()) {
            ToastUtils.show("没有安装微信或者微信版本过低");
            bool = false;
        } else if (!this.isWxFriendCircleSupported()) {
            ToastUtils.show("该微信版本不支持朋友圈!");
            bool = false;
        }
        return bool;
    }

    /**
     * Compares the API level reported by the installed WeChat with a fixed minimum.
     */
    @SuppressWarnings("deprecation")
    public boolean isWxFriendCircleSupported() {
        return wxApi.getWXAppSupportAPI() >= 0x21020001;
    }

    /**
     * Static, so other classes can report a WeChat success; the receiver registered in onCreate
     * answers it with goToPaySuccess. It depends on localBroadcastManager having been set by
     * onCreate.
     */
    public static void sendPaySuccessBroadcast() {
        // 发送广播
        Intent intent = new Intent("com.gardano.yzw.wxpaysuccess");
        intent.putExtra("classes", classDetail);
        localBroadcastManager.sendBroadcast(intent);
    }

    /**
     * First step of the load chain. A list reply rebuilds the pay-type buttons and, if the network
     * is up, goes on to loadOrderDetail. A single-object reply is ignored. Message code "536"
     * sends the user to the order list and closes this screen.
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

        postRequestWithListener(ApiUrls.getInstance().getPayTypeUrl,
                params2,
                new JsonResponseHandler(this, PayTypeBean.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handlePayType((PayTypeBean) data);
                    }

                    protected void handlePayType(PayTypeBean data) {
                    }

                    @Override
                    protected void onSuccess(ArrayList resultList) {
                        // Removing the old buttons first keeps repeated onStart reloads from
                        // duplicating the pay types.
                        payTypeGroup.removeAllViews();

                        if (resultList != null) {
                            addPayTypes(resultList);
                        } else {
                            ToastUtils.showDebug("没有其他的支付方式");
                        }

                        if (YZApplication.getInstance().isNetworkAvailable(PaymentClassActivity.this)) {
                            loadOrderDetail();
                        } else {
                            ToastUtils.show(R.string.net_error_no_net);
                            showNetErrorRetry();
                        }
                    }

                    @Override
                    protected void onMsg(String msgText, String msgCode) {
                        ToastUtils.show(msgText);
                        if (TextUtils.equals(msgCode, "536")) {
                            IntentUtils.startActivitySlideRightClearTop(PaymentClassActivity.this, MyOrderActivity.class, true);
                            finish();
                        }
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show(R.string.net_no);
                        showNetErrorRetry();
                    }
                }, new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.show(R.string.net_no);
                        showNetErrorRetry();
                    }
                });
    }

    /**
     * Second step of the load chain: fetches the amount, balance, coupons and status of orderId,
     * then passes them to bindOrderDetail. Message code "536" closes the screen. Other messages
     * show an error with a reload button that restarts the chain from loadPayTypes.
     */
    protected void loadOrderDetail() {
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("order_id", orderId);
        headers2.put("vcode", CommonUtils.getVersionName(this));

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        postRequestWithListener(ApiUrls.getInstance().getPayMoneyUrl,
                params2,
                new JsonResponseHandler(this, ClassDetailForPaymentBean.class) {
                    @Override
                    protected void onSuccess(Serializable data) {
                        handleClassDetail((ClassDetailForPaymentBean) data);
                    }

                    protected void handleClassDetail(ClassDetailForPaymentBean data) {
                        hideLoading();
                        if (data != null) {
                        	showContent();
                            bindOrderDetail(data);
                        } else {
                            showNetErrorRetry();
                        }
                    }

                    @Override
                    protected void onSuccess(ArrayList resultList) {
                    }

                    @Override
                    protected void onFailure(String msg) {
                        ToastUtils.show(R.string.net_no);
                        hideLoading();
                        showNetErrorRetry();
                    }

                    @Override
                    protected void onMsg(String msgText, String msgCode) {
                        ToastUtils.show(msgText);
                        hideLoading();
                        if (TextUtils.equals(msgCode, "536")) {
                            finish();
                        } else {
                            showErrorWithButtonsAndIds(msgText,msgText, "重新加载", titleBarIds, new ViewClickListener() {
                                @Override
                                public void onRetryClick(View view) {
                                    if (YZApplication.getInstance().isNetworkAvailable(PaymentClassActivity.this)) {
                                        loadPayTypes();
                                    } else {
                                        ToastUtils.show(R.string.net_error_no_net);
                                    }
                                }
                            });
                        }

                    }
                },
                new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        ToastUtils.show(R.string.net_no);
                        hideLoading();
                        showNetErrorRetry();
                    }
                });
    }

    /**
     * Applies a freshly loaded order: it checks the status, restarts the expiry timer, fills the
     * labels and coupon row, then computes the first balance and third-party split.
     */
    protected void bindOrderDetail(ClassDetailForPaymentBean data) {
        classDetail = data;
        // Status "1" means already paid and "0" means still unpaid; any other status is treated as
        // expired and closes the screen.
        if (TextUtils.equals(classDetail.getStatus(), "1")) {
            ToastUtils.show("订单已支付");
            finish();
        } else if (TextUtils.equals(classDetail.getStatus(), "0")) {
            // Getting here with the order still unpaid after WeChat was launched means that
            // payment did not go through, so the flag is consumed and the cancel toast is shown.
            if (payPending) {
                payPending = false;
                try {
                    Thread.sleep(300l);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                ToastUtils.show("您已经取消了支付");
            }
        } else {
            ToastUtils.show("订单已失效");
            finish();
        }

        // over_time is the number of seconds left; 0 hides the timer. Otherwise any running timer
        // is replaced, so each reload counts down from the server value: 900 gives 900000 ms,
        // ticking every 1000 ms.
        if (data.getOver_time() == 0) {
            rightTimerView.setVisibility(View.GONE);
        } else {
            rightTimerView.setVisibility(View.VISIBLE);

            if (orderTimer == null) {
                orderTimer = new OrderCountdownTimer(data.getOver_time() * 1000, 1 * 1000);
                orderTimer.start();
            } else {
                orderTimer.cancel();

                orderTimer = null;

                orderTimer = new OrderCountdownTimer(data.getOver_time() * 1000, 1 * 1000);
                orderTimer.start();
            }
        }

        if (TextUtils.isEmpty(classDetail.getUse_ticket())){
            useTicketView.setVisibility(View.GONE);
        } else {
            useTicketView.setVisibility(View.VISIBLE);
            useTicketView.setText(classDetail.getUse_ticket());
        }

        // Course types "1", "1001" and "3" prefix the student names with a label and hide the line
        // when there are none; other types show the names without the label. The formPage checks
        // below then hide the student line for those two source pages.
        if (TextUtils.equals(courseType, "1")) {
            courseNameView.setText(data.getCourse_name());

            studentNameView.setText("学员姓名："  + data.getStudents());
            if (TextUtils.isEmpty(data.getStudents())) {
                studentNameView.setVisibility(View.GONE);
            }
            totalMoneyView.setText("合计金额：￥" + data.getAmount() + "元");
        } else if (TextUtils.equals(courseType, "1001")) {
            courseNameView.setText(data.getCourse_name());

            if (TextUtils.isEmpty(data.getStudents())) {
                studentNameView.setVisibility(View.GONE);
            }
            studentNameView.setText("学员姓名："  + data.getStudents());
            totalMoneyView.setText("合计金额：￥" + data.getAmount() + "元");
        } else if (TextUtils.equals(courseType, "3")) {
            courseNameView.setText(data.getCourse_name());

            if (TextUtils.isEmpty(data.getStudents())) {
                studentNameView.setVisibility(View.GONE);
            }
            studentNameView.setText("学员姓名："  + data.getStudents());
            totalMoneyView.setText("合计金额：￥" + data.getAmount() + "元");
        } else {
            courseNameView.setText(data.getCourse_name());
            studentNameView.setText(data.getStudents());
            totalMoneyView.setText("合计金额：￥" + data.getAmount() + "元");
        }
        if((formPage!=null)&&(formPage.equals("FORM_PAGE"))){
        	
        	courseNameView.setText(data.getCourse_name());
            studentNameView.setVisibility(View.GONE);
            totalMoneyView.setText("合计金额：￥" + data.getAmount() + "元");
          
        }
        if((formPage!=null)&&(formPage.equals("3"))){
		    courseNameView.setText(data.getCourse_name());
		    studentNameView.setVisibility(View.GONE);
		    totalMoneyView.setText("合计金额：￥" + data.getAmount() + "元");
        }
        // A coupon picked before a reload is kept and its value applied again; otherwise the row
        // shows how many coupons are available.
        mCouponsNum = Integer.parseInt(data.getCoupons());
        if (mCouponsNum == 0) { // 没有可用优惠券
            couponNumView.setVisibility(View.GONE);
            couponMoneyView.setText("无可用优惠券");
        } else {
            if (mCoupons != null) {
                mCouponsMoney = Float.valueOf(mCoupons.getCoupon_money()) / 100;

                // The discount shown is capped at the order total, so a 15 yuan coupon on a 10
                // yuan order reads as a 10 yuan discount.
                if (totalMoney - mCouponsMoney < 0) {
                    couponMoneyView.setText("抵扣" + totalMoney + "元");
                } else {
                    couponMoneyView.setText("抵扣" + mCouponsMoney + "元");
                }
                ToastUtils.showDebug("mTotalMoney=" + totalMoney + ", mCouponsMoneys="
                        + mCouponsMoney);
            } else {
                couponNumView.setVisibility(View.VISIBLE);
                couponNumView.setText(mCouponsNum + "张");
                couponMoneyView.setText("未选择");
            }
        }

        // Starting split: with no balance everything goes to third-party payment. If the balance
        // covers the total, everything comes from balance and the third-party buttons are
        // disabled. Otherwise the balance is used up and the rest goes to third-party payment; for
        // example, a total of 100 with a 20 yuan coupon and a balance of 30 gives 30 from balance
        // and 50 from third-party.
        yueView.setText("￥" + data.getYue());
        muserfullyue = Float.parseFloat(data.getYue());
        totalMoney = Float.parseFloat(data.getAmount());
        payableMoney = totalMoney - mCouponsMoney;
        // 支付余额和第三方支付混合
        if (muserfullyue == 0) { // 全额第三方支付
            yuePayAmount = 0;
            otherPayAmount = payableMoney < 0 ? totalMoney : payableMoney;

            yueRadio.setChecked(false);
            isYueFullPayFocus = false;
            yueLayout.setAlpha(0.6f);

        } else {
            yueLayout.setAlpha(1.0f);

            isYueFullPayFocus = true;
            yueRadio.setChecked(true);

            if (muserfullyue - totalMoney >= 0) { // 用余额支付
                yuePayAmount = payableMoney < 0 ? 0f : payableMoney;
                otherPayAmount = 0;

                payTypeGroup.setEnabled(false);
                payTypeGroup.setAlpha(0.6f);
                for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
                    RadioButton radio = (RadioButton) payTypeGroup.getChildAt(i);
                    radio.setChecked(false);
                    radio.setEnabled(false);
                }

            } else { // 用余额支付不足
                yuePayAmount = muserfullyue - mCouponsMoney < 0 ? 0f : muserfullyue;
                otherPayAmount = payableMoney - muserfullyue < 0 ? 0f : payableMoney - muserfullyue;

                payTypeGroup.setEnabled(true);
            }

        }

        otherPayMoneyView.setText("￥" + moneyFormat.format(otherPayAmount));
        yueRadio.setText("￥" + moneyFormat.format(yuePayAmount));
        // updatePayAmounts recomputes the split from isYueFullPayFocus as set above and overwrites
        // the texts just written; the payable text then shows its third-party amount.
        updatePayAmounts(totalMoney - mCouponsMoney);
        payMoneyView.setText("￥" + moneyFormat.format(otherPayAmount));

        // A free order disables the balance row and the pay-type group.
        if (TextUtils.equals("0", classDetail.getAmount()) ) {
            yueLayout.setEnabled(false);
            yueLayout.setAlpha(0.6f);
            yueRadio.setEnabled(false);
            yueRadio.setChecked(false);
            payTypeGroup.setEnabled(false);
            }
    }

    /**
     * Adds one radio button per pay type, in list order.
     */
    protected void addPayTypes(ArrayList<PayTypeBean> payTypeList) {
        for (int i = 0; i < payTypeList.size(); i++) {
            addPayTypeButton(payTypeList.get(i));
        }
    }

    protected void addPayTypeButton(PayTypeBean data) {
        RadioButton btn = new RadioButton(PaymentClassActivity.this);
        btn.setButtonDrawable(this.getResources().getDrawable(
                android.R.color.transparent));
        btn.setPadding(0, gaopSmall, 0, gaopSmall);
        btn.setText(data.getName());
        btn.setTextColor(Color.parseColor("#333333"));
        btn.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // The tag holds the pay type that the submit click reads back; only types "1" and "2" get
        // icons, and any other type is shown as text only.
        btn.setTag(data.getType());
        btn.setCompoundDrawablePadding(gaopSmall);

        if (TextUtils.equals("1", data.getType())) {
            btn.setCompoundDrawables(loadDrawable(R.drawable.ic_icon_alipay),
                    null, loadDrawable(R.drawable.ic_checkbox_zhifu), null);
        } else if (TextUtils.equals("2", data.getType())) {
            btn.setCompoundDrawables(loadDrawable(R.drawable.ic_icon_wx), null,
                    loadDrawable(R.drawable.ic_checkbox_zhifu), null);
        }
        payTypeGroup.addView(
                btn,
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT);
        // Runs after every addition, so once all buttons are added the first one is the default
        // choice.
        payTypeGroup.getChildAt(0).setSelected(true);
        ((RadioButton) payTypeGroup.getChildAt(0)).setChecked(true);
    }

    /**
     * setCompoundDrawables draws nothing unless bounds are already set, hence the bounded
     * drawable; the field only keeps the latest one.
     */
    @TargetApi(21)
    private Drawable loadDrawable(int resId) {
        if (loadedDrawable != null) {
            loadedDrawable = null;
        }
        loadedDrawable = DrawableUtils.getBoundedDrawable(this, resId);
        return loadedDrawable;
    }

    /**
     * Total minus coupon value; it can be negative when the coupon is worth more than the order.
     */
    private float payableMoney; // 当前需要支要的金额

    /**
     * Splits the amount due after the coupon between balance and third-party payment and updates
     * the radio states and amount texts to match. A negative amount is clamped to 0 and flags
     * isBalanceInSufficient. When the balance covers the amount, isYueFullPayFocus chooses
     * all-balance (third-party buttons disabled) or all third-party. When it does not, the choice
     * is between balance plus the remainder and all third-party.
     */
    public void updatePayAmounts(float balance) {
        if (balance < 0) {
            isBalanceInSufficient = true;
            balance = 0;
        } else {
            isBalanceInSufficient = false;
        }

        // For example, 80 due with a balance of 100: with focus on, 80 comes from balance and 0
        // from third-party; with focus off, all 80 goes to third-party.
        if (muserfullyue >= balance) { // 余额够
            if (isYueFullPayFocus) { // 全额余额支付
                otherPayAmount = 0;
                yuePayAmount = balance;

                yueRadio.setChecked(true);
                yueRadio.setText("￥" + moneyFormat.format(balance));

                yueLayout.setAlpha(1.0f);
                otherPayMoneyView.setText("￥0.00");
                payMoneyView.setText("￥0.00");

                for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
                    RadioButton radio = (RadioButton) payTypeGroup.getChildAt(i);
                    radio.setChecked(false);
                    radio.setEnabled(false);
                }

                payTypeGroup.setAlpha(0.6f);
                payTypeGroup.setEnabled(false);
            } else { // 第三方全额支付
                otherPayAmount = balance;
                yuePayAmount = 0;

                yueRadio.setChecked(false);
                yueRadio.setText("￥0.00");
                otherPayMoneyView.setText("￥" + moneyFormat.format(balance));

                payMoneyView.setText("￥" + moneyFormat.format(balance));
                yueLayout.setAlpha(0.6f);
                payTypeGroup.setAlpha(1.0f);
                payTypeGroup.setEnabled(true);

                // Here too only the last child stays checked, and the call after the loop moves
                // the check to the first pay type.
                for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
                    RadioButton radio = (RadioButton) payTypeGroup.getChildAt(i);
                    radio.setChecked(true);
                    radio.setEnabled(true);
                }

                if (payTypeGroup.getChildCount() > 0) {
                    ((RadioButton) payTypeGroup.getChildAt(0)).setChecked(true);
                }
            }
        } else { // 不够第三方凑
            // Subtracting as decimal strings avoids float subtraction error, so 80.1 minus 30.05
            // gives exactly 50.05 before it becomes a float again.
            float fother = new BigDecimal(Float.toString(balance)).subtract(
                    new BigDecimal(Float.toString(muserfullyue)))
                    .floatValue();
            Logger.debug("fblance=" + balance + ", muserfullyue="
                    + muserfullyue + " ,ffother=" + fother);
            if (isYueFullPayFocus) { // 第三方混合支付
                yueRadio.setText("￥" + moneyFormat.format(muserfullyue));
                yueRadio.setChecked(true);
                otherPayMoneyView.setText("￥" + moneyFormat.format(fother));

                payMoneyView.setText("￥" + moneyFormat.format(fother));
                yueLayout.setAlpha(1.0f);

                yuePayAmount = muserfullyue;
                otherPayAmount = fother;
            } else { // 全额第三方支付
                yueRadio.setText("￥0.00");
                yueRadio.setChecked(false);
                otherPayMoneyView.setText("￥" + moneyFormat.format(balance));

                payMoneyView.setText("￥" + moneyFormat.format(balance));
                yueLayout.setAlpha(0.6f);

                yuePayAmount = 0f;
                otherPayAmount = balance;
            }

            payTypeGroup.setAlpha(1.0f);
            payTypeGroup.setEnabled(true);

            // Checking every child leaves only the last one checked in a RadioGroup. The call
            // after the loop then settles on the first pay type. It is skipped when there is no
            // pay-type button, because getChildAt(0) returns null on an empty group.
            for (int i = 0; i < payTypeGroup.getChildCount(); i++) {
                RadioButton radio = (RadioButton) payTypeGroup.getChildAt(i);
                radio.setChecked(true);
                radio.setEnabled(true);
            }
            if (payTypeGroup.getChildCount() > 0) {
                ((RadioButton) payTypeGroup.getChildAt(0)).setChecked(true);
            }
        }
    }
    /**
     * Only request 999 (the coupon picker) is handled. RESULT_OK with a coupon applies a value of
     * coupon_money divided by 100, and its label is capped at the total. RESULT_OK without a
     * coupon recomputes from the full total. Code 998 clears the selection. payableMoney is
     * refreshed at the end so the balance toggle uses the new amount.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 999) {// 已选优惠券
            if (resultCode == RESULT_OK) {
                mCoupons = (Coupons) data.getSerializableExtra("coupons_data");

                if (mCoupons != null) {
                    mCouponsMoney = (Float.valueOf(mCoupons.getCoupon_money()) / 100);
                    if (totalMoney - mCouponsMoney < 0) {
                        couponMoneyView.setText("抵扣" + totalMoney + "元");
                    } else {
                        couponMoneyView.setText("抵扣" + mCouponsMoney + "元");
                    }

                    updatePayAmounts(totalMoney - mCouponsMoney);
                    ToastUtils.showDebug("mTotalMoney=" + totalMoney + ", mCouponsMoneys="
                            + mCouponsMoney);
                } else { // 无可用优惠券
                    ToastUtils.show("此订单无可用优惠券");
                    couponMoneyView.setText("未选择");

                    updatePayAmounts(totalMoney);
                }
            } else if (resultCode == 998) {
                // 未选择
                mCoupons = null;
                couponMoneyView.setText("未选择");
                mCouponsMoney = 0f;
                updatePayAmounts(totalMoney - mCouponsMoney);
            }

            payableMoney = totalMoney - mCouponsMoney;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The error view's retry restarts the whole load chain from loadPayTypes, provided the network
     * is up.
     */
    private void showNetErrorRetry() {
        showError(
        		new ViewClickListener() {
                    @Override
                    public void onRetryClick(View view) {
                        if (YZApplication.getInstance().isNetworkAvailable(PaymentClassActivity.this)) {
                            loadPayTypes();
                        } else {
                            ToastUtils.show(R.string.net_error_no_net);
                        }
                    }
                }
        );
    }

    /**
     * Shown when the countdown ends; its only button closes the screen. It is kept in a field so
     * that onStart skips reloading while it is showing and onDestroy can dismiss it.
     */
    private void showExpiredDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("此订单已过期");
        builder.setPositiveButton("我知道了",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        expiredDialog = builder.create();
        expiredDialog.setCancelable(false);
        expiredDialog.setCanceledOnTouchOutside(false);
        expiredDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_SEARCH:
                        return true;
                }

                return false;
            }
        });

        expiredDialog.show();
    }

    /*
     * 倒计时
     */
    class OrderCountdownTimer extends CountDownTimer {
        // 参数，long millisInFuture : 总共倒计时时间 long countDownInterval : 间隔多少时间
        public OrderCountdownTimer(long millisInFuture, long countDownInterval) {
            // The total length and the tick interval are in milliseconds; bindOrderDetail passes
            // the server's seconds times 1000 and one tick per second.
            super(millisInFuture, countDownInterval);
        }

        /**
         * Reaching zero shows "00:00" and the expiry dialog, which closes the screen when the user
         * confirms.
         */
        @Override
        public void onFinish() {
            rightTimerView.setText("00:00");
            showExpiredDialog();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            rightTimerView.setClickable(false);
            // The cast applies before the division, giving whole seconds left: 65000 ms becomes 65
            // seconds, which is then formatted for the title bar.
            int seconds = (int) millisUntilFinished / 1000;
            rightTimerView.setText(CommonUtils.formatDuration(seconds));
        }
    }

    /**
     * Cancels the timer so onFinish cannot open a dialog after the screen is gone, dismisses the
     * expiry dialog, unregisters the WeChat receiver and asks RequestManager to cancel the
     * requests made to the three endpoints used here.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (orderTimer != null) {
            orderTimer.cancel();
            orderTimer = null;
        }

        if (expiredDialog != null) {
            if (expiredDialog.isShowing()) {
                expiredDialog.dismiss();
            }
            expiredDialog = null;
        }

        localBroadcastManager.unregisterReceiver(payResultReceiver);

        RequestManager.cancelAll(ApiUrls.getInstance().getPayTypeUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().getPayMoneyUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().payOrderUrl);
    }

}
