/*
 * Shows the user's balance, passed in as the user_yue extra, and a paged list of balance changes
 * fetched by POST with the token and a page number. The field start holds the next page to
 * request. A pull down or onRestart clears the list and resets start to 1; a pull up requests
 * start again, and start advances only after a page with rows arrives. resolveMyAccountData
 * appends each page to mlistAccount and rebuilds the adapter. It switches the pull mode to BOTH
 * when more rows may follow, or back to PULL_FROM_START when a page is empty.
 */
package com.gardano.yzw.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener2;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.CommonAdapter;
import com.gardano.yzw.dances.util.CommonViewHolder;
import com.gardano.yzw.dances.util.GsonUtils;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Account;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyAccountDetailActivity extends YZBaseTitleActivity {

    private TextView mtvYue, mtvNo;
    private InnerListView mlvAccount;
    private PullToRefreshScrollView psv;

    /**
     * All rows loaded so far across pages; the adapter is rebuilt over this list after each page.
     */
    private List<Account> mlistAccount = new ArrayList<Account>();
    /**
     * Next page number to request, starting at 1.
     */
    private int start = 1;
    /**
     * Row count recorded on the previous page after the first; setListSelection scrolls to it on
     * the next page.
     */
    private int nLastItem = 0;
    private String miYue = "0";

    @Override
    protected void onCreate(@Nullable Bundle arg0) {
        super.onCreate(arg0);
        setContentView(R.layout.activity_myaccount);

        setTitle("我的余额");

        // getExtras() is dereferenced directly, so the launching intent must carry extras.
        miYue = getIntent().getExtras().getString("user_yue");
        LogUtils.SystemOut("account detail userbalance: " + miYue);
        mtvYue.setText(miYue);

        sendMyAccountRequest(start);
    }

    /**
     * Reloads from page 1 each time the activity returns from being stopped, discarding the rows
     * already shown.
     */
    @Override
    protected void onRestart() {
        start = 1;
        if (mlistAccount != null && mlistAccount.size() > 0) {
            mlistAccount.clear();
        }
        sendMyAccountRequest(start);
        super.onRestart();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels pending requests registered under the balance-list address, so no reply arrives
        // after the screen is gone.
        YZApplication.getInstance().cancelPendingRequests(
                Config.getInstance().H_MY_BALANCELIST);
    }

    @Override
    protected void initView() {
        super.initView();
        mtvYue = (TextView) findViewById(R.id.ama_tv_yue);
        mtvNo = (TextView) findViewById(R.id.ama_tv_nochange);
        mlvAccount = (InnerListView) findViewById(R.id.ama_lv_account);
        psv = (PullToRefreshScrollView) findViewById(R.id.ama_psv_main);

        psv.scrollTo(0, 0);
        // Starts with pull-down only; pull-up is enabled after a page with rows arrives.
        psv.setMode(Mode.PULL_FROM_START);

        // 设置刷新内容
        psv.getLoadingLayoutProxy(false, true).setPullLabel(
                getString(R.string.loading_now));
        psv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
                getString(R.string.loading));
        psv.getLoadingLayoutProxy(false, true).setReleaseLabel(
                getString(R.string.release_to_load));

        psv.setOnRefreshListener(new OnRefreshListener2() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase arg0) {
                arg0.getLoadingLayoutProxy().setLastUpdatedLabel(
                        Util.getCurrentTime(MyAccountDetailActivity.this));
                if (mlistAccount != null) {
                    mlistAccount.clear();

                }
                // A pull down restarts paging and forgets the stored scroll position.
                start = 1;
                nLastItem = 0;
                sendMyAccountRequest(start);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase arg0) {
                arg0.getLoadingLayoutProxy().setLastUpdatedLabel(
                        Util.getCurrentTime(MyAccountDetailActivity.this));
                // Requests the page in start, which already points past the last page loaded.
                sendMyAccountRequest(start);
            }
        });
    }

    /**
     * Builds a new adapter over the whole list each time, so earlier rows are bound again, then
     * restores the scroll position.
     */
    private void initData(List<Account> list) {
        CommonAdapter<Account> adapter = new CommonAdapter<Account>(this, list,
                R.layout.item_myaccount) {

            @Override
            public void convert(CommonViewHolder holder, Account a,int position, View convertView, ViewGroup parent) {
                holder.setText(R.id.ama_i_tv_coursename, a.getRemark())
                        .setText(R.id.ama_i_tv_yue, "余额：" + a.getYue())
                        .setText(R.id.ama_i_tv_time, a.getTime_id());
                // Parses the change text as a number. For example, 12.5 shows green, while -3 or 0
                // shows pink.
                if (Double.valueOf(a.getChange())>0) {
                     holder.setText(R.id.ama_i_tv_money, a.getChange(),
                            R.color.green_light);
                } else {
                    holder.setText(R.id.ama_i_tv_money, a.getChange(),
                            R.color.pink);
                }
            }
        };
        mlvAccount.setAdapter(adapter);
        setListSelection(mlvAccount, list);
    }

    /**
     * Called before start is incremented, so it acts from page 2 on. With pages of 10 rows, page 2
     * selects row 0 and stores 20; page 3 selects row 20 and stores 30.
     */
    public void setListSelection(ListView lv, List<Account> list) {
        if (start > 1) {
            lv.setSelection(nLastItem);
            nLastItem = list.size();
        }
    }

    /**
     * The parameter shadows the field. map and params are shared collections not declared in this
     * class; they are cleared here so one request's values don't carry into the next.
     */
    private void sendMyAccountRequest(final int start) {
        map.clear();
        map.put("token", YZApplication.getInstance().getToken());
        map.put("page_num", String.valueOf(start));
        params.clear();
        params.put("param", Util.getParams(map));
        params.put("sign", Util.getSign(map));

        showProgressDialog();
        sendPost4ListAuthRequest(Config.getInstance().H_MY_BALANCELIST,
                params, new BaseAuth4ListResponseListener<Account>(this) {

                    // An empty reply still ends the refresh and disables pull-up, so the user can
                    // retry by pulling down.
                    @Override
                    protected void processEmptyData(String response) {
                        ToastUtils.show("网络错误");
                        dismissDialog();
                        psv.onRefreshComplete();
                        psv.setMode(Mode.PULL_FROM_START);
                    }

                    @Override
                    protected void processData(String response) {
                        dismissDialog();
                        psv.onRefreshComplete();
                        psv.setMode(Mode.PULL_FROM_START);
                        resolveMyAccountData(response);
                    }

                });
    }

    /**
     * Reads code and msg first. A missing key makes getString throw, and the JSONException is only
     * printed, leaving the list unchanged.
     */
    private void resolveMyAccountData(String response) {
        ReturnData<List<Account>> rd = new ReturnData<List<Account>>();
        List<Account> listyuyue = new ArrayList<Account>();

        JSONObject obj;
        try {
            obj = new JSONObject(response);
            rd.setCode(obj.getString("code"));
            rd.setMsg(obj.getString("msg"));
            String code = rd.getCode();
            if (rd.getCode().equals("200")) {
                String data = obj.isNull("data") ? null : obj.getString("data");
                if (data != null) {
                    // Each array element is read back as a string and mapped to Account by Gson.
                    JSONArray ja = new JSONArray(data);
                    for (int i = 0; i < ja.length(); i++) {
                        listyuyue.add(GsonUtils.fromJson(
                                ja.getString(i), Account.class));
                    }
                    rd.setData(listyuyue);

                } else {
                    ToastUtils.show("余额没有变动");
                }

                if (rd.getData() != null) {
                    if (rd.getData().size() > 0) {

                        // A page-1 reply replaces the existing rows instead of appending to them.
                        if (start == 1 && mlistAccount.size() > 0) {
                            mlistAccount.clear();
                        }
                        mlistAccount.addAll(rd.getData());
                        initData(mlistAccount);

                        start++;
                        mtvNo.setVisibility(View.GONE);
                        psv.setMode(Mode.BOTH);
                        psv.onRefreshComplete();

                    } else {
                        // An empty page shows the no-changes label if nothing has been loaded yet,
                        // or otherwise a no-more-data toast, and turns pull-up off.
                        if (mlistAccount.isEmpty()) {
                            mtvNo.setVisibility(View.VISIBLE);
                        } else {
                            mtvNo.setVisibility(View.GONE);
                            ToastUtils.show("没有更多数据！");
                        }
                        psv.onRefreshComplete();
                        psv.setMode(Mode.PULL_FROM_START);
                    }
                }
            } else if (TextUtils.equals(code, "115")) {
                // Code 115 opens the login dialog instead of showing the server's message.
                Util.showLoginDialog(this);
            } else {
                ToastUtils.show(rd.getMsg());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }
}
