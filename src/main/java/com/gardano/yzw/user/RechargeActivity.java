/*
 * Shows a list of recharge tiers fetched from the server, lets the user pick one tier and a pay
 * method, then asks the server for payment parameters and hands them to Alipay's PayTask or the
 * WeChat SDK. The chosen tier lives in the static mRechargeAccount, which enables the submit
 * button and is passed to RechargeSuccessActivity when payment succeeds. Alipay runs on a worker
 * thread and reports back through mHandler, while WeChat success arrives as a local broadcast sent
 * by wxPaySuccess. mIsReload stops onResume from refetching right after a payment screen.
 * mIsCancelPay makes onRestart report a cancelled WeChat payment unless it is cleared first.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.ui.activity.dances.PayResult;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.CommonAdapter;
import com.gardano.yzw.dances.util.CommonViewHolder;
import com.gardano.yzw.dances.util.GsonUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.MyYueyueNew;
import com.gardano.yzw.model.RechargeAccount;
import com.gardano.yzw.model.WXPay;
import com.gardano.yzw.model.ZfbPay;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.Util;
import com.gardano.yzw.wxapi.WXPayEntryActivity;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import com.telratix.lib.widget.InnerListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Relies on the base class for the map and params request containers, the progress dialog,
 * openActivity and sendPost4ListAuthRequest.
 */
public class RechargeActivity extends YZBaseTitleActivity {

    /**
     * Application context held statically; onCreate uses it, not the activity, when creating the
     * WeChat API object.
     */
    private static Context mContext = YZApplication.getInstance().getApplicationContext();

    /**
     * 封装ListView数据源
     */
    private List<RechargeAccount> list = new ArrayList<>();
    private InnerListView mListView;
    private CommonAdapter<RechargeAccount> adapter;
    private PullToRefreshScrollView plv;
    private TextView mtvNo;

    /**
     * Static, so the value is shared by every instance of this screen and read by both the
     * broadcast receiver and the Alipay handler when opening the success screen; null means no
     * tier is chosen and the submit button stays disabled.
     */
    private static RechargeAccount mRechargeAccount = null;//充值金额信息

    /**
     * When false, the next onResume skips the refetch once and sets the flag back to true; both
     * payment paths set it false so coming back from the payment app keeps the current selection.
     */
    private boolean mIsReload = true;

    private LinearLayout mLlRechargeBottom = null;

    private TextView mTvOk = null;

    /**
     * Row view tapped last; its background is reset to unchecked when another row is tapped, so
     * only one row shows as checked. It is set to null whenever the list turns out empty.
     */
    private View mLastView = null;

    /**
     * Set true just after a WeChat payment is launched; onRestart shows a cancel toast while it is
     * still true, and the static setter lets other classes clear it first.
     */
    private static boolean mIsCancelPay = false;//是否是有效的微信支付取消操作

    /*************************************** 下面几个变量跟微信支付有关 ********************************************/
    /**
     * 微信支付所需变量
     * APP_ID 替换为你的应用从官方网站申请到的合法appId
     */
    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    /**
     * Minimum WeChat client API level checked by isWXSupportAPI; a client reporting a lower level
     * cannot use WeChat payment here.
     */
    private static final int TIMELINE_SUPPORTED_VERSION = 0x21020001;

    // IWXAPI 是第三方app和微信通信的openapi接口
    private IWXAPI mWXApi;

    /**
     * Single request object reused for every WeChat payment; wxGenPayReq overwrites all of its
     * fields before each send.
     */
    private PayReq mReq;

    /**
     * Static so wxPaySuccess can broadcast without an instance; it is only assigned in onCreate,
     * so calling wxPaySuccess before any instance has been created throws NullPointerException.
     */
    private static LocalBroadcastManager mLocalBroadcastManager;
    private BroadcastReceiver mReceiver;

    public class WxPaySuccessReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
        }
    }

    /*************************************** 支付宝支付跟支付相关 *****************************************/

    private static final int SDK_PAY_FLAG = 1;

    /**
     * 充值支付方式中的支付宝支付单选按钮
     */
    private RadioButton mrbzfb;

    /**
     * 充值支付方式中的微信支付单选按钮
     */
    private RadioButton mrbwx;

    /**
     * 充值金额
     */
    private TextView mTvPayRmb = null;

    /**
     * Built with the no-argument constructor on the thread that creates the activity, so
     * handleMessage runs there even though the Alipay result is posted from the worker thread
     * started in payzfb.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case SDK_PAY_FLAG: {
                    // Wraps the raw string returned by PayTask.pay; only its result status is read
                    // here.
                    PayResult payResult = new PayResult((String) msg.obj);
                    String resultStatus = payResult.getResultStatus();

                    // 判断resultStatus 为”9000”则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        ToastUtils.show("支付成功");
                        Bundle b = new Bundle();
                        // Opens the success screen with the selected tier, using the same bundle
                        // as the WeChat broadcast receiver set up in onCreate.
                        b.putSerializable(RechargeSuccessActivity.RECHARGE_ACCOUNT, mRechargeAccount);
                        openActivity(RechargeSuccessActivity.class, b);
                        break;
                    }
                    // “8000”代表支付结果还在等待确认
                    if (TextUtils.equals(resultStatus, "8000")) {
                        ToastUtils.show("支付结果确认中");
                        break;
                    }

                    // Each known status gets its own toast and breaks out of the switch; any
                    // status not matched falls through to the generic failure toast below.
                    if (TextUtils.equals(resultStatus, "4000")) {
                        ToastUtils.show("支付失败");
                        break;
                    }

                    if (TextUtils.equals(resultStatus, "6001")) {
                        ToastUtils.show("取消支付");
                        break;
                    }

                    if (TextUtils.equals(resultStatus, "6002")) {
                        ToastUtils.show("网络连接出错");
                        break;
                    }

                    // 其它值就可以判断为支付失败
                    ToastUtils.show("支付失败");
                    break;
                }
                default:
                    break;
            }
        }
    };


    /**
     * Sets up the WeChat API and the success receiver; the views are bound in initView, not here.
     */
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        setTitle("艺籽账户充值");

        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        mWXApi = WXAPIFactory.createWXAPI(mContext, APP_ID);

        // Created once here and filled again by wxGenPayReq for each payment.
        mReq = new PayReq();

        //支付成功广播
        mLocalBroadcastManager = LocalBroadcastManager.getInstance(this);
        // The receiver listens on the local broadcast manager for the same action string that
        // wxPaySuccess sends, so only broadcasts sent through that manager within this process
        // reach it.
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.gardano.yzw.wxpaysuccess");
        mReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Uses the static mRechargeAccount, so the tier chosen before WeChat was launched
                // is the one the success screen receives.
                if (intent.getAction().equals("com.gardano.yzw.wxpaysuccess")) {
                    Bundle b = new Bundle();
                    b.putSerializable(RechargeSuccessActivity.RECHARGE_ACCOUNT, mRechargeAccount);
                    openActivity(RechargeSuccessActivity.class, b);
                }
            }
        };
        // Unregistered in onDestroy; the anonymous receiver holds a reference to this activity for
        // as long as it stays registered.
        mLocalBroadcastManager.registerReceiver(mReceiver, filter);
    }

    /**
     * @Description: 初始化数据
     */
    private void InitRechargeData() {
        // Appends four fixed tiers to list without clearing it first; amounts are in cents, as in
        // the row display, so "5000" shows as 50 yuan.
        RechargeAccount rc1 = new RechargeAccount();
        rc1.setRe_id("1");
        rc1.setMoney("5000");
        rc1.setRebate("50");
        list.add(rc1);

        RechargeAccount rc2 = new RechargeAccount();
        rc2.setRe_id("1");
        rc2.setMoney("10000");
        rc2.setRebate("100");
        list.add(rc2);

        RechargeAccount rc3 = new RechargeAccount();
        rc3.setRe_id("1");
        rc3.setMoney("20000");
        rc3.setRebate("200");
        list.add(rc3);

        RechargeAccount rc4 = new RechargeAccount();
        rc4.setRe_id("1");
        rc4.setMoney("30000");
        rc4.setRebate("300");
        list.add(rc4);
    }

    @Override
    protected void onResume() {
        super.onResume();
//		当 isReload为false时，此次不需要重新加载
        if (mIsReload) {
            // Clearing before the fetch means processEmptyData sees an empty list and shows the
            // empty state if the fetch returns nothing.
            if (list != null && list.size() > 0) {
                list.clear();
            }

            // 初始化充值金额
            mTvPayRmb.setText("¥ 0.00元");
            // Clearing the selection requires disabling the submit button too, because
            // setRechargeRequest reads mRechargeAccount without a null check.
            mRechargeAccount = null;
            mTvOk.setBackgroundColor(getResources().getColor(R.color.gray_light));
            mTvOk.setEnabled(false);
            mTvOk.setClickable(false);

            // Refills list asynchronously; the result arrives in resolveRechargeAccountData.
            sendRechargeAccountRequest();
        } else {
            // Skips only this one resume, so later resumes reload again.
            mIsReload = true;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        list.clear();
        // Pairs with the registration in onCreate.
        mLocalBroadcastManager.unregisterReceiver(mReceiver);
        // Cancels any pending requests for the two endpoints this screen calls, keyed by the same
        // Config values passed when they were sent.
        YZApplication.getInstance().cancelPendingRequests(Config.getInstance().H_GET_RECHARGE_ACCOUNT);
        YZApplication.getInstance().cancelPendingRequests(Config.getInstance().H_SET_RECHARGE);
    }

    @Override
    protected void initView() {
        mtvNo = (TextView) findViewById(R.id.recharge_tv_no);
        mTvPayRmb = (TextView) findViewById(R.id.tv_pay_rmb);
        mrbzfb = (RadioButton) findViewById(R.id.recharge_rg_zfb);
        mrbwx = (RadioButton) findViewById(R.id.recharge_rg_weixin);
        mLlRechargeBottom = (LinearLayout) findViewById(R.id.recharge_ll_bottom);
        mTvOk = (TextView) findViewById(R.id.recharge_tv_submit);
        mTvOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
				/*
				 * “1”是支付宝，“2”是微信
				 */
                String sPayType = "";
                if (mrbzfb.isChecked()) {//支付宝支付
                    sPayType = "1";
                } else if (mrbwx.isChecked()) {//微信支付
                    sPayType = "2";
                }
                setRechargeRequest(sPayType);
            }
        });

        plv = (PullToRefreshScrollView) findViewById(R.id.recharge_lv_list);
        mListView = (InnerListView) findViewById(R.id.recharge_list);
        mListView.setDivider(null);

        // Only pull-down refresh is used; each request callback sets the mode back to
        // PULL_FROM_START after completing.
        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
        plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        plv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // Resets the selection the same way onResume does before refetching.
                refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Util.getCurrentTime(RechargeActivity.this));
                // 初始化充值金额
                mTvPayRmb.setText("¥ 0.00元");
                mRechargeAccount = null;
                mTvOk.setBackgroundColor(getResources().getColor(R.color.gray_light));
                mTvOk.setEnabled(false);
                mTvOk.setClickable(false);
                // Refetches only while the scroll view is on screen; otherwise the selection is
                // reset but list is kept.
                if (plv.isShown()) {
                    if (list != null) {
                        list.clear();
                    }
                    sendRechargeAccountRequest();
                }
            }
        });
    }

    /**
     * @Description: 发送艺籽账户请求
     */
    private void sendRechargeAccountRequest() {
        // map and params are inherited containers shared by every request on this screen, so they
        // are cleared before each build; param and sign are both derived from the finished map.
        map.clear();
        map.put("token", YZApplication.getInstance().getToken());
        params.clear();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));

        // Both callbacks below dismiss this dialog.
        showProgressDialog();
        sendPost4ListAuthRequest(Config.getInstance().H_GET_RECHARGE_ACCOUNT, params, plv, null, new BaseAuth4ListResponseListener<MyYueyueNew>(RechargeActivity.this) {
            @Override
            protected void processEmptyData(String response) {
                ToastUtils.show(R.string.net_no);
                dismissDialog();
                plv.onRefreshComplete();
                plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // After a resume or a pull refresh, list is already empty, so a failed fetch shows
                // the empty state; otherwise the earlier tiers stay visible.
                if (list == null || list.size() == 0) {
                    mtvNo.setVisibility(View.VISIBLE);
                    mLlRechargeBottom.setVisibility(View.GONE);
                    mTvOk.setVisibility(View.GONE);
                }
            }

            @Override
            protected void processData(String response) {
                dismissDialog();
                plv.onRefreshComplete();
                plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                // The dialog and refresh spinner are closed before parsing, so a JSONException
                // during parsing still leaves the screen usable.
                resolveRechargeAccountData(response);
            }

        });
    }

    /**
     * @Description: 解析艺籽账户数据
     */
    private void resolveRechargeAccountData(String response) {
        // Expected shape: code and msg strings, and for code "200" a data string holding a JSON
        // array of tier objects, each mapped to RechargeAccount through Gson.
        ReturnData<List<RechargeAccount>> rd = new ReturnData<>();
        List<RechargeAccount> listRecharge = new ArrayList<>();
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
            rd.setCode(obj.getString("code"));
            rd.setMsg(obj.getString("msg"));

            String code = rd.getCode();
            // getString throws JSONException for a missing key, which ends parsing in the catch
            // block with no change to the UI.
            if (rd.getCode().equals("200")) {
                String data = obj.getString("data");
                if (data != null) {
                    JSONArray ja = new JSONArray(data);
                    for (int i = 0; i < ja.length(); i++) {
                        listRecharge.add(GsonUtils.fromJson(ja.getString(i), RechargeAccount.class));
                    }
                    rd.setData(listRecharge);
                } else {
                    ToastUtils.show("暂时不能充值");
                }

                if (rd.getData() != null) {
                    if (rd.getData().size() > 0) {
                        if (list.size() > 0) {
                            list.clear();
                        }
                        // Replaces the field with the parsed list rather than copying into it; the
                        // adapter built next holds this same list.
                        list = rd.getData();
                        showListView(list);
                        mtvNo.setVisibility(View.GONE);
                        mLlRechargeBottom.setVisibility(View.VISIBLE);
                        mTvOk.setVisibility(View.VISIBLE);
                        plv.onRefreshComplete();
                    } else {
                        // An empty array keeps earlier tiers if any remain; after a resume or
                        // refresh list was cleared, so this branch shows the empty state.
                        if (list.isEmpty()) {
                            mtvNo.setVisibility(View.VISIBLE);
                            mLlRechargeBottom.setVisibility(View.GONE);
                            mTvOk.setVisibility(View.GONE);
                        } else {
                            mtvNo.setVisibility(View.GONE);
                            mLlRechargeBottom.setVisibility(View.VISIBLE);
                            mTvOk.setVisibility(View.VISIBLE);
                        }
                        plv.onRefreshComplete();
                        plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    }
                } else {
                    mtvNo.setVisibility(View.VISIBLE);
                    mLlRechargeBottom.setVisibility(View.GONE);
                    mTvOk.setVisibility(View.GONE);
                }
            } else if (TextUtils.equals(code, "115")) {
                // Code "115" opens the login dialog here, as it does in both payment callbacks.
                Util.showLoginDialog(this);
            } else {
                ToastUtils.show(rd.getMsg());
            }

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * @Description: 用ListView显示价格信息
     */
    private void showListView(final List<RechargeAccount> list) {
        // The parameter shadows the field, and the row click handlers read tiers from this list by
        // position.
        if (list != null) {
            if (list.size() == 0) {
                mtvNo.setVisibility(View.VISIBLE);
                mLlRechargeBottom.setVisibility(View.GONE);
                mTvOk.setVisibility(View.GONE);
                mLastView = null;

                // 初始化充值金额
                mTvPayRmb.setText("¥ 0.00元");
                mRechargeAccount = null;
                mTvOk.setBackgroundColor(getResources().getColor(R.color.gray_light));
                mTvOk.setEnabled(false);
                mTvOk.setClickable(false);
            } else {
                mtvNo.setVisibility(View.GONE);
                mLlRechargeBottom.setVisibility(View.VISIBLE);
                mTvOk.setVisibility(View.VISIBLE);
                // A new adapter is built on each call rather than the old one being refreshed.
                adapter = new CommonAdapter<RechargeAccount>(RechargeActivity.this, list, R.layout.item_list_recharge) {
                    @Override
                    public void convert(CommonViewHolder holder, RechargeAccount t, final int position, View convertView, ViewGroup parent) {
                        TextView tvAc = (TextView) holder.getView(R.id.tv_RechargeAccount);
                        TextView tvGive = (TextView) holder.getView(R.id.tv_Recharge_give);
                        final RelativeLayout rl = (RelativeLayout) holder.getView(R.id.rl_recharge);

                        // Amounts come from the server in cents and are shown in yuan: "5000" shows
                        // 50 and "150" shows 1.50. A non-numeric value throws NumberFormatException.
                        tvAc.setText(" ¥ " + RechargeSuccessActivity.centsToYuan(Integer.valueOf(t.getMoney())) + " 元");
                        tvGive.setText("赠 ¥ " + RechargeSuccessActivity.centsToYuan(Integer.valueOf(t.getRebate())) + "元");

                        rl.setOnClickListener(new View.OnClickListener() {
                            @SuppressLint("NewApi")
                            @Override
                            public void onClick(View v) {
                                // Reads the tapped tier by its adapter position from the captured
                                // list.
                                RechargeAccount rc = list.get(position);
                                mRechargeAccount = rc;
                                DecimalFormat decimalFormat = new DecimalFormat(".00");//构造方法的字符格式这里如果小数不足2位,会以0补足.
                                // Example: money "5000" gives 5000 / 100 = 50.0, formatted as
                                // "50.00" and shown as "¥ 50.00元".
                                mTvPayRmb.setText("¥ " + decimalFormat.format(Float.valueOf(rc.getMoney()) / 100) + "元");

                                mTvOk.setBackgroundColor(getResources().getColor(R.color.pink));
                                mTvOk.setEnabled(true);
                                mTvOk.setClickable(true);

                                // Resets the previously tapped row so that only the current one
                                // shows the checked background.
                                if (mLastView != null) {
                                    mLastView.setBackgroundColor(Color.WHITE);
                                    mLastView.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_recharge_unchecked));
                                }
                                v.setBackgroundDrawable(getResources().getDrawable(R.drawable.ic_recharge_checked));
                                mLastView = v;
                            }
                        });
                    }
                };
                mListView.setAdapter(adapter);
            }
        } else {
            mtvNo.setVisibility(View.VISIBLE);
            mLlRechargeBottom.setVisibility(View.GONE);
            mTvOk.setVisibility(View.GONE);
            mLastView = null;

            // 初始化充值金额
            mTvPayRmb.setText("¥ 0.00元");
            mRechargeAccount = null;
            mTvOk.setBackgroundColor(getResources().getColor(R.color.gray_light));
            mTvOk.setEnabled(false);
            mTvOk.setClickable(false);
        }
    }

    /**
     * @Description: 发送艺籽账户充值请求
     * sPayType = 1 表示支付宝， sPayType = 2 表示微信
     */
    private void setRechargeRequest(String sPayType) {
        // re_id comes from mRechargeAccount, so this must only run after a tier is chosen;
        // onResume, pull refresh and empty results keep the submit button disabled while it is
        // null.
        map.clear();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("re_id", mRechargeAccount.getRe_id());
        map.put("pay_type", sPayType);
        params.clear();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));

        // Each branch dismisses this dialog in both of its callbacks.
        showProgressDialog();
        if (TextUtils.equals(sPayType, "1")) {
            sendPost4ListAuthRequest(Config.getInstance().H_SET_RECHARGE, params, new BaseAuth4ListResponseListener<ZfbPay>(RechargeActivity.this) {
                @Override
                protected void processEmptyData(String response) {
                    dismissDialog();
                    ToastUtils.show("充值失败，请重新充值");
                }

                @Override
                protected void processData(String response) {
                    dismissDialog();
                    // A null result means the body failed to parse; the dialog is already closed
                    // and nothing else happens.
                    ReturnData<ZfbPay> rd = resolveRechargeRes(sPayType, response);
                    if (rd != null) {
                        if (rd.getCode().equals("200")) {
                            // Hands the server-built param string straight to Alipay.
                            payzfb(rd.getData().getParam());
                        } else if (rd.getCode().equals("115")) {
                            Util.showLoginDialog(RechargeActivity.this);
                        } else {
                            ToastUtils.show("充值失败! 错误码：" + rd.getCode() + " 消息：" + rd.getMsg());
                        }
                    }
                }
            });
        } else if (TextUtils.equals(sPayType, "2")) {
            sendPost4ListAuthRequest(Config.getInstance().H_SET_RECHARGE, params, new BaseAuth4ListResponseListener<WXPay>(RechargeActivity.this) {
                @Override
                protected void processEmptyData(String response) {
                    dismissDialog();
                    ToastUtils.show("充值失败，请重新充值");
                }

                @Override
                protected void processData(String response) {
                    dismissDialog();
                    ReturnData<WXPay> rd = resolveRechargeRes(sPayType, response);
                    if (rd != null) {
                        if (rd.getCode().equals("200")) {
                            // Checks that WeChat is installed and recent enough before launching
                            // the payment.
                            if (isSuportWxPay()) {
                                wxGenPayReq(rd.getData());
                            } else {
                                ToastUtils.show("没有安装微信或者微信版本过低");
                            }
                        } else if (rd.getCode().equals("115")) {
                            Util.showLoginDialog(RechargeActivity.this);
                        } else {
                            ToastUtils.show("充值失败! 错误码：" + rd.getCode() + " 消息：" + rd.getMsg());
                        }
                    }
                }
            });
        }
    }

    /**
     * @Description: 解析充值返回的结果
     * sPayType = 1 表示支付宝， sPayType = 2 表示微信
     */
    private ReturnData resolveRechargeRes(String sPayType, String response) {
        // Raw ReturnData so one parser serves both pay types; callers assign it to
        // ReturnData<ZfbPay> or ReturnData<WXPay> to match sPayType. Data is set only for code
        // "200", and any missing key makes the method return null.
        ReturnData returnData = new ReturnData();
        JSONObject obj = null;
        try {
            obj = new JSONObject(response);
            returnData.setCode(obj.getString("code"));
            returnData.setMsg(obj.getString("msg"));
            if (returnData.getCode().equals("200")) {
                JSONObject jo = obj.getJSONObject("data");
                if (sPayType.equals("1")) {
                    ZfbPay pay = new ZfbPay();
                    pay.setParam(jo.getString("param"));
                    returnData.setData(pay);
                } else if (sPayType.equals("2")) {
                    WXPay zf = new WXPay();
                    zf.setNoncestr(jo.getString("noncestr"));
                    // Both "package" and "packageValue" are read, but only packageValue is copied
                    // into the WeChat request.
                    zf.setPackages(jo.getString("package"));
                    zf.setPartnerid(jo.getString("partnerid"));
                    zf.setPrepayid(jo.getString("prepayid"));
                    zf.setTimestamp(jo.getString("timestamp"));
                    zf.setSign(jo.getString("sign"));
                    zf.setPackageValue(jo.getString("packageValue"));
                    returnData.setData(zf);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
        return returnData;
    }

    /**
     * 真正调支付宝接口
     *
     * @param param 是服务器端返回的param
     */
    private void payzfb(final String param) {
//		重新加载标志，因为从支付后面返回时会重新加载，所以要确定是否需要重新加载
        mIsReload = false;
        // PayTask.pay blocks until Alipay returns, so it runs on a new thread and posts its result
        // string to mHandler under SDK_PAY_FLAG; mIsReload is set false beforehand.
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(RechargeActivity.this);
                String result = alipay.pay(param);

                Message msg = new Message();
                msg.what = SDK_PAY_FLAG;
                msg.obj = result;
                mHandler.sendMessage(msg);
            }
        };
        // 在子线程中调用支付
        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 用于判断是否安装微信客户端以及微信版本号
     */
    public boolean isSuportWxPay() {
        // Requires both that the client supports the payment API and that its API level is at
        // least TIMELINE_SUPPORTED_VERSION.
        return mWXApi.isWXAppSupportAPI() && isWXSupportAPI();
    }

    public boolean isWXSupportAPI() {
        boolean result = false;
        if (mWXApi.getWXAppSupportAPI() >= TIMELINE_SUPPORTED_VERSION) {
            result = true;
        }
        return result;
    }

    /**
     * 微信调用SDK支付
     */
    private void wxGenPayReq(WXPay zf) {
        // appId is this class's constant; every other field comes unchanged from the server's
        // prepay response.
        mReq.appId = APP_ID;
        mReq.partnerId = zf.getPartnerid();
        mReq.prepayId = zf.getPrepayid();
        mReq.packageValue = zf.getPackageValue();
        mReq.nonceStr = zf.getNoncestr();
        mReq.timeStamp = zf.getTimestamp();
        mReq.sign = zf.getSign();

        WXPayEntryActivity.setmBuyType(1);
        YZApplication.getInstance().paywx(mReq);
        // Assumes cancellation until something clears the flag; if it is still set when this
        // activity restarts, onRestart shows the cancel toast.
        mIsCancelPay = true;
        mIsReload = false;

        // The dialog stays open while WeChat is in front and is dismissed in onRestart.
        showProgressDialog();
    }

    /**
     * Callable without an instance; it reaches the receiver registered in onCreate, which opens
     * the success screen.
     */
    public static void wxPaySuccess() {
        Intent intent = new Intent("com.gardano.yzw.wxpaysuccess");
        mLocalBroadcastManager.sendBroadcast(intent);
    }

    @Override
    protected void onRestart() {
        // The flag is cleared before the toast, so the cancel message appears once per launched
        // payment.
        if (mIsCancelPay) {
            mIsCancelPay = false;
            try {
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            ToastUtils.show("您已经取消了支付");
        }

        // Closes the dialog opened in wxGenPayReq, or any other dialog still showing, on every
        // restart.
        dismissDialog();
        super.onRestart();
    }

    /**
     * Clearing the flag before this screen restarts suppresses the cancel toast in onRestart.
     */
    public static void setCancelPay(boolean isCancel) {
        mIsCancelPay = isCancel;
    }

    /**
     * Read access to the same static flag used by onRestart.
     */
    public static boolean getCancelPay() {
        return mIsCancelPay;
    }
}
