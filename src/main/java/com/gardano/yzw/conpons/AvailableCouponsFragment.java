/*
 * Shows the user's usable coupons in a pull-to-refresh list, with a bottom bar that opens the
 * coupon history screen. onCreateView builds the views in initView. loadCoupons then sends a
 * signed POST with type "1" and the page number. The response handler fills CouponsAdapter and
 * settles the list's refresh state, or swaps in an error or empty layout. The loading listener
 * sets or advances pageNum before each request, and the failure callbacks step it back after a
 * failed load-more. initView must run before loadCoupons, because the callbacks touch emptyView,
 * adapter and recyclerView.
 */
package com.gardano.yzw.conpons;

import android.annotation.TargetApi;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Coupons;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class AvailableCouponsFragment extends BaseLoadingFragment {
    private View rootView;
    private XRecyclerView recyclerView;
    private CouponsAdapter adapter;
    private List<Coupons> coupons = new ArrayList<Coupons>();
    private int pageIndex = 0;
    private ProgressLayout progressLayout;
    private boolean selectable = false;
    private TextView emptyView;
    private boolean loading = false;
    private LinearLayout bottomLayout;
    /**
     * Page number sent as "page_num". It starts at 1, a refresh resets it to 1, and it goes up by
     * one before each load-more request.
     */
    private int pageNum = 1;
    /**
     * Passed unchanged to each progress, content, error and empty layout call of the base
     * fragment.
     */
    private List<Integer> selectedIds = new ArrayList<Integer>();

    public AvailableCouponsFragment() {
    }

    public AvailableCouponsFragment(int type) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupons, null);
        initView(rootView);

        // Without a network the first request is skipped and the error layout is shown instead.
        // Its retry button checks the network again before loading.
        if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
            loadCoupons("1", 0);// 优惠券
        } else {
            showLoadError();
        }
        return rootView;
    }

    /**
     * Requests one page of coupons of the given type. The tag says how the reply is used: 0 is the
     * first load (full progress layout, and errors replace the page), 1 is a pull refresh that
     * replaces the rows, and 2 is a load-more that appends them.
     */
    private void loadCoupons(String type, final int tag) {
        emptyView.setVisibility(View.GONE);// 将显示NO的layout隐藏
        // TreeMap keeps its keys sorted, so SignUtil receives the four values in one fixed
        // alphabetical key order whatever order they are put in.
        Map<String, String> params = new TreeMap<String, String>();
        params.put("token", YZApplication.getInstance().getToken());
        params.put("type", type);
        params.put("vcode", CommonUtils.getVersionName(getActivity()));
        params.put("page_num", pageNum + "");
        // Only the encrypted "param" and its "sign" are posted; the plain values are not put into
        // the request map.
        Map<String, String> requestParams = new TreeMap<String, String>();
        requestParams.put("param", SignUtil.encryptParams(params));
        requestParams.put("sign", SignUtil.buildSign(params));
        Logger.logTag("asdbajd", "start" + pageNum);
        // When the fragment has no activity, no request is sent and no layout changes, so the list
        // keeps whatever it showed.
        if (getActivity() != null) {
            if (tag == 0) {
                // Refresh and load-more skip the full-page progress layout and use the list's own
                // header and footer indicators.
                showProgressLayout(progressLayout, selectedIds);
            }
            postRequestWithListener(ApiUrls.getInstance().getMyCouponsUrl, requestParams, new JsonResponseHandler<Coupons>(getActivity(), Coupons.class) {
                @Override
                protected void onSuccess(ArrayList<Coupons> couponsArray) {
                    updateLayout(progressLayout, selectedIds);
                    dismissLoadingDialog();
                    // An empty result shows the empty text; on a first load or refresh it also
                    // clears the adapter's current rows.
                    if (couponsArray == null || couponsArray.size() == 0) {
                        emptyView.setVisibility(View.VISIBLE);// 若返回URL无数据就显示没有优惠券，有数据就隐藏
                        // A load-more that comes back empty keeps the rows already shown.
                        if (tag != 2) {
                            adapter.setCoupons(new ArrayList<Coupons>());
                            adapter.notifyDataSetChanged();
                        }
                        // Stops the pull-to-refresh header before returning, so the replace or
                        // append code below is not reached for an empty reply.
                        recyclerView.refreshComplete();
                        return;
                    } else {
                        emptyView.setVisibility(View.GONE);
                    }
                    // Tags 1 and 0 both replace the adapter's list with the reply. Only the
                    // refresh also closes the header, because the first load used the progress
                    // layout.
                    if (1 == tag) {
                        adapter.setCoupons(couponsArray);
                        recyclerView.refreshComplete();
                    } else if (tag == 0) {
                        adapter.setCoupons(couponsArray);
                    } else {
                        // Load-more appends to the adapter's current list in place, then closes
                        // the footer.
                        adapter.getCoupons().addAll(couponsArray);
                        recyclerView.loadMoreComplete();
                        if (couponsArray == null || couponsArray.size() == 0) {
                            recyclerView.noMoreLoading();
                        }
                    }
                    // Redraws every row once, for whichever branch ran.
                    adapter.notifyDataSetChanged();
                }

                // Handles a reply that carries a server message instead of data. On the first load
                // the message fills the empty layout, where showEmpty supplies default text if it
                // is blank; later loads show it as a toast.
                @Override
                protected void onMsg(String msg, String code) {
                    if (tag == 0) {
                        dismissLoadingDialog();
                        showEmpty(msg);
                    } else {
                        ToastUtils.show(msg);
                        recyclerView.refreshComplete();
                    }
                    // Undoes the load-more increment so the next load-more asks for the same page
                    // again. For example, pageNum goes from 1 to 2 in onLoadMore and back to 1
                    // here.
                    if (2 == tag) {
                        pageNum--;
                    }
                }

                // Left empty; only the list callback above updates this screen.
                @Override
                protected void onSuccess(Coupons data) {
                }

                // A failure reported by the handler is treated like a network error. The first
                // load gets the error layout with retry; later loads get the no-network toast.
                @Override
                protected void onFailure(String msg) {
                    if (tag == 0) {
                        dismissLoadingDialog();
                        showLoadError();
                    } else {
                        ToastUtils.showResource(R.string.net_no);
                        recyclerView.refreshComplete();
                    }
                    if (2 == tag) {
                        pageNum--;
                    }
                }
            }, new Response.ErrorListener() {
                // Volley transport errors take the same path as onFailure, including the page
                // rollback.
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (tag == 0) {
                        dismissLoadingDialog();
                        showLoadError();
                    } else {
                        ToastUtils.showResource(R.string.net_no);
                        recyclerView.refreshComplete();
                    }
                    if (2 == tag) {
                        pageNum--;
                    }
                }
            });
        }
    }

    /**
     * Looks up the views, sets up the vertical XRecyclerView with its refresh listener, and wires
     * the bottom bar.
     */
    @TargetApi(21)
    @Override
    protected void initView(View rootView) {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.fmcs_progress);
        emptyView = (TextView) rootView.findViewById(R.id.fco_tv_no);
        // Stays hidden until a reply comes back empty.
        emptyView.setVisibility(View.GONE);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecycler_view);
        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // With load-more disabled, only pull-to-refresh sends requests after the first load, so
        // the onLoadMore path below is not triggered while it stays off.
        recyclerView.setLoadingMoreEnabled(false);
        // The adapter starts with no list; rows arrive later through setCoupons.
        adapter = new CouponsAdapter(getActivity(), null, 0, true, selectable);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh always restarts from page 1 before requesting.
                pageNum = 1;
                loadCoupons("1", 1);
            }

            @Override
            public void onLoadMore() {
                // The page is advanced before the request, so loadCoupons sends the new number;
                // the failure callbacks step it back.
                pageNum++;
                loadCoupons("1", 2);
            }
        });
        bottomLayout = (LinearLayout) rootView.findViewById(R.id.fc_bottom);
        bottomLayout.setVisibility(View.VISIBLE);
        // Tapping the bottom bar opens CouponsHistoryActivity.
        bottomLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                IntentUtils.startActivitySlideRight(getActivity(),
                        CouponsHistoryActivity.class);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests registered under the coupons URL. HistoryCouponsFragment posts to and
        // cancels the same URL.
        RequestManager.cancelRequests(ApiUrls.getInstance().getMyCouponsUrl);
    }

    /**
     * Shows the base fragment's error layout. Its retry runs a first-load request (tag 0) only
     * when the network is available; otherwise it shows the no-network toast.
     */
    public void showLoadError() {
        showErrorLayout(progressLayout, selectedIds, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    loadCoupons("1", 0);
                } else {
                    ToastUtils.showResource(R.string.net_no);
                }
            }
        });
    }


    public void showEmpty(String msg) {
        // A null or empty message falls back to the default no-coupons text. The retry works like
        // the one in showLoadError.
        showEmptyLayoutWithAction(TextUtils.isEmpty(msg) ? "您没有优惠券" : msg, progressLayout, selectedIds, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    loadCoupons("1", 0);
                } else {
                    ToastUtils.showResource(R.string.net_no);
                }
            }
        });
    }


}
