/*
 * Shows the user's activities in a pull-to-refresh list that loads page by page, and opens an
 * activity's detail screen when a row is tapped. setupViews builds the list and starts the first
 * load. Every later load goes through loadActivityList, whose loadType (0 first, 1 refresh, 2
 * more) decides how the result is merged, which loading indicator is ended and how errors appear.
 * pageNum is the page state shared between the loading listener and the callbacks. pageType, taken
 * from the intent or restored from saved state, decides whether back returns to MainActivity or
 * just closes this screen. ActivityAdapter turns each item's status and price fields into labels
 * and colors.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.annotation.TargetApi;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.MyActivityBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.yizishare.YZHuoDongDetailActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的活动
 * 
 */
public class MyCollectionActivity extends com.gardano.yzw.base.BaseTitleActivity {

	private XRecyclerView recyclerView;
	/**
	 * Created in setupViews; its list is first set by the first load.
	 */
	private ActivityAdapter adapter;
	/**
	 * Sent as page_num, except by a refresh, which asks for page 1. It must be changed before
	 * loadActivityList runs, because the request reads it while building headers. A failed
	 * load-more steps it back.
	 */
	private int pageNum = 1; // 第几页
	/**
	 * Saved in onSaveInstanceState so the back behaviour survives recreation.
	 */
	private String pageType; // 页面标识

 

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_mycollection);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_myhuodong);

		// activity第一次被初始化的时候执行
		if (savedInstanceState == null) {
			pageType = getIntent().getStringExtra("pageType");
		} else {
			pageType = savedInstanceState.getString("pageType");
		}

		// The title-bar back button follows the same FORM_PAGE rule as the hardware back key in
		// onKeyDown.
		setBackClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				if ("FORM_PAGE".equals(pageType))
					backToHome();
				else
					finish();
			}
		});

	}

	/**
	 * 返回主页
	 */
	public void backToHome() {

		Intent intent = new Intent(this, MainActivity.class);
		// With CLEAR_TOP, an existing MainActivity in the task is brought forward and the
		// activities above it are closed.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Other keys, and back for any other pageType, go to the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if ("FORM_PAGE".equals(pageType)) {
				backToHome();
			} else {
				return super.onKeyDown(keyCode, event);
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 保存状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("pageType", pageType);
	}

	/**
	 * 设置视图
	 */
	@Override
	protected void setupViews() {
		super.setupViews();
       
		recyclerView = (XRecyclerView) findViewById(R.id.recyclerview);
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLaodingMoreProgressStyle(7);
		recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
		LinearLayoutManager layoutManager = new LinearLayoutManager(
				this);
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(layoutManager);

		adapter = new ActivityAdapter();
		recyclerView.setAdapter(adapter);

		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Refresh always restarts from page 1. pageNum keeps the loaded page count until
				// the refresh succeeds.
				loadActivityList(1);
			}

			@Override
			public void onLoadMore() {
				// Raised before the call because the request reads it. For example, after page 1 a
				// load-more sends 2, and if that fails it drops back to 1.
				pageNum++;
				loadActivityList(2);
			}
		});

		// The first load sends the current pageNum, 1 at start, and shows the full progress view.
		loadActivityList(0);

	}

	@Override
	protected void onResume() {

		super.onResume();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// When a screen started with request code 6 returns RESULT_OK, the list restarts as a
		// first load from page 1.
		if (6 == requestCode
				&& resultCode == RESULT_OK) {

			pageNum = 1;
			loadActivityList(0);
		}
	}

	/**
	 * 网络请求，load data
	 * 
	 * @param loadType
	 *            加载类型：0 首次加载，1 刷新，2 加载更多
	 */
	public void loadActivityList(final int loadType) {

		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		// A refresh always sends "1". A first load or a load-more sends pageNum.
		headers2.put("page_num", (1 == loadType ? 1 : pageNum) + "");
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
        // Only the first load shows the progress view; refresh and load-more use the list's own
        // indicators.
        if(loadType == 0){
            showProgress();
        }
		Logger.logWithTag("MyHuodongActivity", "getActivityList======" + pageNum);
		postRequestWithListener(ApiUrls.getInstance().getMyActivityUrl, params2,
				new JsonResponseHandler(this, MyActivityBean.class) {
					@Override
					protected void onSuccess(Serializable entry) {
						handleData((MyActivityBean) entry);
					}

					protected void handleData(MyActivityBean myActivityBean) {
						hideLoading();

					}

					@Override
					protected void onSuccess(ArrayList datas) {
                        showContent();
						// A refresh resets pageNum, clears the old list, then swaps in the new
						// page.
						if (1 == loadType) {
							recyclerView.refreshComplete();
							pageNum = 1;
							adapter.getActivities().clear();
							adapter.setActivities((List<MyActivityBean>) datas);
						} else if (2 == loadType) {
							// An empty page marks the end, and pageNum keeps its raised value.
							if (datas == null || datas.size() == 0) {
								recyclerView.loadMoreComplete();
								recyclerView.noMoreLoading();
							} else {
								// New rows are appended to the list the adapter already holds.
								adapter.getActivities().addAll((List<MyActivityBean>) datas);
								recyclerView.loadMoreComplete();
							}
						} else {
							// A first load replaces the list and ends the progress view.
							hideLoading();
							adapter.setActivities((List<MyActivityBean>) datas);
						}
						adapter.notifyDataSetChanged();
						// 空视图判断
						if (adapter.isEmpty()) {
							showEmptyView(null);
						}
					}

					@Override
					protected void onMsg(String msg, String code) {

						// On the first load, the server message becomes the empty-view text.
						// Otherwise it is shown as a toast and both list indicators are reset.
						if (loadType == 0) {
							showEmptyView(msg);
						} else {
							ToastUtils.showToast(msg);
							recyclerView.loadMoreComplete();
							recyclerView.refreshComplete();
							recyclerView.reset();
						}

						// Steps back so the next load-more asks for the same page again. For
						// example, a failed request for page 3 leaves pageNum at 2.
						if (2 == loadType) {
							pageNum--;
						}
					}

					@Override
					protected void onFailure(String msg) {

						// Transport errors below are handled in the same way as this failure.
						if (loadType == 0) {
							hideLoading();
							showNetErrorView();
						} else {
							ToastUtils.showToastRes(R.string.net_no);
							recyclerView.loadMoreComplete();
							recyclerView.refreshComplete();
							recyclerView.reset();
							if (2 == loadType) {
								pageNum--;
							}
						}

					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadType == 0) {
							hideLoading();
							showNetErrorView();
						} else {
							ToastUtils.showToastRes(R.string.net_no);
							recyclerView.loadMoreComplete();
							recyclerView.refreshComplete();
							recyclerView.reset();
							if (2 == loadType) {
								pageNum--;
							}
						}
					}
				});

	}

	/**
	 * 显示 网络请求异常信息
	 */
	private void showNetErrorView() {
		// Retry only reloads when the network is available; otherwise it shows a toast.
		showErrorWithIds(titleBarIds, new ViewClickListener() {
			@Override
			public void onRetryClick(View retryView) {
				if (YZApplication.getInstance()
						.isNetworkAvailable(MyCollectionActivity.this)) {
					loadActivityList(0);
				} else {
					ToastUtils.showToastRes(R.string.net_no);
				}
			}
		});
	}

	/**
	 * 显示 空数据异常信息
	 */
	private void showEmptyView(String msg) {
		// A null or empty message falls back to the default no-activities text.
		showEmpty(TextUtils.isEmpty(msg) ? "暂无活动" : msg,
				new ViewClickListener() {
					@Override
					public void onRetryClick(View retryView) {
						if (YZApplication.getInstance().isNetworkAvailable(
								MyCollectionActivity.this)) {
							loadActivityList(0);
						} else {
							ToastUtils.showToastRes(R.string.net_no);
						}
					}
				});
	}

	/**
	 * 适配器
	 */
	class ActivityAdapter extends
			RecyclerView.Adapter {

		/**
		 * setActivities stores the given list itself, so later appends and clears act on the list
		 * that came from the response.
		 */
		private List<MyActivityBean> activities;

		public List<MyActivityBean> getActivities() {
			return activities;
		}

		public void setActivities(List<MyActivityBean> activities) {
			this.activities = activities;
		}

		public boolean isEmpty() {
			return activities == null || activities.size() == 0;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(
				ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.fragment_my_huodong_list_item, null);
			return new ActivityViewHolder(view);
		}

		@Override
		public void onBindViewHolder(
				RecyclerView.ViewHolder holder,
				int position) {

			ActivityViewHolder viewHolder = (ActivityViewHolder) holder;
			final MyActivityBean activity = activities.get(position);
			viewHolder.titleView.setText(activity.getTitle());
			viewHolder.localeView.setText(activity.getLocale());
			viewHolder.joinDateView.setText(activity.getAddtime());
			viewHolder.startDateView.setText(activity.getStarttime());
			// Codes 1 and 2 use the start colour. Codes 3 to 5, and any other value including
			// null, use the end colour, and any value other than 1 to 5 gets the last label.
			if ("1".equals(activity.getStatus())) {
				viewHolder.statusView.setText("即将开始");
				viewHolder.statusView
						.setBackgroundResource(R.color.hd_status_start);
			} else if ("2".equals(activity.getStatus())) {
				viewHolder.statusView.setText("正在进行");
				viewHolder.statusView
						.setBackgroundResource(R.color.hd_status_start);
			} else if ("3".equals(activity.getStatus())) {
				viewHolder.statusView.setText("已结束");
				viewHolder.statusView
						.setBackgroundResource(R.color.hd_status_end);
			} else if ("4".equals(activity.getStatus())) {
				viewHolder.statusView.setText("已取消");
				viewHolder.statusView
						.setBackgroundResource(R.color.hd_status_end);
			} else if ("5".equals(activity.getStatus())) {
				viewHolder.statusView.setText("已失效");
				viewHolder.statusView
						.setBackgroundResource(R.color.hd_status_end);
			} else {
				viewHolder.statusView.setText("已使用");
				viewHolder.statusView
						.setBackgroundResource(R.color.hd_status_end);
			}
			// A price of "0" shows the free label and icon. Otherwise pay_type 1 shows the ticket
			// count, and any other pay_type shows the price in yuan.
			if ("0".equals(activity.getPrice())) {
				viewHolder.priceView.setText("免费");
				viewHolder.iconView
						.setBackgroundResource(R.drawable.hd_type_free_bg);
				viewHolder.priceNameView.setText("活动");
				viewHolder.priceNameView.setTextSize(15);
			} else {
				if (1 == activity.pay_type) {
					viewHolder.priceView.setText(activity.getTicket()
							+ "课次劵");
				} else {
					viewHolder.priceView.setText(activity.getPrice() + "元");
				}

				viewHolder.iconView
						.setBackgroundResource(R.drawable.hd_type_charge_bg);
				viewHolder.priceNameView.setText(activity.getPrice_name());
				// Names longer than 12 characters drop to 12sp; for example, a 13-character name
				// is shown at 12sp and a 12-character one at 15sp.
				if (!"".equals(activity.getPrice_name())
						&& activity.getPrice_name().length() > 12)
					viewHolder.priceNameView.setTextSize(12);
				else
					viewHolder.priceNameView.setTextSize(15);
			}

			// Opens the detail screen with page type 1, this item's my_url and its activity id.
			viewHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	Bundle bundle = new Bundle();
                	//我的活动详情
                	bundle.putInt("PAGE_TYPE", 1);
                    bundle.putString("LOAD_URL", activity.getMy_url());
                    bundle.putString("ACTIVITY_ID", activity.getActivity_id());
                    IntentUtils.startActivitySlideRightWithBundle(MyCollectionActivity.this, YZHuoDongDetailActivity.class, bundle);
                }
            });
		}

		@Override
		public int getItemCount() {
			// Counts zero while no list is set, so the adapter can be attached before the first
			// load returns.
			return activities == null ? 0 : activities.size();
		}

		/**
		 * 活动ViewHolder
		 */
		public class ActivityViewHolder extends RecyclerView.ViewHolder {

			public TextView titleView, joinDateView, localeView, statusView,
					startDateView;
			public ImageView iconView;
			public TextView priceNameView, priceView;

			public LinearLayout itemLayout;

			public ActivityViewHolder(View itemView) {
				super(itemView);
				titleView = (TextView) itemView.findViewById(R.id.name);
				iconView = (ImageView) itemView
						.findViewById(R.id.activity_icon);
				startDateView = (TextView) itemView
						.findViewById(R.id.start_date);
				statusView = (TextView) itemView.findViewById(R.id.status);
				localeView = (TextView) itemView.findViewById(R.id.local);
				joinDateView = (TextView) itemView
						.findViewById(R.id.canyu_date);

				priceNameView = (TextView) itemView.findViewById(R.id.price_name);
				priceView = (TextView) itemView.findViewById(R.id.price);
				itemLayout = (LinearLayout) itemView
						.findViewById(R.id.fmhli_layout_item);

			}

		}
	}

}
