/*
 * Shows the user's balance and a paged list of balance change entries. Every request goes through
 * loadLogs with a type code: 0 for the first or retry load, 1 for pull-to-refresh and 2 for
 * load-more. The shared pageNum field sets which page is requested. onResume and refresh reset it
 * to 1, load-more raises it first, and failed load-more calls lower it again. The response handler
 * writes the balance into the list header, then replaces or appends to the adapter's list
 * depending on the type. The inner adapter binds each Account entry to a row.
 */
package com.gardano.yzw.ui.fragment.usercenter;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Account;
import com.gardano.yzw.model.YueBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BalanceFragment extends BaseLoadingFragment {
    private TextView balanceView;
    private TextView emptyView;
    private XRecyclerView listView;
    private AccountLogAdapter adapter;
    /**
     * One-based page sent as page_num. It must match how many pages the adapter holds, so every
     * change to it is paired with a load of that page or a rollback.
     */
    private int pageNum = 1;

    private ProgressLayout progressLayout;
    /**
     * Passed with progressLayout to the base class's showErrorLayout and updateLayout, which
     * switch between the error and content states.
     */
    private List<Integer> loadingTags = new ArrayList<Integer>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_myaccount, container, false);
        initView(view);
        return view;
    }

    @Override
    public void onResume() {
        // Loads only when the network is up and the fragment is visible. The list starts again
        // from page 1 with type 0, so stale appended pages are replaced. With no network the error
        // layout is shown instead.
        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
            if (isVisible()) {
                pageNum = 1;
                loadLogs(0);
            }
        } else {
            showLoadError();
        }
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels outstanding requests keyed by the balance-list and user-info URLs when the
        // fragment is destroyed.
        RequestManager.cancelAll(ApiUrls.getInstance().getBalanceListUrl);
        RequestManager.cancelAll(ApiUrls.getInstance().getUserInfoByTokenUrl);
    }

    @Override
    protected void initView(View view) {
        // The header is inflated with no parent and added to the XRecyclerView. So balanceView
        // lives inside the list header, while emptyView and the progress layout come from the
        // fragment's own layout.
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.yue_msg_header, null);

        progressLayout = (ProgressLayout) view.findViewById(R.id.fmcs_progress);

        balanceView = (TextView) headerView.findViewById(R.id.ama_tv_yue);
        emptyView = (TextView) view.findViewById(R.id.ama_tv_nochange);
        listView = (XRecyclerView) view.findViewById(R.id.xrecycler_view);
        listView.addHeaderView(headerView);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        // 这里用线性显示，类似于listview
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        listView.setLayoutManager(layoutManager);
        listView.setRefreshProgressStyle(22);
        listView.setLaodingMoreProgressStyle(7);
        listView.setArrowImageView(R.drawable.ic_font_downgrey);
        adapter = new AccountLogAdapter();
        listView.setAdapter(adapter);
        // Refresh resets to page 1 and replaces the list. Load-more raises pageNum before
        // requesting, and the failure paths in loadLogs undo that rise.
        listView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                pageNum = 1;
                loadLogs(1);
            }

            @Override
            public void onLoadMore() {
                pageNum += 1;
                loadLogs(2);
            }
        });
    }

    /**
     * The retry button reloads with type 0 but keeps the current pageNum, unlike onResume.
     */
    public void showLoadError() {
        showErrorLayout(progressLayout, loadingTags, new ViewClickListener() {
            @Override
            public void onRetryClick(View v) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    if (isVisible()) {
                        loadLogs(0);
                    }
                } else {
                    ToastUtils.show(R.string.net_no);
                }
            }
        });
    }

    /**
     * Builds a signed request. The inherited headers map is cleared and filled with token,
     * page_num and vcode. The params map is then cleared and given the encrypted headers as
     * "param" and their signature as "sign". Clearing matters because both maps are shared fields
     * reused across calls, so stale keys would change the signature.
     */
    private void loadLogs(final int type) {
        emptyView.setVisibility(View.GONE);
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("page_num", String.valueOf(pageNum));
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.clear();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));
        postRequestWithListener(ApiUrls.getInstance().getBalanceListUrl, params, new JsonResponseHandler(getActivity(), YueBean.class) {
                            @Override
                            protected void onSuccess(Serializable data) {
                                showBalance((YueBean) data);
                            }

                            // Runs on every successful parse. It restores the content layout and
                            // hides the loading dialog, even if the body is null.
                            protected void showBalance(YueBean balance) {
                                updateLayout(progressLayout, loadingTags);
                                dismissLoadingDialog();
                                if (balance != null) {
                                    // Builds " ￥" followed by the text from centsToYuan. The span
                                    // range 1 to 2 covers only the ￥ sign, which is raised and
                                    // drawn at 10dp, while the leading space at index 0 keeps
                                    // normal style. For a body amount of 1250 cents, the text
                                    // starts " ￥" and then shows the converted amount in full
                                    // size.
                                    SpannableStringBuilder ssb = new SpannableStringBuilder();
                                    ssb.append(" ￥");
                                    ssb.append(CommonUtils.centsToYuan(balance.getYue()));
                                    ssb.setSpan(new SuperscriptSpan(), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    ssb.setSpan(new AbsoluteSizeSpan(10, true), 1, 2, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                    balanceView.setText(ssb);
                                }
                                // Types 0 and 1 replace the adapter's list with this page, and
                                // type 1 also stops the refresh spinner. Type 2 appends to the
                                // list that earlier pages left in the adapter and stops the
                                // load-more spinner.
                                if (balance != null && balance.getLog_list().size() != 0) {
                                    if (type == 0) {
                                        adapter.setAccounts(balance.getLog_list());
                                    } else if (1 == type) {
                                        adapter.setAccounts(balance.getLog_list());
                                        listView.refreshComplete();
                                    } else {
                                        adapter.getAccounts().addAll(balance.getLog_list());
                                        listView.loadMoreComplete();
                                    }
                                    adapter.notifyDataSetChanged();
                                    emptyView.setVisibility(View.GONE);
                                } else {
                                    // An empty first page or refresh shows the empty view. An
                                    // empty load-more page means there are no further pages, so
                                    // noMoreLoading is called and the empty view stays hidden
                                    // because earlier rows are still shown. pageNum is not rolled
                                    // back here.
                                    if (2 != type) {
                                        listView.refreshComplete();
                                        emptyView.setVisibility(View.VISIBLE);
                                    } else {
                                        listView.loadMoreComplete();
                                        listView.noMoreLoading();
                                        emptyView.setVisibility(View.GONE);
                                    }
                                    adapter.notifyDataSetChanged();
                                }
                            }

                            // The list-shaped success callback only hides the dialog and leaves
                            // the view unchanged.
                            @Override
                            protected void onSuccess(ArrayList data) {
                                dismissLoadingDialog();
                            }

                            // A server message ends both spinners. For load-more it rolls pageNum
                            // back so the next attempt asks for the same page again.
                            @Override
                            protected void onMsg(String msg, String code) {
                                dismissLoadingDialog();
                                listView.refreshComplete();
                                listView.loadMoreComplete();
                                if (2 == type) {
                                    pageNum -= 1;
                                }
                            }

                            @Override
                            protected void onFailure(String msg) {
                                // User-started loads (types 1 and 2) keep the current rows and
                                // show a toast. A type 0 load has nothing to show, so it switches
                                // to the error layout with a retry button.
                                if (type != 0) {
                                    ToastUtils.show(R.string.net_error);
                                    listView.refreshComplete();
                                    listView.loadMoreComplete();
                                } else {
                                    dismissLoadingDialog();
                                    showLoadError();
                                }
                                if (2 == type) {
                                    pageNum -= 1;
                                }
                            }
                        }
                , new com.android.volley.Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A Volley transport error is handled the same way as onFailure, including
                        // the pageNum rollback for load-more.
                        if (type != 0) {
                            ToastUtils.show(R.string.net_error);
                            listView.refreshComplete();
                            listView.loadMoreComplete();
                        } else {
                            dismissLoadingDialog();
                            showLoadError();
                        }
                        if (2 == type) {
                            pageNum -= 1;
                        }
                    }
                });

    }

    /**
     * Stores whatever list reference setAccounts receives, and appends from loadLogs go into that
     * same list. getItemCount returns 0 while no list has been set.
     */
    class AccountLogAdapter extends RecyclerView.Adapter {
        private List<Account> accounts;

        public List<Account> getAccounts() {
            return accounts;
        }

        public void setAccounts(List<Account> accounts) {
            this.accounts = accounts;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent, so the row is not attached here. The RecyclerView attaches
            // it.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_myaccount, null);
            return new AccountLogViewHolder(v);
        }

        /**
         * getColor(int, Theme) exists only from API 23, hence the annotation and the SDK check
         * that falls back to the one-argument form.
         */
        @TargetApi(23)
        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
            AccountLogViewHolder viewHolder = (AccountLogViewHolder) holder;
            Account account = accounts.get(position);
            viewHolder.nameText.setText(account.getRemark());
            viewHolder.balanceText.setText("余额：" + account.getYue());
            viewHolder.timeText.setText(account.getTime_id());
            // A positive change gets a "+" prefix and blue text. Zero or negative values are shown
            // as given in orange. For example, "5.00" becomes "+5.00" and "-3.00" stays "-3.00".
            if (Double.valueOf(account.getChange()) > 0) {
                viewHolder.changeText.setText((Float.valueOf(account.getChange())) > 0 ? "+" + account.getChange() : account.getChange());
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    viewHolder.changeText.setTextColor(getResources().getColor(R.color.title_blue_darklight, null));
                } else {
                    viewHolder.changeText.setTextColor(getResources().getColor(R.color.title_blue_darklight));
                }
            } else {
                viewHolder.changeText.setText(account.getChange());
                if (android.os.Build.VERSION.SDK_INT >= 23) {
                    viewHolder.changeText.setTextColor(getResources().getColor(R.color.orange, null));
                } else {
                    viewHolder.changeText.setTextColor(getResources().getColor(R.color.orange));
                }
            }
        }

        @Override
        public int getItemCount() {
            return accounts == null ? 0 : accounts.size();
        }

        /**
         * Looks up the four row text views once per inflated row, so binding only sets text and
         * colour.
         */
        private class AccountLogViewHolder extends RecyclerView.ViewHolder {
            private TextView nameText;
            private TextView balanceText;
            private TextView timeText;
            private TextView changeText;

            AccountLogViewHolder(View convertView) {
                super(convertView);
                nameText = (TextView) convertView.findViewById(R.id.ama_i_tv_coursename);
                balanceText = (TextView) convertView.findViewById(R.id.ama_i_tv_yue);
                timeText = (TextView) convertView.findViewById(R.id.ama_i_tv_time);
                changeText = (TextView) convertView.findViewById(R.id.ama_i_tv_money);
            }

        }
    }

}
