/*
 * Shows a list of recharge amounts, lets the user pick one plus a payment method, and starts an
 * Alipay or WeChat payment for it. onResume calls loadRechargeAccounts, whose list callback fills
 * the adapter and calls loadPayTypes; binding the selected row calls showAccount, which fills the
 * amount fields and, when a coupon code is set, checks it through loadQrAccount. The submit button
 * opens an agreement dialog, then startPay posts the order and handleZfbPay or handleWxPay hands
 * the reply to the payment SDK. Alipay results come back through the handler; WeChat results come
 * back through the local broadcast or the paying flag checked in onResume. The static coupon and
 * account fields are shared with other classes through static setters, and every request rebuilds
 * the inherited headers and params maps.
 */
package com.gardano.yzw.ui.fragment.usercenter;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.DialogClickListener;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.model.PayTypeBean;
import com.gardano.yzw.model.QrAccount;
import com.gardano.yzw.model.RechargeAccount;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.scancode.CaptureActivity;
import com.gardano.yzw.ui.activity.dances.PayResult;
import com.gardano.yzw.ui.activity.usercenter.RechargeSuccessActivity;
import com.gardano.yzw.wxapi.WXPayEntryActivity;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class RechargeFragment extends BaseLoadingFragment {
    /**
     * Set true once a WeChat request is sent; if it is still true when the fragment resumes,
     * onResume treats the payment as cancelled. Being static, setPaying lets other classes clear
     * it first.
     */
    private static boolean paying = false;
    /**
     * Application context, taken from the application singleton when the class loads.
     */
    private static Context appContext = YZApplication.getInstance().getApplicationContext();
    /**
     * One PayReq per fragment, refilled by startWeixinPay for each WeChat payment.
     */
    private PayReq payReq; // 微信支付
    private View rootView;
    /**
     * Coupon details for the scanned code, set by setQrAccount or handleQrAccount; its deductions
     * value is in hundredths and is divided by 100 for display.
     */
    public static QrAccount qrAccount = null;
    /**
     * Static so the static sendPaySuccessBroadcast can reach it; it is assigned in onCreate, so it
     * is null until a fragment has been created.
     */
    private static LocalBroadcastManager localBroadcastManager;
    private BroadcastReceiver payResultReceiver;
    private RelativeLayout otherPayLayout; //其它支付
    private XRecyclerView recyclerView;
    private RadioGroup rechargeRadioGroup;
    private TextView payRmbText;
    private TextView giveRmbText;
    private TextView codeRmbText;
    private TextView realRmbText;
    private TextView codeText;
    private ProgressLayout progressLayout;
    private RechargeAdapter adapter;
    private List<RechargeAccount> rechargeAccounts = new ArrayList<RechargeAccount>();
    /**
     * Cleared by startAlipay and startWeixinPay when a payment is launched.
     */
    private boolean resumable = true; // 发起支付后为false
    private RadioButton weixinRadio;
    private RadioButton alipayRadio;
    private LinearLayout bottomLayout = null; //实付金额
    private TextView submitButton = null; //提交
    /**
     * The currently chosen recharge option. showAccount sets it, while a refresh or an empty list
     * clears it. startPay, loadQrAccount, the code-scan click and both success paths read it.
     */
    private static RechargeAccount rechargeAccount = null;
    private View selectedView = null;
    private boolean accountSelected = false;
    /**
     * Coupon code from the scanner. When it is non-empty, showAccount re-checks it for each newly
     * selected row, and startPay sends it with the order.
     */
    public static String codeStr = ""; //二维码中的优惠券码

    /**
     * Position last passed to showAccount. It survives reloads, so loadRechargeAccounts reselects
     * the same row, and showAccount compares against it to detect a changed selection.
     */
    private int selectedIndex = 0;
    /**
     * Tag list handed to the base class progress and error layout helpers.
     */
    private List<Integer> loadingTags = new ArrayList<Integer>();
    /**
     * Static entry point for outside code that already holds coupon details; onResume displays
     * them the next time the fragment resumes.
     */
    public  static void setQrAccount(QrAccount qrAccounts) {
        qrAccount = qrAccounts;
    }

    public static void setCodeStr(String codeStr) {
        RechargeFragment.codeStr = codeStr;
    }

    /**
     * Only builds views; data loading is left to onResume, so it runs again each time the fragment
     * comes back.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_recharge, container, false);
        initView(rootView);
        return rootView;
    }

    /**
     * Asks the server which payment methods are available and shows only those radios. It runs
     * after every successful account-list load, so it always follows loadRechargeAccounts.
     */
    private void loadPayTypes() {
        // headers and params are maps shared by every request in this fragment; clearing them
        // first keeps keys from the previous request out of this one.
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("os_type", "2");
        headers.put("local_version", CommonUtils.getVersionName(getActivity()));
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();
        // param and sign are both derived from headers, so every header must be in place before
        // these two lines.
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        postRequestWithListener(ApiUrls.getInstance().getPayTypeUrl, params, new JsonResponseHandler(getActivity(), PayTypeBean.class) {
            @Override
            protected void onSuccess(Serializable data) {
                PayTypeBean payType = (PayTypeBean) data;
                handlePayType(payType);
            }

            @Override
            protected void onSuccess(ArrayList datas) {
                if (datas != null) {
                    otherPayLayout.setVisibility(View.VISIBLE);
                    rechargeRadioGroup.setVisibility(View.VISIBLE);
                    if (datas.size() == 1) {
                        PayTypeBean payType = (PayTypeBean) datas.get(0);
                        if (TextUtils.equals(payType.getType(), "1")) {
                            weixinRadio.setVisibility(View.GONE);
                            alipayRadio.setVisibility(View.VISIBLE);
                            alipayRadio.setEnabled(true);
                            alipayRadio.setChecked(true);
                            // Explicit icon refresh, because setChecked fires no change callback
                            // when the button was already checked, as Alipay is from initView.
                            updateRadioIcon(1, alipayRadio, true);
                        } else if (TextUtils.equals(payType.getType(), "2")) {
                            weixinRadio.setVisibility(View.VISIBLE);
                            alipayRadio.setVisibility(View.GONE);
                            weixinRadio.setEnabled(true);
                            weixinRadio.setChecked(true);
                            updateRadioIcon(2, weixinRadio, true);
                        }
                    } else if (datas.size() > 1) {
                        alipayRadio.setVisibility(View.VISIBLE);
                        weixinRadio.setVisibility(View.VISIBLE);
                        alipayRadio.setEnabled(true);
                        weixinRadio.setEnabled(true);
                        alipayRadio.setChecked(true);
                    }
                } else {
                    weixinRadio.setVisibility(View.GONE);
                    alipayRadio.setVisibility(View.GONE);
                    otherPayLayout.setVisibility(View.GONE);
                    rechargeRadioGroup.setVisibility(View.GONE);
                }
            }

            @Override
            protected void onMsg(String msgCode, String info) {
                otherPayLayout.setVisibility(View.VISIBLE);
                rechargeRadioGroup.setVisibility(View.VISIBLE);
                alipayRadio.setVisibility(View.VISIBLE);
                weixinRadio.setVisibility(View.VISIBLE);
            }

            @Override
            protected void onFailure(String info) {
                otherPayLayout.setVisibility(View.VISIBLE);
                rechargeRadioGroup.setVisibility(View.VISIBLE);
                alipayRadio.setVisibility(View.VISIBLE);
                weixinRadio.setVisibility(View.VISIBLE);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                otherPayLayout.setVisibility(View.VISIBLE);
                rechargeRadioGroup.setVisibility(View.VISIBLE);
                alipayRadio.setVisibility(View.VISIBLE);
                weixinRadio.setVisibility(View.VISIBLE);
            }
        });
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Logger.log("");
        payReq = new PayReq();
        // Fills the static manager used by sendPaySuccessBroadcast; the filter's action must match
        // the action that method broadcasts, or the receiver never fires.
        localBroadcastManager = LocalBroadcastManager.getInstance(getActivity());
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("");
        payResultReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent.getAction().equals("")) {
                    Intent intentRS = new Intent(getActivity(), RechargeSuccessActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("recharge_account", rechargeAccount);
                    intentRS.putExtras(bundle);
                    startActivity(intentRS);
                }
            }
        };
        localBroadcastManager.registerReceiver(payResultReceiver, intentFilter);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void updateRadioIcon(int payType, CompoundButton buttonView, boolean isChecked) {
        Drawable checkState = null;
        Drawable iconDrawable = null;
        if (isChecked) {
            // The getDrawable overload that takes a theme exists from Lollipop onward; older
            // devices use the one-argument form.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkState = getResources().getDrawable(R.drawable.ic_rb_checked_orange, null);
            } else {
                checkState = getResources().getDrawable(R.drawable.ic_rb_checked_orange);
            }
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                checkState = getResources().getDrawable(R.drawable.ic_rb_unchecked_blue, null);
            } else {
                checkState = getResources().getDrawable(R.drawable.ic_rb_unchecked_blue);
            }
        }
        if (payType == 1) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconDrawable = getResources().getDrawable(R.drawable.ic_icon_alipay, null);
            } else {
                iconDrawable = getResources().getDrawable(R.drawable.ic_icon_alipay);
            }
        } else if (payType == 2) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                iconDrawable = getResources().getDrawable(R.drawable.ic_icon_wx, null);
            } else {
                iconDrawable = getResources().getDrawable(R.drawable.ic_icon_wx);
            }
        }
        // setCompoundDrawables draws nothing unless bounds are set, so each drawable is sized to
        // its minimum width and height.
        checkState.setBounds(0, 0, checkState.getMinimumWidth(), checkState.getMinimumHeight());
        iconDrawable.setBounds(0, 0, iconDrawable.getMinimumWidth(), iconDrawable.getMinimumHeight());
        buttonView.setCompoundDrawables(iconDrawable, null, checkState, null);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    @Override
    protected void initView(View view) {
        progressLayout = (ProgressLayout) view.findViewById(R.id.fmcs_progress);
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.recharge_footer_view, null);
        otherPayLayout = (RelativeLayout) headerView.findViewById(R.id.ar_layout_otherpayline);
        rechargeRadioGroup = (RadioGroup) headerView.findViewById(R.id.recharge_rg);
        payRmbText = (TextView) headerView.findViewById(R.id.tv_pay_rmb);
        giveRmbText = (TextView) headerView.findViewById(R.id.tv_give_rmb);
        realRmbText = (TextView) headerView.findViewById(R.id.tv_real_rmb);
        codeRmbText = (TextView) headerView.findViewById(R.id.tv_code_rmb);
        codeText = (TextView) headerView.findViewById(R.id.tv_c_code);
        // Scanning needs a selected account, because the account's id is passed to the scanner as
        // the QR_CODE extra; until one exists, a wait toast is shown.
        codeText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (rechargeAccount == null) {
                    ToastUtils.showToast("正在加载请稍后...");
                    return;
                }
                Intent intent = new Intent();
                intent.putExtra("QR_CODE", rechargeAccount.getRe_id());
                intent.setClass(getActivity(), CaptureActivity.class);
                startActivity(intent);
            }
        });
        alipayRadio = (RadioButton) headerView.findViewById(R.id.recharge_rg_zfb);
        alipayRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRadioIcon(1, buttonView, isChecked);
            }
        });
        weixinRadio = (RadioButton) headerView.findViewById(R.id.recharge_rg_weixin);
        weixinRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                updateRadioIcon(2, buttonView, isChecked);
            }
        });
        // Both methods start enabled with Alipay checked; loadPayTypes later narrows them from the
        // server reply.
        weixinRadio.setEnabled(true);
        alipayRadio.setEnabled(true);
        alipayRadio.setChecked(true);

        bottomLayout = (LinearLayout) headerView.findViewById(R.id.recharge_ll_bottom);
        submitButton = (TextView) headerView.findViewById(R.id.recharge_tv_submit);
        // Logs an analytics event, then shows the recharge agreement dialog with the configured
        // protocol text. On the dialog click, the checked radio becomes a pay-type value for
        // startPay, which sends a request only for "1" or "2".
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                com.umeng.analytics.MobclickAgent.onEvent(getActivity(), "recharge_button_click");
                ToastUtils.showMessage("");
                DialogUtils.showDialog(4, getActivity(), R.string.str_attention_recharge_title, YZApplication.getInstance().getProtocolVersionConfig().cz_protocol, new DialogClickListener() {
                    @Override
                    public void onDialogClick(DialogInterface dialog, int which) {
                        String payType = "";
                        if (alipayRadio.isChecked()) {
                            payType = "";
                        } else if (weixinRadio.isChecked()) {
                            payType = "";
                        }
                        startPay(payType);
                    }
                });
            }
        });

        // The list holds the recharge options. Pull-to-refresh reloads them with action 1.
        recyclerView = (XRecyclerView) view.findViewById(R.id.xrecycler_view);
        recyclerView.addHeaderView(headerView);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setLoadingMoreEnabled(true);
        adapter = new RechargeAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                payRmbText.setText("");
                giveRmbText.setText("");
                codeRmbText.setText("");
                realRmbText.setText("");
                rechargeAccount = null;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    submitButton.setBackground(getResources().getDrawable(R.drawable.ic_bg_rt_bluedark, null));
                } else {
                    submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_rt_bluedark));
                }
                submitButton.setEnabled(false);
                submitButton.setClickable(false);
                loadRechargeAccounts(1);
            }

            @Override
            public void onLoadMore() {

            }
        });
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void showAccount(RechargeAccount account, int position) {
        rechargeAccount = account;
        if (qrAccount != null) {
            rechargeAccount.setsQrRmd(qrAccount.getDeductions());
        }
        // Unlike the ".00" pattern used elsewhere, "0.00" keeps the leading zero: 0.5 becomes
        // "0.50" here but ".50" there.
        DecimalFormat decimalFormat = new DecimalFormat("0.00"); //构造方法的字符格式这里如果小数不足2位,会以0补足.
        payRmbText.setText(decimalFormat.format(Float.valueOf(account.getMoney()) / 100) + "");
        // The real-pay field shows the full money value; the coupon deduction is not subtracted
        // from it here.
        realRmbText.setText(decimalFormat.format(Float.valueOf(account.getMoney()) / 100) + "");
        giveRmbText.setText(decimalFormat.format(Float.valueOf(account.getRebate()) / 100) + "");
        if (codeStr != "") {
            // The coupon is re-checked only when the selection moves. Example: selectedIndex is 0
            // and the user taps row 2, so selectPosition(2) rebinds, this finds 2≠0, clears the
            // code fields, stores 2 and calls loadQrAccount. A later rebind of row 2 only
            // redisplays the deduction.
            if(position != selectedIndex) {
                codeRmbText.setText("");
                codeText.setText("");
                selectedIndex = position;
                // loadQrAccount reads rechargeAccount, which must already hold this account, so
                // the assignment at the top of this method has to come first.
                loadQrAccount(codeStr);
            } else {
                if(qrAccount != null) {
                    codeRmbText.setText(decimalFormat.format(Float.valueOf(qrAccount.getDeductions()) / 100) + "");
                }
            }
        } else {
            // Without a coupon code, only the index is recorded.
            if(position != selectedIndex) {
                selectedIndex = position;
            }
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            submitButton.setBackground(getResources().getDrawable(R.drawable.ic_btn_ok, null));
        } else {
            submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_btn_ok));
        }
        submitButton.setEnabled(true);
        submitButton.setClickable(true);
    }

    /**
     * action 0 is the first load or a retry: it shows the full-screen progress and, on errors, the
     * error layout. action 1 is pull-to-refresh: errors become toasts and the refresh animation is
     * ended. The list callback restores the layout, loads the pay types and reselects
     * selectedIndex.
     */
    private void loadRechargeAccounts(final int action) {
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        if (action == 0) {
            showProgressLayout(progressLayout, loadingTags);
        }
        postRequestWithListener(ApiUrls.getInstance().getRechargeUrl, params, new JsonResponseHandler(getActivity(), RechargeAccount.class) {
            @Override
            protected void onSuccess(Serializable data) {
                RechargeAccount account = (RechargeAccount) data;
                handleAccount(account);
            }

            @Override
            protected void onSuccess(ArrayList datas) {
                updateLayout(progressLayout, loadingTags);
                dismissLoadingDialog();
                loadPayTypes();
                // An empty or missing list hides the bottom bar and submit button and drops the
                // selection, so no payment can start.
                if (datas == null || datas.size() == 0) {
                    bottomLayout.setVisibility(View.GONE);
                    submitButton.setVisibility(View.GONE);
                    selectedView = null;
                    payRmbText.setText("");
                    giveRmbText.setText("");
                    codeRmbText.setText("");
                    realRmbText.setText("");
                    rechargeAccount = null;
                    submitButton.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_bg_rt_bluedark));
                    submitButton.setEnabled(false);
                    submitButton.setClickable(false);
                    recyclerView.refreshComplete();
                } else {
                    bottomLayout.setVisibility(View.VISIBLE);
                    submitButton.setVisibility(View.VISIBLE);
                    recyclerView.refreshComplete();
                    // The data must be set before selectPosition, because selectPosition triggers
                    // the rebind that calls showAccount. If the new list is shorter than
                    // selectedIndex, no row matches, and showAccount is not called.
                    adapter.setAccounts(datas);
                    adapter.selectPosition(selectedIndex);
                }
            }

            @Override
            protected void onMsg(String msgCode, String info) {
                if (action == 0) {
                    dismissLoadingDialog();
                    showErrorRetry(msgCode);
                } else {
                    ToastUtils.showToast(msgCode);
                    recyclerView.refreshComplete();
                }
            }

            @Override
            protected void onFailure(String info) {
                if (action == 0) {
                    dismissLoadingDialog();
                    showRetryView();
                } else {
                    ToastUtils.showToast(R.string.net_error);
                    recyclerView.refreshComplete();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (action == 0) {
                    dismissLoadingDialog();
                    showRetryView();
                } else {
                    ToastUtils.showToast(R.string.net_error);
                    recyclerView.refreshComplete();
                }
            }
        });
    }

    /**
     * Posts the order for the selected account, with the pay type and the coupon code, to the same
     * URL for both methods. Only the expected reply class differs: ZfbPay for "1", WXPay for "2".
     * rechargeAccount must be non-null, which submit enforces by staying disabled until
     * showAccount runs.
     */
    private void startPay(String payType) {
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("", rechargeAccount.getRe_id());
        headers.put("pay_type", payType);
        headers.put("code_str", codeStr);
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        // The loading dialog is shown before the request; every callback below, or the handle
        // methods they call, dismisses it.
        showLoadingDialog();
        if (TextUtils.equals(payType, "1")) {
            postRequestWithListener(ApiUrls.getInstance().setRechargeUrl, params, new JsonResponseHandler(getActivity(), ZfbPay.class) {
                @Override
                protected void onSuccess(Serializable data) {
                    ZfbPay zfbPay = (ZfbPay) data;
                    handleZfbPay(zfbPay);
                }

                @Override
                protected void onSuccess(ArrayList datas) {

                }

                @Override
                protected void onFailure(String info) {
                    dismissLoadingDialog();
                    ToastUtils.showToast("");
                }

                @Override
                protected void onMsg(String msgCode, String info) {
                    dismissLoadingDialog();
                    ToastUtils.showToast(msgCode);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoadingDialog();
                    ToastUtils.showToast(R.string.net_no);
                }
            });
        } else if (TextUtils.equals(payType, "2")) {
            postRequestWithListener(ApiUrls.getInstance().setRechargeUrl, params, new JsonResponseHandler(getActivity(), WXPay.class) {
                @Override
                protected void onSuccess(Serializable data) {
                    WXPay weixinPay = (WXPay) data;
                    handleWxPay(weixinPay);
                }

                @Override
                protected void onSuccess(ArrayList datas) {

                }

                @Override
                protected void onFailure(String info) {
                    dismissLoadingDialog();
                    ToastUtils.showToast("");
                }

                @Override
                protected void onMsg(String msgCode, String info) {
                    dismissLoadingDialog();
                    ToastUtils.showToast(msgCode);
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    dismissLoadingDialog();
                    ToastUtils.showToast(R.string.net_no);
                }
            });
        }
    }

    /**
     * PayTask.pay blocks until the payment UI finishes, so it runs on a new thread. Its result
     * string is posted to the handler as what 1 so it is handled on the main thread.
     */
    private void startAlipay(final String payInfo) {
        resumable = false;
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(getActivity());
                String result = alipay.pay(payInfo, false);
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                handler.sendMessage(msg);
            }
        };
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * Copies the server-signed order fields into the reusable PayReq, with the timestamp turned
     * into a string. After sending the request it sets paying and shows the loading dialog until
     * the user returns.
     */
    private void startWeixinPay(WXPay weixinPay) {
        payReq.appId = weixinPay.getAppid();
        payReq.partnerId = weixinPay.getPartnerid();
        payReq.prepayId = weixinPay.getPrepayid();
        payReq.packageValue = weixinPay.getPackageValue();
        payReq.nonceStr = weixinPay.getNoncestr();
        payReq.timeStamp = String.valueOf(weixinPay.getTimestamp());
        payReq.sign = weixinPay.getSign();
        Logger.log("packageValue= " + payReq.packageValue);
        // Set before the request is sent, for WXPayEntryActivity to read.
        WXPayEntryActivity.setPayType(1);
        YZApplication.getInstance().sendWxPayRequest(payReq);
        paying = true;
        resumable = false;
        showLoadingDialog();
    }

    /**
     * Static hook for other classes to report success; the receiver registered in onCreate opens
     * the success screen. It needs onCreate to have run at least once.
     */
    public static void sendPaySuccessBroadcast() {
        Intent intent = new Intent("");
        localBroadcastManager.sendBroadcast(intent);
    }

    public static void setPaying(boolean paying) {
        RechargeFragment.paying = paying;
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        @SuppressWarnings("unused")
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // PayResult splits the raw result string; only its status code drives the
                    // toast or the success screen.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.showToast("");
                        Intent intent = new Intent(getActivity(), RechargeSuccessActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("recharge_account", rechargeAccount);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        // "8000"代表支付结果还在等待确认
                        if (TextUtils.equals(resultStatus, "8000")) {
                            // Status 6002 gets the network error toast; any status not listed
                            // falls to the last branch.
                            ToastUtils.showToast("支付结果确认中");
                        } else if(TextUtils.equals(resultStatus, "4000")) {
                            ToastUtils.showToast("");
                        } else if(TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.showToast("");
                        } else if(TextUtils.equals(resultStatus, "6002")) {
                            ToastUtils.showToast("网络连接出错");
                        } else {
                            ToastUtils.showToast("");
                        }
                    }
                    break;
                }
            }
        }

    };

    @Override
    public void onResume() {
        if (paying) {
            paying = false;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ToastUtils.showToast("您已经取消了支付");
        }
        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
            loadRechargeAccounts(0);
        } else {
            showRetryView();
        }
        if(qrAccount != null) {
            if(rechargeAccount != null) {
                rechargeAccount.setsQrRmd(qrAccount.getDeductions());
            }
            DecimalFormat df = new DecimalFormat(".00");
            codeText.setText("" + df.format(Float.valueOf(qrAccount.getDeductions()) / 100) + "");
            codeRmbText.setText(df.format(Float.valueOf(qrAccount.getDeductions()) / 100) + "");
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        qrAccount = null;
        codeStr = "";
        rechargeAccounts.clear();
        localBroadcastManager.unregisterReceiver(payResultReceiver);
        RequestManager.cancelRequest(ApiUrls.getInstance().getRechargeUrl);
        RequestManager.cancelRequest(ApiUrls.getInstance().setRechargeUrl);
    }

    /**
     * Draws the recharge options and tracks which one is selected. The selected row gets the
     * checked icon and the f4 background and calls showAccount, so selection also drives the
     * amount fields above.
     */
    private class RechargeAdapter extends RecyclerView.Adapter {
        private List<RechargeAccount> accounts;
        private int selectedPosition;

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            //得到LayoutInflater对象，通过 LayoutInflater 的inflate方法将xml转换。
            View v = inflater.inflate(R.layout.item_list_recharge, null);
            RechargeViewHolder holder = new RechargeViewHolder(v);
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            RechargeViewHolder holder = (RechargeViewHolder) viewHolder;
            // Binding is only called for positions below getItemCount, so get stays in range of
            // the list set by setAccounts.
            final RechargeAccount account = accounts.get(position);
            if (position == 0) {
                holder.divider.setVisibility(View.GONE);
            } else {
                holder.divider.setVisibility(View.VISIBLE);
            }
            if (position == selectedPosition) {
                holder.itemView.setSelected(true);
                holder.checkIcon.setImageResource(R.drawable.ic_rb_checked_orange_all);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_red_f4, null));
                } else {
                    holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_red_f4));
                }
                showAccount(account, position);
            } else {
                holder.itemView.setSelected(false);
                holder.checkIcon.setImageResource(R.drawable.ic_rb_unchecked_blue);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_red_f8, null));
                } else {
                    holder.itemLayout.setBackgroundColor(getResources().getColor(R.color.bg_red_f8));
                }
            }
            // The row amount is an unformatted float, so "5000" shows "50.0". The gift uses
            // integer division, so a rebate of "1050" shows 10, with the remainder dropped.
            holder.accountText.setText(String.valueOf(Float.valueOf(account.getMoney()) / 100));
            int rebate = Integer.valueOf(account.getRebate());
            int giveRmb = rebate / 100;
            holder.giveText.setText("" + String.valueOf(giveRmb) + "");
            // Captures the position at bind time; since each selection calls notifyDataSetChanged,
            // every row is rebound and its listener renewed.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    selectPosition(position);
                }
            });
        }

        @Override
        public int getItemCount() {
            // Returns 0 before the first load, when no list has been set yet.
            return accounts == null ? 0 : accounts.size();
        }

        /**
         * Keeps the given list reference; the caller must follow with selectPosition or another
         * notify call for the change to show.
         */
        public void setAccounts(List<RechargeAccount> accounts) {
            this.accounts = accounts;
        }

        /**
         * Rebinds every row so the old selection is cleared and the new one calls showAccount. It
         * also sets the fragment's accountSelected flag.
         */
        public void selectPosition(int positon) {
            this.selectedPosition = positon;
            accountSelected = true;
            notifyDataSetChanged();
        }

        /**
         * Caches the row's views once per holder; the fake-bold paint on the amount is applied
         * here, not on each bind.
         */
        public class RechargeViewHolder extends RecyclerView.ViewHolder {
            TextView accountText;
            TextView giveText;
            ImageView checkIcon;
            RelativeLayout itemLayout;
            View divider;

            public RechargeViewHolder(View v) {
                super(v);
                accountText = (TextView) v.findViewById(R.id.tv_RechargeAccount);
                accountText.getPaint().setFakeBoldText(true);
                giveText = (TextView) v.findViewById(R.id.tv_Recharge_give);
                checkIcon = (ImageView) v.findViewById(R.id.ilr_rb_check);
                itemLayout = (RelativeLayout) v.findViewById(R.id.rl_recharge);
                divider = v.findViewById(R.id.divider);
            }
        }
    }

    /**
     * Checks the coupon code against the current account's id; only the single-object success
     * reaches handleQrAccount. The other callbacks do nothing, so the code fields that showAccount
     * cleared stay empty when the check fails.
     */
    private void loadQrAccount(String code) {
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("code_str", code);
        headers.put("", rechargeAccount.getRe_id());
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        postRequest(ApiUrls.getInstance().checkRechargeCodeUrl, params, new JsonResponseHandler(getActivity(), QrAccount.class) {
            @Override
            protected void onSuccess(Serializable data) {
                QrAccount qrAccounts = (QrAccount) data;
                handleQrAccount(qrAccounts);
            }

            @Override
            protected void onSuccess(ArrayList data) {
            }

            @Override
            protected void onMsg(String msgCode, String info) {

            }

            @Override
            protected void onFailure(String info) {

            }
        });
    }

    /**
     * Stores the coupon, attaches its deduction to the selected account for the order, and shows
     * it twice with different formats: "1050" becomes "10.50" in the amount field but "10.5" in
     * the code label. A null reply clears only the amount field.
     */
    protected void handleQrAccount(QrAccount account) {
        if (account != null) {
            qrAccount = account;
            rechargeAccount.setsQrRmd(qrAccount.getDeductions());
            DecimalFormat decimalFormat = new DecimalFormat(".00");
            codeRmbText.setText(decimalFormat.format(Float.valueOf(account.getDeductions()) / 100) + "");
            codeText.setText("" + String.valueOf(Float.valueOf(account.getDeductions()) / 100 ) + "");
        } else {
            codeRmbText.setText("");
        }
    }

    /**
     * Checks WeChat pay support before launching; otherwise it only shows a toast, leaving paying
     * unset.
     */
    protected void handleWxPay(WXPay weixinPay) {
        dismissLoadingDialog();
        if (YZApplication.getInstance().checkWxPaySupport()) {
            startWeixinPay(weixinPay);
        } else {
            ToastUtils.showToast("没有安装微信或者微信版本过低");
        }
    }

    /**
     * The reply's param string is the order info handed straight to PayTask.
     */
    protected void handleZfbPay(ZfbPay zfbPay) {
        dismissLoadingDialog();
        startAlipay(zfbPay.getParam());
    }

    /**
     * A single-object reply to the list request only dismisses the dialog; the list callback does
     * the real work.
     */
    protected void handleAccount(RechargeAccount account) {
        dismissLoadingDialog();
    }

    /**
     * A single-object pay-type reply shows both methods, whatever its type.
     */
    protected void handlePayType(PayTypeBean payType) {
        otherPayLayout.setVisibility(View.VISIBLE);
        rechargeRadioGroup.setVisibility(View.VISIBLE);
        alipayRadio.setVisibility(View.VISIBLE);
        weixinRadio.setVisibility(View.VISIBLE);

    }

    /**
     * Full-screen error layout whose retry reloads with action 0, but only when the network is
     * available.
     */
    public void showRetryView() {
        showErrorLayout(progressLayout, loadingTags, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    loadRechargeAccounts(0);
                } else {
                    ToastUtils.showToast(R.string.net_no);
                }
            }
        });
    }

    /**
     * Same retry behaviour as showRetryView, with the server's message shown on the layout.
     */
    public void showErrorRetry(String tipMsg) {
        showErrorLayoutWithTip(tipMsg, progressLayout, loadingTags, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    loadRechargeAccounts(0);
                } else {
                    ToastUtils.showToast(R.string.net_no);
                }
            }
        });
    }

}
