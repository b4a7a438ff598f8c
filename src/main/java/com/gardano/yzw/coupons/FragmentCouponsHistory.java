/*
 * Shows the signed-in user's coupons as a paged list inside a pull-to-refresh view. initView binds
 * the views and the refresh listener. onResume or a pull calls sendMyCouponsRequest, whose
 * callback passes the response to resolveMyCouponsData, which appends rows to mList and rebinds
 * CouponsListAdapter. The field start is shared by all of these: it is the page number sent, it
 * grows by one per non-empty page, and it returns to 1 on a header pull. A header pull reloads
 * from page 1, a footer pull appends the next page, and an empty page turns off pulling from the
 * end.
 */
package com.gardano.yzw.coupons;

import com.gardano.yzw.model.Coupons;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.fragment.YZBaseFragment;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.GsonUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONObject;

/**
 * 历史卡卷、可使用卡卷
 *
 */
public class FragmentCouponsHistory extends YZBaseFragment {
    private View view;
    private List<Coupons> mList = new ArrayList<Coupons>();
    private PullToRefreshListView plv;
    private TextView mtvNo;
    private CouponsListAdapter adapter;
    private ListView mListView;
    /**
     * mIsUseful is handed to the CouponsListAdapter at both places it is created; the no-arg
     * constructor leaves it false.
     */
    private int id; private String name; private boolean mIsUseful = false;
    /**
     * One-based number of the next page to request; it is sent as page_num and only advances after
     * a page with rows arrives.
     */
    private int start = 1;

    public FragmentCouponsHistory() {
    }

    public FragmentCouponsHistory(int id) {
        this.id = id;
        if (2 == id) {
            mIsUseful = false;
        }
    }

    /**
     * The only constructor that can set the adapter flag to true; the others leave it false.
     */
    public FragmentCouponsHistory(int id, String name, boolean isUseful) {
        this.id = id;
        this.name = name;
        this.mIsUseful = isUseful;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_coupons, null);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Asks for the first page only while none has loaded; otherwise the loaded rows are
        // shown again.
        if (start == 1) {
            sendMyCouponsRequest();
        } else if (adapter != null && mListView.getAdapter() == null) {
            mListView.setAdapter(adapter);
        }
    }

    /**
     * 获取卡券
     */
    private void sendMyCouponsRequest() {
        // A TreeMap keeps its keys sorted, so getParams and getSign both receive page_num, token
        // and type in that order.
        Map<String, String> map = new TreeMap<String, String>();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("type", "0");
        map.put("page_num", start + "");
        // The request carries only the encoded param string and its sign, not the raw fields.
        final Map<String, String> params = new TreeMap<String, String>();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));
        // Without an attached activity nothing is sent and no progress dialog appears.
        if (getActivity() != null) {
            showProgressDialog();
            sendPost4LilstRequest(Config.getInstance().GET_MYCOUPONS, params, null, plv, new BaseAuth4ListResponseListener<Coupons>(getActivity()) {
                @Override
                protected void processEmptyData(String response) {
                    // An empty response ends the refresh animation and allows only the header
                    // pull, so the next attempt is a full reload from page 1.
                    ToastUtils.show(R.string.net_no);
                    plv.onRefreshComplete();
                    plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    dismissDialog();
                }

                @Override
                protected void processData(String response) {
                    // The dialog and the refresh animation are closed before parsing, so they end
                    // even when the response holds an error code.
                    dismissDialog();
                    plv.onRefreshComplete();
                    resolveMyCouponsData(response);
                }
            });

        }
    }

    /**
     * 处理 我的卡券
     *
     * @param response
     */
    private void resolveMyCouponsData(String response) {
        ReturnData<List<Coupons>> rd = new ReturnData<List<Coupons>>();
        // Fields are filled in the order code, msg, data; if a step throws, the fields set before
        // it keep their values and the rest stay as a new ReturnData has them.
        try {
            JSONObject jo = new JSONObject(response);
            rd.setCode(jo.getString("code"));
            rd.setMsg(jo.getString("msg"));
            List<Coupons> listdata = GsonUtils.fromJson(jo.getString("data"), new TypeToken<List<Coupons>>() {
            }.getType());
            rd.setData(listdata);
        } catch (Exception e) {

        }
        // 200 is handled as success, 115 leads to a new login, and any other code is shown as a
        // failure.
        if (TextUtils.equals(rd.getCode(), "200")) {

            if (rd.getData() != null) {
                // An empty page means there are no more rows. With nothing loaded, the empty-state
                // text shows. Otherwise the held rows are rebound, the last one is selected and
                // pulling from the end is turned off.
                if (rd.getData().size() == 0) {
                    mList.addAll(rd.getData());
                    if (mList.size() == 0) {
                        mListView.setVisibility(View.VISIBLE);
                        mtvNo.setVisibility(View.VISIBLE);
                        mtvNo.setText("没有历史券");
                    } else {
                        mtvNo.setVisibility(View.GONE);
                        mListView.setVisibility(View.VISIBLE);
                        if (adapter == null) {
                            adapter = new CouponsListAdapter(getActivity(), mList, 0, mIsUseful, false);
                        }
                        adapter.setList(mList);
                        mListView.setAdapter(adapter);
                        mListView.setSelection(mList.size() - 1);
                        ToastUtils.show("没有更多数据");
                    }
                    plv.onRefreshComplete();
                    plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
                    return;
                }
                // A first page replaces whatever rows are held, so reloading page 1 from onResume
                // does not duplicate them.
                if (start == 1 && mList.size() > 0) {
                    mList.clear();
                }
                // position is the index of the first new row. For example, with 10 rows held and
                // 10 more arriving, the list scrolls to row 10, the top of the new page, and start
                // moves from 2 to 3.
                int position = mList.size();
                mList.addAll(rd.getData());
                start++;
                if (null != getActivity()) {
                    mtvNo.setVisibility(View.GONE);
                    if (adapter == null) {
                        adapter = new CouponsListAdapter(getActivity(), mList, 0, mIsUseful, false);
                    }
                    adapter.setList(mList);
                    mListView.setAdapter(adapter);
                    mListView.setSelection(position);
                    plv.onRefreshComplete();
                    // Rows arrived, so pulling from the end is enabled again for the next page,
                    // with its labels set again.
                    plv.setMode(PullToRefreshBase.Mode.BOTH);
                    plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
                    plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
                    plv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
                } else {
                    mListView.setVisibility(View.VISIBLE);
                    mtvNo.setVisibility(View.VISIBLE);
                    mtvNo.setText("获取失败，下拉重新获取");
                    mList.clear();
                    start = 1;
                }
            } else {
                plv.onRefreshComplete();
                plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
            }
        } else if (TextUtils.equals(rd.getCode(), "115")) {
            ToastUtils.show(rd.getMsg());
            if (getActivity() != null) {
                DialogUtils.showLoginDialogNew(getActivity(), "用户信息验证失败，请重新登录！");
            }
        } else {
            // The failure text only appears over an empty list; rows already held stay visible.
            if (mList.size() == 0) {
                mtvNo.setVisibility(View.VISIBLE);
                mtvNo.setText("获取失败，下拉重试");
            } else {
                mtvNo.setVisibility(View.GONE);
            }
            ToastUtils.show(rd.getMsg());
        }
    }

    private void initView(View v) {
        mtvNo = (TextView) v.findViewById(R.id.fco_tv_no);
        mtvNo.setVisibility(View.GONE);
        plv = (PullToRefreshListView) v.findViewById(R.id.fco_lv_coupons);
        mListView = plv.getRefreshableView();
        // BOTH lets a header pull reload and a footer pull fetch the page numbered by start.
        plv.setMode(PullToRefreshBase.Mode.BOTH);
        plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
        plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        plv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                if (getActivity() != null) {
                    refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(Util.getCurrentTime(getActivity()));
                }
                // A header pull clears the rows and notifies the adapter before the request, so
                // old rows vanish at once, then restarts at page 1. A footer pull sends the
                // current start unchanged.
                if (plv.isHeaderShown()) {
                    mList.clear();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    start = 1;
                    sendMyCouponsRequest();
                } else if (plv.isFooterShown()) {
                    sendMyCouponsRequest();
                }
            }
        });
        // The 8 is treated as dp when an activity is available to convert it, and as raw pixels
        // otherwise.
        if (null != getActivity()) {
            mListView.setDividerHeight(Util.dip2px(getActivity(), 8));
        } else {
            mListView.setDividerHeight(8);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests still pending under the coupon-list URL, the same key the request was
        // sent with.
        YZApplication.getInstance().cancelPendingRequests(Config.getInstance().GET_MYCOUPONS);
    }
}
