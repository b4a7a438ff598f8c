/*
 * Shows the user's cards in a pull-to-refresh list, fetched once when the view is created and
 * again on each pull or retry. loadCards takes a page code: 0 means first load or retry, whose
 * failures replace the screen with an error or empty layout; 1 means pull-to-refresh, whose
 * failures only toast. Each non-empty response builds a new MyCardAdapter around the returned
 * list. Retry actions on the error and empty layouts both reload page 0 when the network is up.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.MyCardBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class MyCardsFragment extends BaseLoadingFragment {
	private XRecyclerView recyclerView;
	private MyCardAdapter adapter;
	private ProgressLayout progressLayout;
	private List<Integer> loadingViewIds = new ArrayList<>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_mycards, container, false);
		initView(view);
		// Unlike a resume-based load, the fetch runs only when the view is created; offline, the
		// error layout appears without any request.
		if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
			showProgressLayout(progressLayout, loadingViewIds);
			loadCards(0);
		} else {
			showLoadError();
		}
		return view;
	}

	@TargetApi(Build.VERSION_CODES.M)
	@Override
	protected void initView(View view) {
		super.initView(view);
		progressLayout = (ProgressLayout) view.findViewById(R.id.fmc_progress);
		recyclerView = (XRecyclerView) view.findViewById(R.id.fmc_rv_mycardslist);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLaodingMoreProgressStyle(7);
		recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
		recyclerView.setPullRefreshEnabled(true);
		// Load-more is disabled, so onLoadMore stays empty and pull-to-refresh with page 1 is the
		// only fetch the list starts.
		recyclerView.setLoadingMoreEnabled(false);
		recyclerView.reset();
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				loadCards(1);
			}

			@Override
			public void onLoadMore() {

			}
		});
	}

	/**
	 * The signed request matches the coupon screen's: token and version go into headers, which are
	 * encrypted into "param" and signed into "sign" before the request is sent.
	 */
	private void loadCards(final int page) {
		headers.clear();
		headers.put("token", YZApplication.getInstance().getToken());
		headers.put("vcode", CommonUtils.getVersionName(getActivity()));
		params.clear();
		params.put("param", SignUtil.encryptParams(headers));
		params.put("sign", SignUtil.buildSign(headers));
		if (0 == page) {
			showProgressLayout(progressLayout, loadingViewIds);
		}
		postRequestWithListener(ApiUrls.getInstance().getMyCardListUrl, params, new JsonResponseHandler(getActivity(), MyCardBean.class) {
			@Override protected void onSuccess(Serializable r) {
				onBeanSuccess((MyCardBean) r);
			}

			protected void onBeanSuccess(MyCardBean r) {
				dismissLoadingDialog();
			}

			// The inherited layout helper runs for both refreshes and first loads before the rows
			// are applied.
			@Override protected void onSuccess(ArrayList r) {
				updateLayout(progressLayout, loadingViewIds);
				if (null != r && 0 != r.size()) {
					// A fresh adapter wraps the response list each time, replacing any earlier one
					// rather than updating it.
					adapter = new MyCardAdapter(getActivity(), r);
					recyclerView.setAdapter(adapter);
					adapter.notifyDataSetChanged();
					recyclerView.refreshComplete();
				} else {
					recyclerView.refreshComplete();
					// With a null message, the empty layout shows the default "暂无卡" text.
					showEmpty(null);
				}
			}

			// On the first load the server message becomes the empty-layout text, falling back to
			// the default when blank; on refresh it is only toasted and the old rows stay.
			@Override protected void onMsg(String msg, String code) {
				if (0 == page) {
					dismissLoadingDialog();
					showEmpty(msg);
				} else {
					recyclerView.refreshComplete();
					ToastUtils.showMessage(msg);
				}
			}

			// For page 0 the error layout replaces the list; a failed refresh only stops the pull
			// indicator and toasts the no-network string.
			@Override protected void onFailure(String error) {
				if (0 == page) {
					dismissLoadingDialog();
					showLoadError();
				} else {
					recyclerView.refreshComplete();
					ToastUtils.showMessage(R.string.net_no);
				}
			}
		}, new Response.ErrorListener() {
			@Override public void onErrorResponse(VolleyError error) {
				if (0 == page) {
					dismissLoadingDialog();
					showLoadError();
				} else {
					recyclerView.refreshComplete();
					ToastUtils.showMessage(R.string.net_no);
				}
			}
		});
	}

	private void showLoadError() {
		showErrorLayout(progressLayout, loadingViewIds, new ViewClickListener() {
			@Override public void onRetryClick(View view) {
				if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
					loadCards(0);
				} else {
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}

	private void showEmpty(String msg) {
		// A null or empty message falls back to "暂无卡"; the retry here reloads page 0 just like the
		// error layout's retry.
		showEmptyLayoutWithAction(TextUtils.isEmpty(msg) ? "暂无卡" : msg, progressLayout, loadingViewIds, new ViewClickListener() {
			@Override public void onRetryClick(View view) {
				if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
					loadCards(0);
				} else {
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}
}
