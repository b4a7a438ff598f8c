/*
 * Lets a user withdraw from a class and choose how the money comes back. Each resume posts a
 * signed request for refund reasons and options, and bindReasons fills the list, shows the balance
 * and/or cash choices and sets refundMode. Submit checks the chosen mode and reasons, builds a
 * signed request and opens a confirm dialog whose yes button posts it through submitRefund.
 * Selected reasons live in static state on RefundReasonAdapter, cleared on declining and in
 * onDestroy. The inherited maps headers2 and params2 are reused by both requests.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.RefundInfo;
import com.gardano.yzw.model.RefundReason;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.dialog.CustomDialog;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：退班
 */
public class ClassCashRefundReasonActivity extends BaseTitleActivity implements View.OnClickListener {

    /**
     * These are the balance and cash refund choices. onResume checks balance, and bindReasons
     * hides, locks or unlocks them according to which refund options the server returned.
     */
    private RadioButton balanceRadio, cashRadio;
    private TextView contentText;
    private EditText otherReasonEdit;
    private Button submitButton;
    private XRecyclerView recyclerView;
    private RefundReasonAdapter reasonAdapter;
    private int page = 0;
    /**
     * Refund options offered: "1" is balance only, "2" is cash only, "3" is both; set by
     * bindReasons. While still empty, onClick applies no mode check and sends the empty value as
     * the type.
     */
    private String refundMode = "";
    private String userCourseId;//课程ID
    /**
     * Sent as type only in the reason request; the submit request's type comes from the selected
     * mode instead.
     */
    private String refundType;//退款类型


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_refundreason);
        setTitleBarBackground(R.color.title_orange);
        // Either extra is null when absent from the intent, and is then sent as-is in the
        // requests.
        if (getIntent() != null) {
            userCourseId = getIntent().getStringExtra("usercourseid");
            refundType = getIntent().getStringExtra("refundtype");
        }
        setTitleText("退班");
        // submitButton is already bound at this point, so this line relies on setupViews having
        // run during the base class setup.
        submitButton.setText("申请退班");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume resets the choice to balance and reloads reasons with the full-page
        // progress; bindReasons then adjusts the radios to the returned options.
        balanceRadio.setChecked(true);
        cashRadio.setChecked(false);
        if (YZApplication.getInstance().isNetworkAvailable(this)) {
            loadReasons(0);
        } else {
            showLoadError();
        }
    }

    /**
     * Error page whose retry reloads in full-page mode only when the network is up; otherwise it
     * just toasts.
     */
    private void showLoadError() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(ClassCashRefundReasonActivity.this)) {
                    loadReasons(0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    /**
     * Empty page showing the server message, or a default "cannot withdraw" text when none is
     * given; retry behaves as in showLoadError.
     */
    private void showEmptyTip(String message) {
        showEmpty(TextUtils.isEmpty(message) ? "不可退班" : message, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(ClassCashRefundReasonActivity.this)) {
                    loadReasons(0);
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        // The header holds the summary text and the two refund radios, and the footer holds the
        // free-text reason, so both scroll with the reason list.
        View headerView = LayoutInflater.from(this).inflate(R.layout.classcash_refund_reason_header, null);
        View footerView = LayoutInflater.from(this).inflate(R.layout.refund_reason_footer, null);
        contentText = (TextView) headerView.findViewById(R.id.ccarr_tv_content);
        otherReasonEdit = (EditText) footerView.findViewById(R.id.arr_et_other_reason);
        balanceRadio = (RadioButton) headerView.findViewById(R.id.ccarr_cb_yue);
        cashRadio = (RadioButton) headerView.findViewById(R.id.ccarr_cb_zf);
        submitButton = (Button) findViewById(R.id.arr_btn_submit);
        submitButton.setOnClickListener(this);
        recyclerView = (XRecyclerView) findViewById(R.id.xrecycler_view);
        recyclerView.addHeaderView(headerView);
        recyclerView.addFooterView(footerView);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // Starts with no reasons; bindReasons fills it after the first successful response.
        reasonAdapter = new RefundReasonAdapter(null, this);
        recyclerView.setAdapter(reasonAdapter);
        //设置 下拉刷新和上拉加载更多回调
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {//下拉 刷新
                loadReasons(1);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.arr_btn_submit:// 确定 退款
                //两种退还方式都可用时，根据选中状态确定退还方式
                String selectedMode = refundMode;
                if (TextUtils.equals(refundMode, "3")) {
                    if (balanceRadio.isChecked() && cashRadio.isChecked()) {
                        // 两种方式都选中时保持不变
                    } else if (balanceRadio.isChecked() && !cashRadio.isChecked()) {
                        selectedMode = "1";
                    } else if (!balanceRadio.isChecked() && cashRadio.isChecked()) {
                        selectedMode = "2";
                    } else {
                        ToastUtils.show("请选择退还方式");
                        return;
                    }
                } else if (TextUtils.equals(refundMode, "2")) {
                    if (!cashRadio.isChecked()) {
                        ToastUtils.show("请选择退还方式");
                        return;
                    }
                } else if (TextUtils.equals(refundMode, "1")) {
                    if (!balanceRadio.isChecked()) {
                        ToastUtils.show("请选择退还方式");
                        return;
                    }
                }
                // Copied so that adding the typed reason below does not change the adapter's
                // shared selection list; a null selection counts as no reason chosen.
                List<String> reasonList = RefundReasonAdapter.getSelectedReasons() == null ? null
                        : new ArrayList<String>(RefundReasonAdapter.getSelectedReasons());
                StringBuffer reason = new StringBuffer();
                if (reasonList != null) {
                    //其他原因
                    String otherReason = otherReasonEdit.getText().toString().trim();
                    if (otherReason != null && otherReason.length() > 0) {
                        // The emptiness test uses the trimmed input, but the 80-character limit
                        // and the appended text both use the untrimmed input; for example, input
                        // of only spaces is ignored.
                        if (otherReasonEdit.getText().toString().length() > 80) {
                            ToastUtils.show("理由不能超过80个字");
                            return;
                        }
                        reasonList.add(otherReasonEdit.getText().toString());
                    }
                    // Reasons are joined with commas: selected A and B plus typed C give "A,B,C".
                    // With nothing selected and nothing typed, no request is built.
                    if (reasonList.size() > 0) {
                        for (int i = 0; i < reasonList.size(); i++) {
                            reason.append(reasonList.get(i));
                            if (i < reasonList.size() - 1) {
                                reason.append(",");
                            }
                        }
                        // headers2 and params2 are shared with loadReasons, so they are cleared
                        // before reuse; the plain fields are encrypted into param and signed into
                        // sign.
                        headers2.clear();
                        headers2.put("token", YZApplication.getInstance().getToken());
                        headers2.put("reason", reason.toString());//退款原因
                        headers2.put("type", selectedMode);// 退款类型 1为退到账户， 2为退至原支付渠道
                        headers2.put("user_course_id", userCourseId);// 课程ID
                        headers2.put("vcode", CommonUtils.getVersionName(this));
                        params2.clear();
                        params2.put("param", SignUtil.encryptParams(headers2));
                        params2.put("sign", SignUtil.buildSign(headers2));
                        // A copy is passed because a pull-to-refresh before the user confirms
                        // would clear and refill params2.
                        showConfirmDialog(new HashMap<String, String>(params2));
                    } else {
                        ToastUtils.show("请选择退还原因");
                    }
                } else {
                    ToastUtils.show("请选择退还原因");
                }
                break;
        }
    }

    /**
     * 弹出是否退班确认框
     */
    private void showConfirmDialog(final Map<String, String> params) {
        // Yes posts the captured params. No discards the reason selection in the adapter's static
        // state and redraws the list so the checks clear.
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(this);
        builder.setMessage("确定要退班吗？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                submitRefund(params);
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                RefundReasonAdapter.getSelectedReasons().clear();
                RefundReasonAdapter.getCheckStates().clear();
                if (reasonAdapter != null) {
                    reasonAdapter.notifyDataSetChanged();
                }
            }
        });
        CustomDialog dialog = builder.create();
        // The dialog is not cancelable by an outside touch or back, and the key listener consumes
        // the search key, so the user must press yes or no.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setCancelable(false);
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_SEARCH) {
                    return true;
                }
                return false;
            }
        });
        dialog.show();
    }

    /**
     * 申请退班
     */
    private void submitRefund(Map<String, String> params) {
        // The loading view is hidden in every callback. Only a single-object success shows the
        // result dialog; server messages are toasted, and both failure paths show the network
        // toast.
        showLoading();
        postRequestWithListener(ApiUrls.getInstance().setTsRefundUrl, params, new JsonResponseHandler<String>(ClassCashRefundReasonActivity.this, String.class) {
            @Override
            protected void onSuccess(ArrayList<String> result) {
                hideLoading();
            }

            @Override
            protected void onSuccess(String result) {
                hideLoading();
                DialogUtils.showMessageDialog(ClassCashRefundReasonActivity.this, R.string.shenqingtuiban, true);
            }

            @Override
            protected void onMsg(String msg, String code) {
                hideLoading();
                ToastUtils.show(msg);
            }

            @Override
            protected void onFailure(String errorMsg) {
                hideLoading();
                ToastUtils.show(R.string.net_no);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hideLoading();
                ToastUtils.show(R.string.net_no);
            }
        });
    }

    /**
     * 获取退款原因
     */
    private void loadReasons(final int mode) {
        // Mode 0 is the first or retried load, with full-page progress and error or empty pages.
        // Mode 1 is pull-to-refresh, which ends the refresh indicator and toasts instead of
        // replacing the page.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("user_course_id", userCourseId);
        headers2.put("type", refundType);
        headers2.put("vcode", CommonUtils.getVersionName(this));
        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));
        if (mode == 0) {
            showProgress();
        }
        postRequestWithListener(ApiUrls.getInstance().getRefundReasonUrl, params2, new JsonResponseHandler<RefundReason>(ClassCashRefundReasonActivity.this, RefundReason.class) {

            // The list form of the response is ignored; only the single RefundReason object is
            // handled.
            @Override
            protected void onSuccess(ArrayList<RefundReason> list) {
            }

            @Override
            protected void onSuccess(RefundReason result) {
                hideLoading();
                recyclerView.refreshComplete();
                // A null result is shown as the default empty tip.
                if (result != null) {
                    bindReasons(result);
                    showContent();
                } else {
                    showEmptyTip(null);
                }
            }

            @Override
            protected void onMsg(String msg, String code) {
                if (mode == 0) {
                    hideLoading();
                    showEmptyTip(msg);
                } else {
                    recyclerView.refreshComplete();
                    ToastUtils.show(msg);
                }
            }

            @Override
            protected void onFailure(String errorMsg) {
                if (mode == 0) {
                    hideLoading();
                    showLoadError();
                } else {
                    recyclerView.refreshComplete();
                    ToastUtils.show(R.string.net_no);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (mode == 0) {
                    hideLoading();
                    showLoadError();
                } else {
                    recyclerView.refreshComplete();
                    ToastUtils.show(R.string.net_error);
                }
            }
        });
    }

    /**
     * 绑定退款原因
     */
    private void bindReasons(final RefundReason reason) {
        // Replaces the adapter's reasons, then picks the refund mode from which of ref_cash and
        // ref_yue are present.
        reasonAdapter.setReasons(reason.getReasons());

        if (reason.getRef_cash() == null || reason.getRef_yue() == null) {

            // Only ref_yue present: mode "1", the balance radio is checked and made unclickable so
            // it cannot be turned off, and the cash radio is hidden.
            if (reason.getRef_yue() != null) {//如果是退余额
                RefundInfo refundInfo = reason.getRef_yue();
                refundMode = "1";
                balanceRadio.setChecked(true);
                balanceRadio.setClickable(false);
                setBalanceText(reason);
                contentText.setText(formatBalanceSummary(refundInfo));
                balanceRadio.setVisibility(View.VISIBLE);
                cashRadio.setVisibility(View.GONE);
            } else if (reason.getRef_cash() != null) {//如果是退现金
                // Only ref_cash present: mode "2", with the same treatment for the cash radio and
                // the balance radio hidden.
                cashRadio.setChecked(true);
                cashRadio.setClickable(false);
                refundMode = "2";
                setCashText(reason);
                contentText.setText(formatCashSummary(reason.getRef_cash()));
                balanceRadio.setVisibility(View.GONE);
                cashRadio.setVisibility(View.VISIBLE);
            } else {
                // Neither present: both radios are hidden, and refundMode keeps its earlier value.
                balanceRadio.setVisibility(View.GONE);
                cashRadio.setVisibility(View.GONE);
            }
        } else {
            // Both present: mode "3", both radios stay clickable, and the summary starts with the
            // balance breakdown.
            refundMode = "3";
            cashRadio.setClickable(true);
            balanceRadio.setClickable(true);
            setBalanceText(reason);
            setCashText(reason);
            contentText.setText(formatBalanceSummary(reason.getRef_yue()));
            balanceRadio.setVisibility(View.VISIBLE);
            cashRadio.setVisibility(View.VISIBLE);
        }
        // Swaps the summary with the balance radio: checked shows the balance breakdown, unchecked
        // shows the cash breakdown. Registered on every load, replacing the previous listener.
        balanceRadio.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    contentText.setText(formatBalanceSummary(reason.getRef_yue()));
                } else {
                    contentText.setText(formatCashSummary(reason.getRef_cash()));
                }
            }
        });
    }

    /**
     * 退余额的content
     */
    private String formatBalanceSummary(RefundInfo refundInfo) {
        // Lists each amount that is not the exact string "0" on its own line. Each part ends with
        // a comma, the last comma is dropped, and the rest become newlines. For example, yue
        // "1000", coupon "0" and ticket "2" give a balance line of 10.00 yuan and a line of 2
        // class tickets.
        StringBuffer content = new StringBuffer();
        if (!TextUtils.equals(refundInfo.getYue(), "0")) {
            content.append("退还至星禾账户：");
            content.append(formatMoney(refundInfo.getYue())).append("元").append(",");
        }
        if (!TextUtils.equals(refundInfo.getCoupon(), "0")) {
            content.append("退还优惠券：").append(formatMoney(refundInfo.getCoupon())).append("元").append(",");
        }
        if (!TextUtils.equals("0", refundInfo.getTicket())) {//退课次券信息
            content.append("退还课次券：");
            content.append(refundInfo.getTicket()).append("课次").append(",");
        }
        String contentStr = content.toString();
        if (contentStr.endsWith(",")) {
            contentStr = contentStr.substring(0, contentStr.length() - 1);
        }
        if (contentStr.startsWith(",")) {
            contentStr = contentStr.substring(1, contentStr.length() - 1);
        }
        contentStr = contentStr.replaceAll(",", "\n");
        return contentStr;
    }

    /**
     * 退现金的content
     */
    private String formatCashSummary(RefundInfo refundInfo) {
        // Same layout as formatBalanceSummary, with the cash amount returned to the original
        // channel first. For example, cash "5000", yue "0", coupon "300" and ticket "0" give a
        // 50.00 cash line and a 3.00 coupon line.
        StringBuffer content = new StringBuffer();
        if (!TextUtils.equals(refundInfo.getCash(), "0")) {
            content.append("退还至原现金支付渠道：" + formatMoney(refundInfo.getCash()) + "元").append(",");
        }
        if (!TextUtils.equals(refundInfo.getYue(), "0")) {
            content.append("退还至星禾账户：");
            content.append(formatMoney(refundInfo.getYue())).append("元").append(",");
        }
        if (!TextUtils.equals(refundInfo.getCoupon(), "0")) {
            content.append("退还优惠券：").append(formatMoney(refundInfo.getCoupon())).append("元").append(",");
        }
        if (!TextUtils.equals("0", refundInfo.getTicket())) {//退课次券信息
            content.append("退还课次券：");
            content.append(refundInfo.getTicket()).append("课次").append(",");
        }
        String contentStr = content.toString();
        if (contentStr.endsWith(",")) {
            contentStr = contentStr.substring(0, contentStr.length() - 1);
        }
        if (contentStr.startsWith(",")) {
            contentStr = contentStr.substring(1, contentStr.length() - 1);
        }
        contentStr = contentStr.replaceAll(",", "\n");
        return contentStr;
    }

    /**
     * 格式化浮点数
     *
     * @param priceStr 原始数据金额（分）
     * @return 两位小数的金额（元）
     */
    private String formatMoney(String priceStr) {
        // Amounts arrive in fen as strings and are scaled to yuan: "1250" becomes 12.5 and prints
        // as "12.50", and "5" prints "0.05". Non-numeric input makes parseDouble throw.
        DecimalFormat df = null;
        if (df == null) {
            df = new DecimalFormat("##0.00");
        }
        double value = Double.parseDouble(priceStr) * 0.01;
        return df.format(value);
    }

    private void setCashText(RefundReason reason) {
        // The radio label is the resource text, then a new line with the option's description in
        // brackets. Everything from the line break on is drawn at 12dp in the accent colour.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResources().getString(R.string.cb_cash_text));
        buffer.append("\n(");
        buffer.append(reason.getRef_cash().getDes() + ")");
        SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
        builder.setSpan(new AbsoluteSizeSpan(12, true), buffer.toString().indexOf("\n"),
                buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), buffer.toString().indexOf("\n"),
                buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        cashRadio.setText(builder);
    }

    private void setBalanceText(RefundReason reason) {
        // Same label layout as setCashText, built from ref_yue's description; callers invoke it
        // only when ref_yue is present.
        StringBuffer buffer = new StringBuffer();
        buffer.append(getResources().getString(R.string.cb_yue_text));
        buffer.append("\n(");
        buffer.append(reason.getRef_yue().getDes() + ")");
        SpannableStringBuilder builder = new SpannableStringBuilder(buffer.toString());
        builder.setSpan(new AbsoluteSizeSpan(12, true), buffer.toString().indexOf("\n"),
                buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.parseColor("#ED286F")), buffer.toString().indexOf("\n"),
                buffer.toString().length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        balanceRadio.setText(builder);
        balanceRadio.requestLayout();
    }

    @Override
    protected void onDestroy() {
        // Clears the adapter's static selection so the next screen starts empty, and asks
        // RequestManager to cancel pending requests for both the reason and refund endpoints.
        super.onDestroy();
        RefundReasonAdapter.getSelectedReasons().clear();
        RefundReasonAdapter.getCheckStates().clear();
        RequestManager.cancel(ApiUrls.getInstance().getRefundReasonUrl);
        RequestManager.cancel(ApiUrls.getInstance().setTsRefundUrl);
    }
}
