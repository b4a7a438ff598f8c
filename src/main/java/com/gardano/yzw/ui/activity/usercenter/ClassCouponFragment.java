/*
 * Shows the signed-in user's class coupons in a pull-to-refresh list, with a buy button and
 * per-row rebuy and usage-record actions. Every fetch goes through loadCoupons, whose page
 * argument decides how results and errors are applied: 0 for the first load and retry, 1 for
 * pull-to-refresh, and any other value to append. The inherited headers and params maps are
 * cleared and refilled on each call, so concurrent calls share them. List responses go into
 * CouponAdapter, whose coupon list stays null until the first setCoupons call.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.ClassCouponBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassCouponFragment extends BaseLoadingFragment {
	private ProgressLayout progressLayout;
	private XRecyclerView recyclerView;
	private CouponAdapter adapter;
	/**
	 * Passed with progressLayout to the base-class layout helpers (showErrorLayout, updateLayout);
	 * it holds the buy button's id once onCreateView has run.
	 */
	private List<Integer> loadingViewIds = new ArrayList<>();
	private TextView emptyView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = LayoutInflater.from(getActivity()).inflate(R.layout.fragment_classcoupon, container, false);
		initView(view);
		// The list is a field, so each new view for the same fragment instance adds this id again.
		loadingViewIds.add(R.id.fcc_tv_buy);
		return view;
	}

	/**
	 * Reloads page 0 on every resume, but only while the fragment is visible; when offline it
	 * shows the error layout without trying.
	 */
	@Override public void onResume() {
		if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
			if (isVisible()) {
				loadCoupons(0);
			}
		} else {
			showLoadError();
		}
		super.onResume();
	}

	@Override public void onDestroy() {
		super.onDestroy();
		RequestManager.cancel(ApiUrls.getInstance().getUserTicketListUrl);
		RequestManager.cancel(ApiUrls.getInstance().getUserTicketLogListUrl);
		RequestManager.cancel(ApiUrls.getInstance().getUserInfoByTokenUrl);
	}

	@Override protected void initView(View view) {
		view.findViewById(R.id.fcc_tv_buy).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The top buy button opens the purchase screen with buytype "0", source "1" and no
				// branch, whereas a row's rebuy sends "1", "2" and that row's branch.
				Bundle b = new Bundle();
				b.putString("buytype", "0");
				b.putString("buyclasscouponsfrompage", "1");
				IntentUtils.startActivitySlideRightWithBundle(getActivity(), ClassCouponsBuyActivity.class, b);
			}
		});
		progressLayout = (ProgressLayout) view.findViewById(R.id.fcc_progress);
		emptyView = (TextView) view.findViewById(R.id.fcc_tv_norecord);
		emptyView.setText("无记录");
		recyclerView = (XRecyclerView) view.findViewById(R.id.fcc_recyclerview);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLaodingMoreProgressStyle(7);
		// Load-more is off, so onLoadMore below stays empty and the only list-driven fetch is
		// pull-to-refresh with page 1.
		recyclerView.setLoadingMoreEnabled(false);
		recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
		adapter = new CouponAdapter();
		recyclerView.setAdapter(adapter);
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

	public void showLoadError() {
		showErrorLayout(progressLayout, loadingViewIds, new ViewClickListener() {
			@Override public void onRetryClick(View view) {
				if (YZApplication.getInstance().isNetworkAvailable(getActivity())) {
					if (isVisible()) {
						loadCoupons(0);
					}
				} else {
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}

	/**
	 * The page code only changes how the response is applied; the request itself is the same for
	 * every page.
	 */
	private void loadCoupons(final int page) {
		// The empty text stays hidden until the response shows whether there are rows.
		emptyView.setVisibility(View.GONE);
		headers.clear();
		// Both values go into headers first because encryptParams and buildSign each read that map
		// to produce the "param" and "sign" values.
		headers.put("token", YZApplication.getInstance().getToken());
		headers.put("vcode", CommonUtils.getVersionName(getActivity()));
		params.clear();
		params.put("param", SignUtil.encryptParams(headers));
		params.put("sign", SignUtil.buildSign(headers));
		postRequestWithListener(ApiUrls.getInstance().getUserTicketListUrl, params, new JsonResponseHandler(getActivity(), ClassCouponBean.class) {
			@Override protected void onSuccess(Serializable r) {
				onBeanSuccess((ClassCouponBean) r);
			}

			// A single-bean response only closes the loading dialog; rows change only in the list
			// callback below.
			protected void onBeanSuccess(ClassCouponBean r) {
				dismissLoadingDialog();
			}

			@Override protected void onSuccess(ArrayList r) {
				// Switches the progress layout back to content before the rows are applied.
				updateLayout(progressLayout, loadingViewIds);
				dismissLoadingDialog();
				if (null != r && 0 != r.size()) {
					// Pages 0 and 1 replace the adapter's list with the response; any other page
					// appends to the existing list. For example, 5 new rows on a list of 10 give
					// 15. Appending needs an earlier setCoupons, or getCoupons returns null.
					if (0 == page) {
						adapter.setCoupons(r);
					} else if (1 == page) {
						adapter.setCoupons(r);
						recyclerView.refreshComplete();
					} else {
						adapter.getCoupons().addAll(r);
						recyclerView.loadMoreComplete();
					}
					adapter.notifyDataSetChanged();
					emptyView.setVisibility(View.GONE);
				} else {
					// On an empty or null result, every page except 2 clears the list and shows the
					// "无记录" text.
					if (2 != page) {
						adapter.setCoupons(new ArrayList<ClassCouponBean>());
						recyclerView.refreshComplete();
						emptyView.setVisibility(View.VISIBLE);
					} else {
						recyclerView.loadMoreComplete();
						recyclerView.noMoreLoading();
						emptyView.setVisibility(View.GONE);
					}
					adapter.notifyDataSetChanged();
				}
			}

			// A server message stops both pull indicators for every page and leaves the current
			// rows and empty-text state unchanged.
			@Override protected void onMsg(String msg, String code) {
				dismissLoadingDialog();
				recyclerView.refreshComplete();
				recyclerView.loadMoreComplete();
			}

			@Override protected void onFailure(String error) {
				// For page 0 the whole screen turns into the error layout, whose retry loads page
				// 0 again; refreshes only toast and stop the indicators, keeping the rows already
				// shown.
				if (0 != page) {
					ToastUtils.show(R.string.net_error);
					recyclerView.refreshComplete();
					recyclerView.loadMoreComplete();
				} else {
					dismissLoadingDialog();
					showLoadError();
				}
			}
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// Transport-level Volley errors follow the same page rule as onFailure.
				if (0 != page) {
					ToastUtils.show(R.string.net_error);
					recyclerView.refreshComplete();
					recyclerView.loadMoreComplete();
				} else {
					dismissLoadingDialog();
					showLoadError();
				}
			}
		});
	}

	/**
	 * Rows come straight from the list it was given, held by reference, so appending in the
	 * response handler changes the adapter's data directly.
	 */
	class CouponAdapter extends RecyclerView.Adapter {
		private List<ClassCouponBean> coupons;

		public List<ClassCouponBean> getCoupons() {
			return coupons;
		}

		public void setCoupons(List<ClassCouponBean> coupons) {
			this.coupons = coupons;
		}

		@Override
		@TargetApi(Build.VERSION_CODES.M)
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			// The cast holds because onCreateViewHolder only ever returns CouponViewHolder.
			CouponViewHolder h = (CouponViewHolder) holder;
			final ClassCouponBean coupon = coupons.get(position);
			h.titleView.setText(coupon.branch_name);
			h.countView.setText(coupon.total);
			// Only status "1" shows the expiry date; "0" and any other value, including null, show
			// the expired text.
			if (TextUtils.equals("0", coupon.getStatus())) {
				h.timeView.setText("已过期");
			} else if (TextUtils.equals("1", coupon.getStatus())) {
				h.timeView.setText("有效期至：" + coupon.exp_date);
			} else {
				h.timeView.setText("已过期");
			}
			// Listeners are set again on every bind and capture this position's coupon, so a
			// recycled view opens the coupon it now shows.
			h.rebuyView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putString("buytype", "1");
					b.putString("buyclasscouponsfrompage", "2");
					// A Branch is built from the coupon's own id and name so the purchase screen
					// opens on that branch.
					Branch branch = new Branch();
					branch.setBranch_id(coupon.branch_id);
					branch.setName(coupon.branch_name);
					b.putSerializable("buyclasscoupons_branchbean", branch);
					IntentUtils.startActivitySlideRightWithBundle(getActivity(), ClassCouponsBuyActivity.class, b);
				}
			});
			h.usedRecordView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putSerializable("classcouponbean", coupon);
					IntentUtils.startActivitySlideRightWithBundle(getActivity(), ClassCouponsUsedListActivity.class, b);
				}
			});
		}

		@Override
		public int getItemCount() {
			// Reports no rows until the first setCoupons call.
			return null == coupons ? 0 : coupons.size();
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// With a null parent, the layout_ attributes on the item's root get no parent
			// LayoutParams.
			View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classcoupon, null);
			return new CouponViewHolder(view);
		}

		public class CouponViewHolder extends RecyclerView.ViewHolder {
			private TextView titleView;
			private TextView countView;
			private TextView timeView;
			private TextView usedRecordView;
			private TextView rebuyView;

			public CouponViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.icc_tv_title);
				countView = (TextView) itemView.findViewById(R.id.icc_tv_count);
				timeView = (TextView) itemView.findViewById(R.id.icc_tv_time);
				usedRecordView = (TextView) itemView.findViewById(R.id.icc_tv_usedrecord);
				rebuyView = (TextView) itemView.findViewById(R.id.icc_tv_rebuy);
			}
		}
	}
}
