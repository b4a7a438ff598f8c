/*
 * Lets the user pick one coupon for an order and hands it back to the screen that started it. The
 * order id and any earlier choice arrive in the intent. Every onResume reloads the list with
 * full-screen progress, empty and error states, while pull-to-refresh reloads quietly and reports
 * problems by toast. A response is flattened into one list, with a header row before the usable
 * group and another before the unusable group, and handed to CouponAdapter, which tracks the
 * selection through onItemClick. The submit button ends the screen with RESULT_OK and the chosen
 * coupon, or with code 998 when nothing is chosen.
 */
package com.gardano.yzw.conpons;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Coupons;
import com.gardano.yzw.model.CouponsSelect;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.dancesnew.PaymentClassActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * @description：选择优惠卷的列表
 */
public class CouponsSelectActivity extends BaseTitleActivity implements CouponAdapter.ItemClickListener {

    /**
     * 订单序号
     */
    private String orderId = "0";

    private XRecyclerView recyclerView;
    private CouponAdapter couponsAdapter;

    /**
     * 确认选择按钮
     */
    private TextView submitButton;

    /**
     * 底部布局容器
     */
    private LinearLayout bottomLayout;

    /**
     * 已经选择的优惠券
     */
    private Coupons selectedCoupon;

    private boolean needRefresh = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupons_select);
        setTitleBarBackground(R.color.title_blue_dark);
        setTitleText("选择优惠券");
        // 获取订单号
        Intent intent = getIntent();
        // getStringExtra returns null when the extra is missing, which replaces the "0" default
        // and is then sent as order_id.
        orderId = intent.getStringExtra("order_id");
        // The earlier choice is preselected only when the adapter is first created in showCoupons;
        // reloads don't apply it again.
        selectedCoupon = (Coupons) intent.getSerializableExtra("coupons_bean");

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this screen refetches the list and shows the
        // progress view again.
        loadCoupons(0);
    }

    @Override
    protected void setupViews() {
        super.setupViews();
        bottomLayout = (LinearLayout) findViewById(R.id.acps_layout_bottom);
        submitButton = (TextView) findViewById(R.id.acps_tv_submit);

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no adapter yet, for example before the first load succeeds, submitting
                // counts as no choice.
                if(couponsAdapter!=null){
                    if(couponsAdapter.getSelectedCoupon()!=null){
                        // 选择优惠券，返回控制
                        Intent intent=new Intent(CouponsSelectActivity.this,PaymentClassActivity.class);
                        // setResult only hands this intent to the caller's onActivityResult;
                        // naming PaymentClassActivity as the component doesn't start it.
                        intent.putExtra("coupons_data",couponsAdapter.getSelectedCoupon());
                        CouponsSelectActivity.this.setResult(Activity.RESULT_OK,intent);
                        CouponsSelectActivity.this.finish();
                    }else{
                        // 未选择优惠券
                        Intent intent=new Intent(CouponsSelectActivity.this,PaymentClassActivity.class);
                        // 998 is the result code for no coupon chosen, distinct from RESULT_OK and
                        // RESULT_CANCELED.
                        CouponsSelectActivity.this.setResult(998,intent);
                        CouponsSelectActivity.this.finish();
                    }

                }else{
                    // 未选择优惠券
                    Intent intent=new Intent(CouponsSelectActivity.this,PaymentClassActivity.class);
                    CouponsSelectActivity.this.setResult(998,intent);
                    CouponsSelectActivity.this.finish();
                }
            }
        });
        initRecyclerView();
    }

    private void initRecyclerView(){
        // 初始化recycler
        recyclerView = (XRecyclerView) findViewById(R.id.xrecycler_view);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        // Load-more is off, so only pull-to-refresh calls back here, reloading with type 1.
        recyclerView.setLoadingMoreEnabled(false);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                loadCoupons(1);
            }

            @Override
            public void onLoadMore() {
            }
        });
    }

    /**
     * 网络请求错误，显示界面
     */
    public void showLoadError() {
        showError(new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                // Retry reloads as type 0, bringing back the full-screen progress.
                loadCoupons(0);
            }
        });


    }

    /**
     * 显示空数据界面
     */
    public void showEmptyMessage(String str) {

        // Null or empty server text falls back to the default no-coupons message.
        showEmpty(TextUtils.isEmpty(str) ? "暂无可用优惠劵" : str, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                loadCoupons(0);
            }
        });

    }

    /**
     * 加载优惠券的数据
     */
    private void loadCoupons(final int type) {
        // headers2 and params2 are shared inherited maps, so both are cleared first to drop the
        // previous request's keys. The headers must be complete before the next step, because the
        // encrypted param and the sign are both computed from them.
        headers2.clear();
        headers2.put("token", YZApplication.getInstance().getToken());
        headers2.put("order_id", orderId);
        headers2.put("vcode", CommonUtils.getVersionName(this)); // 版本号

        params2.clear();
        params2.put("param", SignUtil.encryptParams(headers2));
        params2.put("sign", SignUtil.buildSign(headers2));

        // Type 0 is the initial or retry load with the progress screen; type 1 is pull-to-refresh,
        // which has its own indicator.
        if (type == 0) {
            showProgress();
        }
        postRequestWithListener(ApiUrls.getInstance().getCouponSp14Url, params2, new JsonResponseHandler<CouponsSelect>(this, CouponsSelect.class) {

            @Override
            protected void onSuccess(final CouponsSelect result) {
                onCouponsLoaded(result);
            }

            // A list-shaped data payload arrives here and is ignored.
            @Override
            protected void onSuccess(ArrayList<CouponsSelect> array) {

            }

            @Override
            protected void onMsg(String str, String code) {
                // On initial loads a server message replaces the screen with the empty view.
                // During a refresh it only toasts and stops the refresh animation, so the current
                // list stays.
                if (type == 0) {
                    showEmptyMessage(str);
                } else {
                    ToastUtils.show(str);
                    recyclerView.refreshComplete();
                }

            }

            @Override
            protected void onFailure(String msg) {
                // onFailure covers empty or unparseable responses and the Volley error listener
                // below covers transport errors; both react the same way for each type.
                if (type == 0) {
                    showLoadError();
                } else {
                    ToastUtils.show(R.string.net_error);
                    recyclerView.refreshComplete();
                }

            }

            protected void onCouponsLoaded(CouponsSelect result) {
                // Ends any running pull-to-refresh before the list is rebuilt.
                recyclerView.refreshComplete();
                showCoupons(result);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if (type == 0) {
                    showLoadError();
                } else {
                    ToastUtils.show(R.string.net_error);
                    recyclerView.refreshComplete();
                }

            }
        });

    }

    /**
     * 显示优惠券列表
     *
     * @param couponsBean 优惠券
     */
    private void showCoupons(CouponsSelect couponsBean) {
        // Two empty but non-null groups pass these checks and lead to the content view with no
        // rows.
        if (couponsBean == null) {
            showEmptyMessage(null);
        } else {
            if (couponsBean.getInuse() == null && couponsBean.getNouse() == null) {
                showEmptyMessage(null);
            } else {
                List<Coupons> couponses = new ArrayList<>();
                if (couponsBean.getInuse() != null && couponsBean.getInuse().size() != 0) {
                    // view_type -2 marks a header row carrying only a header name.
                    Coupons header1 = new Coupons();
                    header1.setHeader_name("可用优惠券");
                    header1.setView_type(-2);
                    couponses.add(header1);
                    couponses.addAll(couponsBean.getInuse());
                }
                int limitPosition=-1;
                if (couponsBean.getNouse() != null && couponsBean.getNouse().size() != 0) {
                    Coupons header2 = new Coupons();
                    header2.setHeader_name("此订单不可用优惠券");
                    header2.setView_type(-2);
                    couponses.add(header2);
                    // Index of the second header, passed to setLimitPosition. With 3 usable
                    // coupons it is 4 (header 0, coupons 1 to 3), with none usable it is 0, and
                    // with no unusable group it stays -1.
                    limitPosition=couponses.size()-1;
                    couponses.addAll(couponsBean.getNouse());
                }
                showContent();
                // The first load builds the adapter and wires selection and clicks; later loads
                // only swap the data and limit and call notifyDataSetChanged, without calling
                // selectCoupon again.
                if (couponsAdapter == null) {
                    couponsAdapter = new CouponAdapter(this, couponses, null, true);
                    couponsAdapter.setLimitPosition(limitPosition);
                    couponsAdapter.selectCoupon(selectedCoupon);
                    couponsAdapter.setOnItemClickListener(this);
                    recyclerView.setAdapter(couponsAdapter);
                } else {
                    couponsAdapter.setCoupons(couponses);
                    couponsAdapter.setLimitPosition(limitPosition);
                    couponsAdapter.notifyDataSetChanged();
                }

            }
        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        couponsAdapter = null;
        RequestManager.cancelRequest(ApiUrls.getInstance().getCouponsAtCourseUrl);
    }

    @Override
    public void onItemClick(int position) {
        if (couponsAdapter != null) {
            // Selection state lives in the adapter; it is read only when the submit button is
            // pressed.
            couponsAdapter.toggleSelected(position);
        }
    }


}
