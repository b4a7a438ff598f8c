/*
 * Shows the user's coupon history in a pull-to-refresh list, using the same signed request and
 * paging scheme as the available-coupons screen but posting type "0". onCreateView builds the
 * views in initView and starts the first load at once, without checking the network first.
 * loadCoupons takes a tag (0 first load, 1 refresh, 2 load-more) that decides whether the reply
 * replaces or extends the adapter's rows and which layout or indicator is settled. The loading
 * listener sets or advances pageNum before each request, and it is stepped back when a load-more
 * fails.
 */
package com.gardano.yzw.conpons;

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
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class HistoryCouponsFragment extends BaseLoadingFragment {
    private View rootView;
    private XRecyclerView recyclerView;
    private CouponsAdapter adapter;
    private List<Coupons> coupons = new ArrayList<Coupons>();
    private ProgressLayout progressLayout;
    private boolean selectable = false;
    private TextView emptyView;
    /**
     * Stored by the one-argument constructor; the request's type is fixed at "0" regardless.
     */
    private int type = 0;
    /**
     * Page number sent as "page_num". A refresh resets it to 1, it goes up before each load-more,
     * and it goes down again when that load-more fails.
     */
    private int pageNum = 1;
    private List<Integer> selectedIds = new ArrayList<Integer>();

    public HistoryCouponsFragment() {
    }

    public HistoryCouponsFragment(int type) {
        this.type = type;
        if (type == 2) {
            selectable = false;
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_coupons, null);
        initView(rootView);
        // The first load starts immediately; network problems show up through the error callbacks
        // as the error layout.
        loadCoupons(0);
        return rootView;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels requests under the coupons URL, the same URL AvailableCouponsFragment cancels.
        RequestManager.cancelRequests(ApiUrls.getInstance().getMyCouponsUrl);
    }

    /**
     * Shows the error layout. Its retry repeats the first load (tag 0) when the network is up;
     * otherwise it shows the no-network toast.
     */
    public void showLoadError() {
        showErrorLayout(progressLayout, selectedIds, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    loadCoupons(0);
                } else {
                    ToastUtils.showResource(R.string.net_no);
                }
            }
        });
    }

    public void showEmpty(String msg) {
        // This screen only calls showEmpty with null, so the default history text is what appears.
        showEmptyLayoutWithAction(TextUtils.isEmpty(msg) ? "您没有历史优惠券" : msg, progressLayout, selectedIds, new ViewClickListener() {
            @Override
            public void onRetryClick(View view) {
                if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
                    loadCoupons(0);
                } else {
                    ToastUtils.showResource(R.string.net_no);
                }
            }
        });
    }

    /**
     * Posts the encrypted parameters and their sign for one page of history. Tag 0 shows the
     * progress layout first, tag 1 replaces the rows after a pull refresh, and tag 2 appends a
     * further page.
     */
    private void loadCoupons(final int tag) {
        // TreeMap keeps its keys sorted, so the insertion order here does not change the order
        // SignUtil receives.
        Map<String, String> params = new TreeMap<>();
        params.put("token", YZApplication.getInstance().getToken());
        params.put("type", "0");
        params.put("page_num", pageNum + "");
        params.put("vcode", CommonUtils.getVersionName(getActivity()));
        Map<String, String> requestParams = new TreeMap<>();
        requestParams.put("param", SignUtil.encryptParams(params));
        requestParams.put("sign", SignUtil.buildSign(params));
        if (getActivity() != null) {
            if (tag == 0) {
                showProgressLayout(progressLayout, selectedIds);
            }
            postRequestWithListener(ApiUrls.getInstance().getMyCouponsUrl, requestParams, new JsonResponseHandler<Coupons>(getActivity(), Coupons.class) {
                @Override
                protected void onSuccess(ArrayList<Coupons> couponsArray) {
                    dismissLoadingDialog();
                    updateLayout(progressLayout, selectedIds);
                    // An empty first load or refresh shows the empty layout. An empty load-more
                    // instead closes the footer and marks that no more pages exist, keeping the
                    // rows.
                    if (couponsArray == null || couponsArray.size() == 0) {
                        if (2 != tag) {
                            recyclerView.refreshComplete();
                            showEmpty(null);
                        } else {
                            recyclerView.loadMoreComplete();
                            recyclerView.noMoreLoading();
                        }
                        return;
                    }
                    // Tags 0 and 1 both replace the list; only the refresh closes the header.
                    if (tag == 0) {
                        adapter.setCoupons(couponsArray);
                    } else if (1 == tag) {
                        adapter.setCoupons(couponsArray);
                        recyclerView.refreshComplete();
                    } else {
                        // Load-more appends to the adapter's current list, then closes the footer.
                        adapter.getCoupons().addAll(couponsArray);
                        recyclerView.loadMoreComplete();
                    }
                    // Redraws every row once, for whichever branch ran.
                    adapter.notifyDataSetChanged();
                }

                @Override
                protected void onMsg(String type, String msg) {
                    if (tag == 0) {
                        dismissLoadingDialog();
                        showLoadError();
                    } else {
                        ToastUtils.showResource(R.string.net_no);
                        recyclerView.refreshComplete();
                        // Both the header and the footer are closed, since the failed request may
                        // have come from either gesture.
                        recyclerView.loadMoreComplete();
                    }
                    // Undoes the load-more increment. A pageNum of 2 set in onLoadMore goes back
                    // to 1, so the next load-more asks for page 2 again.
                    if (2 == tag) {
                        pageNum--;
                    }
                }

                @Override
                protected void onSuccess(Coupons data) {
                }

                @Override
                protected void onFailure(String msg) {
                    if (tag == 0) {
                        dismissLoadingDialog();
                        showLoadError();
                    } else {
                        ToastUtils.showResource(R.string.net_no);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                    }
                    if (2 == tag) {
                        pageNum--;
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    if (tag == 0) {
                        dismissLoadingDialog();
                        showLoadError();
                    } else {
                        ToastUtils.showResource(R.string.net_no);
                        recyclerView.refreshComplete();
                        recyclerView.loadMoreComplete();
                    }
                    if (2 == tag) {
                        pageNum--;
                    }
                }
            });
        }
    }

    /**
     * Looks up the views, hides the bottom bar of the fragment_coupons layout, and sets up the
     * list with its refresh and load-more listener. It must run before loadCoupons.
     */
    @Override
    protected void initView(View rootView) {
        progressLayout = (ProgressLayout) rootView.findViewById(R.id.fmcs_progress);
        ((LinearLayout) rootView.findViewById(R.id.fc_bottom)).setVisibility(View.GONE);
        emptyView = (TextView) rootView.findViewById(R.id.fco_tv_no);
        emptyView.setVisibility(View.GONE);
        recyclerView = (XRecyclerView) rootView.findViewById(R.id.xrecycler_view);

        recyclerView.setRefreshProgressStyle(22);
        recyclerView.setLaodingMoreProgressStyle(7);
        recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        // The adapter starts with no list; rows arrive through setCoupons.
        adapter = new CouponsAdapter(getActivity(), null, 0, selectable, false);
        recyclerView.setAdapter(adapter);
        recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
            @Override
            public void onRefresh() {
                // A refresh restarts from page 1 before requesting.
                pageNum = 1;
                loadCoupons(1);
            }

            @Override
            public void onLoadMore() {
                // Advances the page before the request, so loadCoupons sends the next page number.
                pageNum++;
                loadCoupons(2);
            }
        });
    }

}
