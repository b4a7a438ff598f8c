/*
 * Shows a paged, pull-to-refresh list of activities as cards and opens a detail screen when a card
 * is tapped. initViews wires the recycler's refresh and load-more callbacks to loadActivityList
 * and starts the first load only when the network is reachable. Each call passes a mode: 0 for the
 * first load, 1 for refresh and 2 for load-more. loadActivityList posts a signed request for the
 * page in pageNum. Its callbacks use the mode to decide whether to replace the adapter's list,
 * append to it, or switch the progress layout to an error or empty state.
 */
package com.gardano.yzw.ui.activity.yizishare;

import android.os.Bundle;
import android.support.v7.widget.CardView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.YzActivityBean;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ActivityListFragment extends BaseLoadingFragment {
	private ProgressLayout progressLayout;
	private XRecyclerView recyclerView;
	private ActivityListAdapter adapter;
	/**
	 * Passed with progressLayout to every base-class layout switch (progress, content, error and
	 * empty), so both must be the same objects across calls.
	 */
	private List<Integer> statusIds = new ArrayList<Integer>();
	/**
	 * Page to request next. Refresh resets it to 1, and load-more raises it before the request.
	 * Every failure path in load-more mode lowers it again, so a failed page is asked for again.
	 * Example: with pages 1 and 2 loaded, load-more sets 3; if that fails, pageNum goes back to 2.
	 */
	private int pageNum = 1;

	public ActivityListFragment() {
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.fragment_huodo_list_yz, container, false);
		initViews(rootView);
		return rootView;
	}

	public void initViews(View rootView) {
		progressLayout = (ProgressLayout) rootView.findViewById(R.id.fyzzx_progress);
		recyclerView = (XRecyclerView) rootView.findViewById(R.id.active_list);

		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLaodingMoreProgressStyle(7);
		recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		adapter = new ActivityListAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {

			@Override
			public void onRefresh() {
				// Refresh restarts from the first page, and mode 1 makes the success handler
				// replace the list rather than append to it.
				pageNum = 1;
				loadActivityList(1);
			}

			@Override
			public void onLoadMore() {
				// Raised before the request so the headers carry the new page; mode 2 makes the
				// handler append and undo this step on failure.
				pageNum++;
				loadActivityList(2);
			}
		});

		// Without a network the first request is skipped and the error layout, whose retry repeats
		// this check, is shown instead.
		if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
			loadActivityList(0);
		} else {
			showLoadError();
		}
	}

	public void loadActivityList(final int mode) {
		// headers and params are maps inherited from the base class and reused by every request,
		// so both are cleared first to keep an earlier request's values out. param and sign are
		// both computed from the filled headers, so the three header entries must be put before
		// them.
		headers.clear();
		headers.put("token", YZApplication.getInstance().getToken());
		headers.put("page_num", pageNum + "");
		headers.put("vcode", CommonUtils.getVersionName(getActivity()));
		params.clear();
		params.put("param", SignUtil.encryptParams(headers));
		params.put("sign", SignUtil.buildSign(headers));

		// Only the first load swaps in the full progress layout; refresh and load-more rely on the
		// recycler's own indicators.
		if (mode == 0) {
			showProgressLayout(progressLayout, statusIds);
		}
		Logger.log("YZHuodongFragment", "getActivityList======"+pageNum);
		postRequestWithListener(ApiUrls.getInstance().getActivityListUrl, params, new JsonResponseHandler(getActivity(), YzActivityBean.class) {

			@Override
			protected void onSuccess(Serializable obj) {
				YzActivityBean requestBean = (YzActivityBean) obj;
				handleBean(requestBean);
			}

			// Success with the whole bean only dismisses the loading dialog; list rows arrive
			// through the ArrayList overload below.
			protected void handleBean(YzActivityBean bean) {
				dismissLoadingDialog();
			}

			@Override
			protected void onSuccess(ArrayList list) {
				// Any list result first restores the content layout; the mode then decides how the
				// list is used.
				updateLayout(progressLayout, statusIds);
				if (1 == mode) {
					recyclerView.refreshComplete();
					adapter.getActivityList().clear();
					adapter.setActivityList(list);
				} else if (2 == mode) {
					// A null or empty page in load-more mode ends paging, and noMoreLoading stops
					// the recycler from asking for more.
					if (list == null || list.size() == 0) {
						recyclerView.loadMoreComplete();
						recyclerView.noMoreLoading();
					} else {
						adapter.getActivityList().addAll(list);
						recyclerView.loadMoreComplete();
					}
				} else {
					dismissLoadingDialog();
					adapter.setActivityList(list);
				}
				adapter.notifyDataSetChanged();
				// After any of the three branches, a list with no items at all switches to the
				// empty layout with the default tip.
				if (adapter.isEmpty()) {
					showEmptyMessage(null);

				}
			}

			@Override
			protected void onMsg(String message, String statusCode) {
				// On a server message the first load shows it in the empty layout. Refresh and
				// load-more keep the current rows, toast the message and stop both indicators.
				if (mode == 0) {
					dismissLoadingDialog();
					showEmptyMessage(message);
				} else {
					ToastUtils.showToast(message);
					recyclerView.loadMoreComplete();
					recyclerView.refreshComplete();
					recyclerView.reset();
				}
				// Undo the increment made in onLoadMore so the same page is fetched next time.
				if (2 == mode) {
					pageNum--;
				}
			}

			@Override
			protected void onFailure(String errorCode) {
				// Follows the same split as onMsg but shows the error layout, whose retry starts a
				// fresh mode 0 load.
				if (mode == 0) {
					dismissLoadingDialog();
					showLoadError();
				} else {
					ToastUtils.showToastRes(R.string.net_no);
					recyclerView.loadMoreComplete();
					recyclerView.refreshComplete();
					recyclerView.reset();
				}
				if (2 == mode) {
					pageNum--;
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley transport errors are handled exactly like onFailure.
				if (mode == 0) {
					dismissLoadingDialog();
					showLoadError();
				} else {
					ToastUtils.showToastRes(R.string.net_no);
					recyclerView.loadMoreComplete();
					recyclerView.refreshComplete();
					recyclerView.reset();
				}
				if (2 == mode) {
					pageNum--;
				}
			}
		});
	}

	private void showLoadError() {
		// Retry checks connectivity again and reloads in mode 0 with the current pageNum; when
		// offline it only shows a toast.
		showErrorLayout(progressLayout, statusIds, new ViewClickListener() {
			@Override
			public void onRetryClick(View view) {
				if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
					loadActivityList(0);
				} else {
					ToastUtils.showToastRes(R.string.net_no);
				}
			}
		});
	}

	private void showEmptyMessage(String message) {
		// A null or empty message falls back to a fixed default tip; the retry action behaves like
		// the one in showLoadError.
		String tip = TextUtils.isEmpty(message) ? "暂无活动" : message;
		showEmptyLayoutWithAction(tip, progressLayout, statusIds, new ViewClickListener() {
			@Override
			public void onRetryClick(View view) {
				if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
					loadActivityList(0);
				} else {
					ToastUtils.showToastRes(R.string.net_no);
				}
			}
		});
	}

	/**
	 * Holds the list by reference. setActivityList swaps it, and getActivityList lets the fragment
	 * clear or extend it in place, so the fragment calls notifyDataSetChanged after each change.
	 */
	class ActivityListAdapter extends RecyclerView.Adapter {
		private List<YzActivityBean> activityList;

		public List<YzActivityBean> getActivityList() {
			return activityList;
		}

		public void setActivityList(List<YzActivityBean> activityList) {
			this.activityList = activityList;
		}

		public boolean isEmpty() {
			// A null list counts as empty, so the empty layout can be shown even when no list was
			// ever set.
			return activityList == null || activityList.size() == 0 ? true : false;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view;
			view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_huodong_list_item, null);
			return new ActivityViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			ActivityViewHolder h = (ActivityViewHolder) holder;
			YzActivityBean bean = activityList.get(position);
			h.nameText.setText(bean.getTitle());
			h.countText.setText(bean.getEnroll_num());
			h.localText.setText(bean.getLocale());
			h.startDateText.setText(bean.getStarttime());
			ImageLoader.loadImage(getActivity(), h.iconImage, bean.getImage_url(), R.drawable.banner_default);

			// The click handler reads the list again at the bound position when tapped. It passes
			// that item's html url as LOAD_URL and its id as ACTIVITY_ID to the detail activity.
			h.cardView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle bundle = new Bundle();
					bundle.putString("LOAD_URL", activityList.get(position).getHtml_url());
					bundle.putString("ACTIVITY_ID", activityList.get(position).getActivity_id());
					IntentUtils.startActivitySlideRightWithBundle(getActivity(), YZHuoDongDetailActivity.class, bundle);
				}
			});
		}

		@Override
		public int getItemCount() {
			// Returns 0 until a list is set, which lets the adapter be attached before the first
			// response.
			return activityList == null ? 0 : activityList.size();
		}

		public class ActivityViewHolder extends RecyclerView.ViewHolder {
			public TextView nameText, countText, localText, startDateText;
			public ImageView iconImage;
			public CardView cardView;

			public ActivityViewHolder(View v) {
				super(v);
				nameText = (TextView) v.findViewById(R.id.name);
				startDateText = (TextView) v.findViewById(R.id.start_date);
				countText = (TextView) v.findViewById(R.id.count);
				localText = (TextView) v.findViewById(R.id.local);
				iconImage = (ImageView) v.findViewById(R.id.activity_icon);
				cardView = (CardView) v.findViewById(R.id.card_view);
			}
		}
	}
}
