/*
 * Shows a pull-to-refresh news list grouped by date, one page at a time, and opens a detail screen
 * for a tapped article. onCreateView builds the views and, when online, shows the progress layout
 * and calls loadNews for page 1. loadNews posts a signed request. appendNews flattens each
 * non-empty page into newsList as date tags followed by their articles, and pageNum then advances.
 * The adapter is created on the first successful page and shares the newsList object, so later
 * pages only need notifyDataSetChanged. Requests to the news URL are cancelled when the fragment
 * is destroyed.
 */
package com.gardano.yzw.ui.activity.yizishare;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.GroupNewsBean;
import com.gardano.yzw.model.NewsBeanNew;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ItemDataClickListener;
import com.gardano.yzw.listener.ViewClickListener;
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

public class NewsFragment extends BaseLoadingFragment {

    private View rootView;
    private com.telratix.lib.xrecyclerview.XRecyclerView recyclerView;
    private NewsListAdapter newsAdapter;
    private ProgressLayout progressLayout;

    /**
     * Flat list the adapter shows, with tag rows and article rows interleaved. The adapter keeps
     * this same object, so it is only cleared and appended to, never reassigned.
     */
    private List<NewsBeanNew> newsList = new ArrayList<NewsBeanNew>();
    /**
     * Page the next request asks for. It advances only after a non-empty page arrives, so a failed
     * or empty load-more asks for the same page again.
     */
    private int pageNum = 1;
    /**
     * Tells a response which recycler indicator to stop: true for load-more, false for the first
     * load and refresh.
     */
    private boolean loadingMore = false;
    private List<Integer> statusIds = new ArrayList<Integer>();

    public NewsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_yzzixun, container, false);

        initView(rootView);

        // Reset here too, so a recreated view of the same fragment starts again from page 1.
        pageNum = 1;
        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
            showProgressLayout(progressLayout, statusIds);
            loadNews();
        } else {
            showNetError();
        }

        return rootView;
    }

    @Override
    protected void initView(View view) {
        super.initView(view);

        progressLayout = (ProgressLayout) view.findViewById(R.id.fyzzx_progress);

        recyclerView = (com.telratix.lib.xrecyclerview.XRecyclerView) view.findViewById(R.id.fyzzx_rv_zixun);
        final LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        // Load-more stays off until a non-empty page arrives, so the footer cannot ask for page 2
        // before page 1 has loaded.
        recyclerView.setLoadingMoreEnabled(false);


        recyclerView.setLoadingListener(new com.telratix.lib.xrecyclerview.XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // Refresh reuses the page-1 path: the success handler clears newsList whenever
                // pageNum is 1.
                pageNum = 1;
                loadingMore = false;
                loadNews();
            }

            @Override
            public void onLoadMore() {
                // pageNum is left alone here because it already points at the page after the last
                // success.
                loadingMore = true;
                loadNews();
            }

        });
    }

    private void loadNews() {

        // headers and params are base-class maps reused by every request, hence cleared first.
        // param and sign are both derived from the headers filled just above.
        headers.clear();
        headers.put("token", YZApplication.getInstance().getToken());
        headers.put("page_num", String.valueOf(pageNum));
        headers.put("vcode", CommonUtils.getVersionName(getActivity()));

        params.clear();
        params.put("param", SignUtil.encryptParams(headers));
        params.put("sign", SignUtil.buildSign(headers));

        postRequestWithListener(ApiUrls.getInstance().getNewsListSp13Url, params, new JsonResponseHandler(getActivity(), GroupNewsBean.class) {
            @Override
            protected void onSuccess(Serializable obj) {
                handleNews((GroupNewsBean) obj);
            }

            // Success with the whole bean is ignored; rows arrive through the ArrayList overload.
            protected void handleNews(GroupNewsBean bean) {
            }

            @Override
            protected void onSuccess(ArrayList list) {

                // Stop whichever indicator started this request before deciding what to show.
                if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    recyclerView.reset();
                } else {
                    recyclerView.refreshComplete();
                }

                // A null list is treated as a network failure: error layout plus toast. Rows
                // already in newsList stay in the adapter.
                if (list == null) {
                    showNetError();
                    if (null != newsAdapter) {
                        newsAdapter.notifyDataSetChanged();
                    }
                    ToastUtils.showLongToastRes(R.string.net_no);
                } else {
                    // An empty page ends paging. On page 1 it means there is no news at all; on a
                    // later page the content already shown stays.
                    if ((null != list) && (list.isEmpty())) {
                        recyclerView.setLoadingMoreEnabled(false);
                        ToastUtils.showToastRes(R.string.str_no_datas);
                        recyclerView.noMoreLoading();

                        if (pageNum == 1) {
                            showNoNews();
                        } else {
                            updateLayout(progressLayout, statusIds);
                        }
                    } else {
                        // On page 1 (first load or refresh) the old rows are dropped so the new
                        // page replaces them; later pages append. Example: after page 1 succeeds
                        // pageNum is 2, so load-more fetches page 2, appends it and sets pageNum
                        // to 3.
                        if (1 == pageNum) {
                            newsList.clear();
                        }

                        pageNum += 1;
                        recyclerView.setLoadingMoreEnabled(true);
                        updateLayout(progressLayout, statusIds);

                        appendNews(list);
                    }

                    // The adapter is created once, wrapping newsList itself; later successes only
                    // notify it.
                    if (null == newsAdapter && null != newsList) {
                        newsAdapter = new NewsListAdapter(getActivity(), newsList);
                        recyclerView.setAdapter(newsAdapter);
                    } else if (null != newsAdapter) {
                        newsAdapter.notifyDataSetChanged();
                    }

                    // The click listener is set again after every success. A tap opens the detail
                    // activity with the tapped bean as the newsbean extra.
                    if (null != newsAdapter) {
                        newsAdapter.setOnItemClickListener(new ItemDataClickListener<NewsBeanNew>() {
                            @Override
                            public void onItemDataClick(View view, NewsBeanNew newsBean, int position) {
                            	Intent intent = new Intent(getActivity(), YZShareNewsDetailActivity.class);
								intent.putExtra("newsbean", newsBean);
								startActivity(intent);
                            }
                        });
                    }
                }

            }

            @Override
            protected void onMsg(String message, String statusCode) {
                // The error layout appears only if no page has been shown yet. Otherwise the
                // content layout is restored, and in both cases the message is toasted.
                dismissLoadingDialog();
                if (null == newsAdapter) {
                    showNetError();
                } else {
                    updateLayout(progressLayout, statusIds);
                }
                if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    recyclerView.reset();
                } else {
                    recyclerView.refreshComplete();
                }

                ToastUtils.showToast(message);
            }

            @Override
            protected void onFailure(String errorCode) {
                // Failures keep the existing rows and fall back to the error layout only before
                // the first successful page; both branches show the same network toast.
                if (null == newsAdapter) {
                    showNetError();
                }

                if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    recyclerView.reset();

                    ToastUtils.showLongToastRes(R.string.net_no);
                } else {
                    recyclerView.refreshComplete();

                    ToastUtils.showLongToastRes(R.string.net_no);
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Volley transport errors are handled exactly like onFailure.
                if (null == newsAdapter) {
                    showNetError();
                }

                if (loadingMore) {
                    recyclerView.loadMoreComplete();
                    recyclerView.reset();

                    ToastUtils.showLongToastRes(R.string.net_no);
                } else {
                    recyclerView.refreshComplete();

                    ToastUtils.showLongToastRes(R.string.net_no);
                }
            }
        });
    }


    /**
     * Flattens grouped results into newsList. Each non-null group with articles adds a tag row
     * carrying the group's show time, then its articles. The first article gets show type 1 when
     * it is alone and 2 otherwise. Example: groups A (3 articles), B (1) and C (0) give tag A, A1
     * type 2, A2, A3, tag B, B1 type 1; C adds nothing. The other articles keep their own show
     * type.
     */
    private void appendNews(List<GroupNewsBean> list) {
        if (null == list) {
            return;
        }

        int length = list.size();
        if (0 == length) {
            return;
        }
        GroupNewsBean group = null;
        for (int i = 0; i < length; i++) {
            group = list.get(i);
            if (null != group) {
                NewsBeanNew tag = new NewsBeanNew();
                // The adapter recognises a tag row by this exact title, so the two strings must
                // stay the same.
                tag.setTitle("NEWSTAG");
                tag.setAddtime(group.getShow_time());

                // This local shadows the field of the same name; the field is reached through
                // this.newsList below.
                List<NewsBeanNew> newsList = group.getArticle_list();
                if ((null != newsList) && (newsList.size() > 0)) {
                    this.newsList.add(tag);

                    NewsBeanNew nextItem = null;
                    if (1 == newsList.size()) {
                        nextItem = newsList.get(0);
                        nextItem.setnShowType(1);
                        newsList.set(0, nextItem);
                    } else if (newsList.size() > 1) {
                        nextItem = newsList.get(0);
                        nextItem.setnShowType(2);
                        newsList.set(0, nextItem);
                    }

                    this.newsList.addAll(newsList);
                }
            }
        }
    }


    private void showNetError() {
        // Retry reloads with the current pageNum and loadingMore values, and when offline it only
        // shows a toast.
        showErrorLayout(progressLayout, statusIds, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    loadNews();
                } else {
                    ToastUtils.showToastRes(R.string.net_no);
                }
            }
        });
    }

    private void showNoNews() {
        // Empty layout used only when page 1 returns no groups.
        showEmptyLayout("没有资讯", "没有资讯", progressLayout, statusIds);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Asks RequestManager to cancel pending requests made to the news list URL when the
        // fragment goes away.
        RequestManager.cancelRequests(ApiUrls.getInstance().getNewsListSp13Url);
    }
}
