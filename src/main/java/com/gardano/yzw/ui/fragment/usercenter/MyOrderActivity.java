/*
 * Shows the signed-in user's order history as a paged, pull-to-refresh list and lets them pay,
 * cancel or repurchase an order. loadOrders posts a signed request for one page, and its callbacks
 * feed OrderAdapter. loadType decides how progress and errors appear: full-screen for 0, or as
 * list indicators and toasts for 1 (refresh) and 2 (load more). OrderAdapter binds each MyOrder by
 * type and status, tags both row buttons with the row position, and sends clicks to onClick.
 * onClick dispatches to payOrder, to showCancelDialog and then cancelOrder, or to rebuyOrder. The
 * adapter's list is shared state: page loads replace or extend it, and a successful cancel edits
 * the stored order in place through cancelPosition.
 */
package com.gardano.yzw.ui.fragment.usercenter;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.SuperscriptSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.MyOrder;
import com.gardano.yzw.ui.activity.PaymentActivity;
import com.gardano.yzw.ui.activity.dancesnew.PaymentClassActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitCardOrderActivity;
import com.gardano.yzw.ui.activity.dancesnew.SubmitClassCashOrderActivity;
import com.gardano.yzw.ui.activity.usercenter.ClassCouponsBuyActivity;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.ui.activity.usercenter.UserCenterActivity;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Both the title-bar back icon and the hardware back key leave through UserCenterActivity with
 * clear-top, rather than simply finishing this screen.
 */
public class MyOrderActivity extends BaseTitleActivity implements
		View.OnClickListener {

	private OrderAdapter orderAdapter;
	/**
	 * Row index of the order awaiting cancellation, where -1 means none. showCancelDialog sets it
	 * just before cancelOrder, and the success handler uses it to find which cached order to mark
	 * cancelled.
	 */
	private int cancelPosition = -1;
	private XRecyclerView recyclerView;
	/**
	 * Page number the next load-more requests. A successful page-1 load sets it to 2 and each
	 * non-empty later page adds one, so after pages 1 and 2 have loaded it is 3.
	 */
	private int nextPage = 1;
	/**
	 * Read by onRestart: when true, coming back to this screen reloads page 1; otherwise the flag
	 * is reset and that one reload is skipped.
	 */
	private boolean needReload = true;

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_myorder);

		// Without a login it opens the login screen and shows a prompt instead of requesting
		// orders; the views below are still set up.
		if (YZApplication.getInstance().isLoggedIn()) {
			if (YZApplication.getInstance().isNetworkAvailable(this)) {
				// loadType 0 is the first load, which uses the full-screen progress, error and
				// empty views.
				loadOrders(1, 0);
			} else {
				showLoadError();
			}
		} else {
			IntentUtils.startActivitySlideRight(this, LoginActivity.class);
			ToastUtils.show("请先登录");
		}

		// setupViews creates recyclerView and orderAdapter, which the loadOrders callbacks use, so
		// it must run before any of those callbacks.
		setupViews();

		findViewById(R.id.yzab_iv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						IntentUtils.startActivityFadeFinishClearTop(
								MyOrderActivity.this, UserCenterActivity.class,
								true);
					}
				});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			IntentUtils.startActivityFadeFinishClearTop(this,
					UserCenterActivity.class, true);
			return false;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * Full-screen error whose retry reloads page 1 as a first load when the network is up;
	 * otherwise it only toasts the no-network message.
	 */
	private void showLoadError() {
		showError(new ViewClickListener() {

			@Override
			public void onRetryClick(View view) {
				if (YZApplication.getInstance().isNetworkAvailable(
						MyOrderActivity.this)) {
					loadOrders(1, 0);
				} else {
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}

	/**
	 * The empty state shows the server's message when one is given, otherwise a default no-orders
	 * text. Its retry works the same way as the error retry.
	 */
	private void showEmptyView(String message) {
		showEmpty(TextUtils.isEmpty(message) ? "暂无订单" : message,
				new ViewClickListener() {

					@Override
					public void onRetryClick(View view) {
						if (YZApplication.getInstance().isNetworkAvailable(
								MyOrderActivity.this)) {
							loadOrders(1, 0);
						} else {
							ToastUtils.show(R.string.net_no);
						}

					}
				});
	}

	@Override
	protected void setupViews() {
		recyclerView = (XRecyclerView) findViewById(R.id.xrecycler_view);
		recyclerView.setRefreshProgressStyle(22);
		recyclerView.setLaodingMoreProgressStyle(7);
		recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
		LinearLayoutManager manager = new LinearLayoutManager(this);
		manager.setOrientation(LinearLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		orderAdapter = new MyOrderActivity.OrderAdapter();
		recyclerView.setAdapter(orderAdapter);
		// Pull-down refresh always refetches page 1 (loadType 1), and scrolling to the end fetches
		// nextPage (loadType 2).
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				loadOrders(1, 1);
			}

			@Override
			public void onLoadMore() {
				loadOrders(nextPage, 2);

			}
		});
	}

	/**
	 * Builds a signed request for one page of orders and routes the outcome by loadType. A first
	 * load (0) uses the full-screen views. Refresh (1) and load-more (2) end the list's indicators
	 * and report problems by toast. pageNum 1 replaces the adapter's list, and higher pages append
	 * to it.
	 */
	private void loadOrders(final int pageNum, final int loadType) {
		// headers2 and params2 are reused by both requests in this screen, so they are cleared
		// first. The body carries only the encrypted field map and its signature, both computed
		// from headers2.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("page_num", String.valueOf(pageNum));
		headers2.put("vcode", CommonUtils.getVersionName(this));

		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));

		// Only a first load shows the progress overlay; refresh and load-more rely on the list's
		// own indicators.
		if (loadType == 0) {
			showProgress();
		}
		postRequestWithListener(ApiUrls.getInstance().getOrderListUrl,
				params2, new JsonResponseHandler(this, MyOrder.class) {

					@Override
					protected void onSuccess(Serializable serializable) {
						handleOrder((MyOrder) serializable);
					}

					@Override
					protected void onMsg(String msg, String code) {
						if (loadType == 0) {
							hideLoading();
							showEmptyView(msg);
						} else {
							recyclerView.refreshComplete();
							recyclerView.loadMoreComplete();
							ToastUtils.show(msg);
						}
					}

					// This single-object path only hides the progress indicator and leaves the
					// list untouched.
					protected void handleOrder(MyOrder order) {

						hideLoading();
					}

					@Override
					protected void onSuccess(ArrayList list) {
						showContent();
						hideLoading();
						// No rows on a first load or refresh means the user has no orders, so the
						// empty view shows. On load-more it means the pages are exhausted, so the
						// list is told there is nothing more.
						if (list == null || list.size() == 0) {
							if (loadType != 2) {
								showEmptyView(null);
							} else {
								recyclerView.loadMoreComplete();
								recyclerView.noMoreLoading();
								orderAdapter.notifyDataSetChanged();
							}
						} else {
							// Page 1 replaces the whole list and restarts paging at 2. A later
							// page is appended to the stored list, which presumes page 1 has
							// already set it, and advances nextPage by one.
							if (1 == pageNum) {
								nextPage = 2;
								orderAdapter.setOrders(list);
								recyclerView.refreshComplete();
							} else {
								nextPage++;
								orderAdapter.getOrders().addAll(list);
								recyclerView.loadMoreComplete();
							}

							orderAdapter.notifyDataSetChanged();
						}
					}

					@Override
					protected void onFailure(String description) {
						if (loadType == 0) {
							hideLoading();
							showLoadError();
						} else {
							recyclerView.refreshComplete();
							recyclerView.loadMoreComplete();
							ToastUtils.show(R.string.net_error);
						}
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						if (loadType == 0) {
							hideLoading();
							showLoadError();
						} else {
							recyclerView.refreshComplete();
							recyclerView.loadMoreComplete();
							ToastUtils.show(R.string.net_error);
						}
					}
				});
	}

	@Override
	protected void onRestart() {
		// Returning to this screen, for example from a payment or purchase screen opened here,
		// reloads page 1 with full-screen progress so changed statuses show.
		if (needReload) {
			loadOrders(1, 0);
		} else {
			needReload = true;
		}
		super.onRestart();
	}

	@Override
	public void onClick(View v) {
		// Both row buttons carry their adapter position as a tag, set in onBindViewHolder, which
		// indexes the adapter's current list.
		switch (v.getId()) {
		case R.id.btn_continue_pay:
			int continueTag = (Integer) v.getTag();
			MyOrder order = orderAdapter.getOrders().get(continueTag);
			if (order != null) {
				payOrder(order);
			}
			break;

		// The cancel button has two roles, matching the label set in onBindViewHolder: status 0
		// (unpaid) asks to cancel and status 3 (expired) repurchases. The button is hidden for
		// other statuses.
		case R.id.btn_cancel_pay:
			int cancelTag = (Integer) v.getTag();
			int status = Integer.valueOf(orderAdapter.getOrders()
					.get(cancelTag).getStatus());
			if (status == 0) {
				showCancelDialog("提示", "您确定要取消订单么？", cancelTag);
			} else if (status == 3) {
				order = orderAdapter.getOrders().get(cancelTag);
				if (order != null) {
					rebuyOrder(order);
				}
			}
			break;
		default:
			break;
		}

	}

	/**
	 * 取消订单
	 * 
	 * @param orderId
	 */
	public void cancelOrder(String orderId) {

		// Same signing scheme as loadOrders, with the order id in place of the page number.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("order_id", orderId);
		headers2.put("vcode", CommonUtils.getVersionName(this));

		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));

		showLoading();
		postRequestWithListener(ApiUrls.getInstance().deleteOrderUrl, params2,
				new JsonResponseHandler(this, String.class) {
					@Override
					protected void onSuccess(Serializable serializable) {
						handleCancelled((String) serializable);
					}

					@Override
					protected void onMsg(String msg, String code) {
						hideLoading();
						ToastUtils.show(msg);
					}

					// Marks the cached order at cancelPosition as status "2" instead of reloading.
					// The rebind then shows it as cancelled and hides both buttons. cancelPosition
					// must still hold the row chosen in the dialog.
					protected void handleCancelled(String sex) {
						hideLoading();
						ToastUtils.show("订单已经取消");
						orderAdapter.getOrders().get(cancelPosition)
								.setStatus("2");
						orderAdapter.notifyDataSetChanged();
					}

					@Override
					protected void onSuccess(ArrayList list) {
						hideLoading();
					}

					@Override
					protected void onFailure(String description) {
						hideLoading();
						ToastUtils.show(R.string.net_error);
						cancelPosition = -1;
					}
				}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						hideLoading();
						ToastUtils.show(R.string.net_error);
					}
				});
	}

	/**
	 * 继续付款
	 * 
	 * @param order
	 */
	public void payOrder(MyOrder order) {
		// Each order type opens its own payment screen. Types "3" and "5" go to PaymentActivity
		// with page_from "2" and "1"; types "2" and "6" go to PaymentClassActivity with
		// course_type "1" and "3". Any other type does nothing.
		if (!YZApplication.getInstance().isNetworkAvailable(this)) {
			ToastUtils.show(R.string.net_error_no_net);
			return;
		}

		if (TextUtils.equals(order.type, "3")) {// 续费课次券
			Bundle bundle = new Bundle();
			bundle.putString("order_id", order.order_id);
			bundle.putString("page_from", "2");
			IntentUtils.startActivitySlideRightWithBundle(this,
					PaymentActivity.class, bundle);
		} else if (TextUtils.equals(order.type, "5")) {// 购买课次券
			Bundle bundle = new Bundle();
			bundle.putString("order_id", order.order_id);
			bundle.putString("page_from", "1");
			IntentUtils.startActivitySlideRightWithBundle(this,
					PaymentActivity.class, bundle);
		} else if (TextUtils.equals(order.type, "2")) {
			Bundle bundle = new Bundle();
			bundle.putString("order_id", order.order_id);
			bundle.putString("course_type", "1");
			bundle.putBoolean("isfrommyorder", true);
			IntentUtils.startActivitySlideRightWithBundle(this,
					PaymentClassActivity.class, bundle);
		} else if (TextUtils.equals(order.type, "6")) {// 购买特色课
			Bundle bundle = new Bundle();
			bundle.putString("order_id", order.order_id);
			bundle.putString("course_type", "3");
			bundle.putBoolean("isfrommyorder", true);
			IntentUtils.startActivitySlideRightWithBundle(this,
					PaymentClassActivity.class, bundle);
		}
	}

	/**
	 * 重新购买
	 * 
	 * @param order
	 */
	public void rebuyOrder(MyOrder order) {

		// Repurchase starts a new order from the old one's details. Type "2" opens
		// SubmitCardOrderActivity with course and branch. Types "6" and "7" open
		// SubmitClassCashOrderActivity with the class and old order ids. Types "5" and "3" open
		// ClassCouponsBuyActivity with buytype "0" or "1". Other types do nothing.
		if (!YZApplication.getInstance().isNetworkAvailable(this)) {
			ToastUtils.show(R.string.net_error_no_net);
			return;
		}

		Bundle bundle = null;
		if (TextUtils.equals(order.type, "2")) {
			bundle = new Bundle();
			bundle.putString("courseid", order.course_id);
			bundle.putString("branch_id", order.branch_id);
			bundle.putString("branch_name", order.branch_name);
			bundle.putString("course_type", "1");
			Logger.debug("=============courseid = " + order.course_id);
			IntentUtils.startActivitySlideRightWithBundle(this,
					SubmitCardOrderActivity.class, bundle);
		} else if (TextUtils.equals(order.type, "7")
				|| TextUtils.equals(order.type, "6")) {// 特色课
			bundle = new Bundle();
			bundle.putString("classid", order.class_id);
			bundle.putString("orderid", order.order_id);
			bundle.putString("course_type", "3");
			IntentUtils.startActivitySlideRightWithBundle(this,
					SubmitClassCashOrderActivity.class, bundle);
		} else if (TextUtils.equals(order.type, "5")) {// 购买课次券
			bundle = new Bundle();
			bundle.putString("buyclasscouponsfrompage", "2");
			bundle.putString("buytype", "0");
			// The Branch carries only the id and name taken from the order and travels as a
			// Serializable extra.
			Branch branch = new Branch();
			branch.setBranch_id(order.branch_id);
			branch.setName(order.branch_name);
			bundle.putSerializable("buyclasscoupons_branchbean", branch);
			IntentUtils.startActivitySlideRightWithBundle(this,
					ClassCouponsBuyActivity.class, bundle);
		} else if (TextUtils.equals(order.type, "3")) {// 续费课次券
			bundle = new Bundle();
			bundle.putString("buyclasscouponsfrompage", "2");
			bundle.putString("buytype", "1");
			Branch branch = new Branch();
			branch.setBranch_id(order.branch_id);
			branch.setName(order.branch_name);
			bundle.putSerializable("buyclasscoupons_branchbean", branch);
			IntentUtils.startActivitySlideRightWithBundle(this,
					ClassCouponsBuyActivity.class, bundle);
		}
	}

	/**
	 * 取消订单提示框
	 * 
	 * @param title
	 * @param msg
	 * @param position
	 */
	public void showCancelDialog(String title, String msg, final int position) {
		// The negative button closes the dialog with no action. The positive one records position
		// in cancelPosition before calling cancelOrder, so the success handler can find the row.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(msg);
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});

		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				cancelPosition = position;
				cancelOrder(orderAdapter.getOrders().get(position).order_id);
			}
		}).show();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels outstanding requests for both endpoints this screen calls.
		RequestManager.cancel(ApiUrls.getInstance().deleteOrderUrl);
		RequestManager.cancel(ApiUrls.getInstance().getOrderListUrl);
	}

	/**
	 * Binds MyOrder rows and holds the list that loadOrders fills and that onClick and cancelOrder
	 * read and edit by position.
	 */
	class OrderAdapter extends
			RecyclerView.Adapter<OrderAdapter.OrderViewHolder> {

		private List<MyOrder> orders;
		private Date currentDate = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat(
				"yyyy-MM-dd HH:mm:ss");

		/**
		 * Returns the stored list itself, so appends and status edits made through it show after
		 * notifyDataSetChanged.
		 */
		public List<MyOrder> getOrders() {
			return orders;
		}

		/**
		 * Keeps the given list by reference; later pages are appended to this same list.
		 */
		public void setOrders(List<MyOrder> orders) {
			this.orders = orders;
		}

		@Override
		public OrderViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			View itemView = LayoutInflater.from(parent.getContext()).inflate(
					R.layout.item_list_myorder, null);
			return new OrderViewHolder(itemView);
		}

		@Override
		public void onBindViewHolder(OrderViewHolder holder, int position) {
			// Holders are recycled, so each optional layout is set visible or gone on every bind.
			// The class and student rows start hidden, and only the type "6"/"7" branch shows them
			// again.
			MyOrder order = orders.get(position);
			holder.payType.setText(order.getPay_type());
			holder.branchName.setText(order.branch_name);

			if(TextUtils.isEmpty(order.getPay_type()))holder.payTypeLayout.setVisibility(View.GONE);
			else holder.payTypeLayout.setVisibility(View.VISIBLE);
			
			// The default title is the class name plus the student names in parentheses: class
			// "Ballet" with students "Ann" gives "Ballet ( Ann )". The coupon and special-class
			// branches below overwrite it.
			if (!TextUtils.isEmpty(order.student_names)) {
				holder.classroomName.setText(order.class_name + " ( "
						+ order.student_names + " )");
			} else {
				holder.classroomName.setText(order.class_name);
			}

			holder.classNameLayout.setVisibility(View.GONE);
			holder.studentLayout.setVisibility(View.GONE);

			// Types "3" and "5" are class-coupon orders, where quantity counts coupons and a bonus
			// line appears unless give_number is "0". Type "2" shows a plain count with no bonus
			// line. Types "6" and "7" show hours, class and students, plus the same bonus rule.
			if (TextUtils.equals("3", order.type)
					|| TextUtils.equals("5", order.type)) {// 课次券
				holder.classroomName.setText(TextUtils.equals("3", order.type) ? "续费课次劵"
						: "购买课次劵");
				holder.quantity.setText(order.quantity + "张课次券");
				if (!TextUtils.equals("0", order.getGive_number())) {
					holder.giveNumberLayout.setVisibility(View.VISIBLE);
					holder.giveNumber.setText("赠送" + order.getGive_number()
							+ "张课次券");
				} else
					holder.giveNumberLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals("2", order.type)) {
				holder.quantity.setText(order.quantity + "张");
				holder.giveNumberLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals("6", order.type)
					|| TextUtils.equals("7", order.type)) {
				holder.classroomName.setText(TextUtils.equals("7", order.type) ? "续买特色课"
						: "购买特色课");
				holder.quantity.setText(order.quantity + "课时");
				holder.classNameLayout.setVisibility(View.VISIBLE);
				holder.className.setText(order.class_name);
				holder.studentLayout.setVisibility(View.VISIBLE);
				holder.studentNames.setText(order.student_names);

				if (!TextUtils.equals("0", order.getGive_number())) {
					holder.giveNumberLayout.setVisibility(View.VISIBLE);
					holder.giveNumber.setText("赠送" + order.getGive_number()
							+ "张课次券");
				} else
					holder.giveNumberLayout.setVisibility(View.GONE);
			} else
				holder.giveNumberLayout.setVisibility(View.GONE);

			// The tags give onClick this row's position.
			holder.continuePayButton.setTag(position);
			holder.cancelPayButton.setTag(position);

			if (TextUtils.isEmpty(order.getBuy_time())) {
				holder.buyTimeLayout.setVisibility(View.GONE);
			} else {
				holder.buyTimeLayout.setVisibility(View.VISIBLE);
				holder.buyTime.setText(order.getBuy_time());
			}

			String time = order.addtime;
			if (!TextUtils.isEmpty(time))
				holder.addTime.setText(time);
			else
				holder.addTime.setText("");

			// The currency sign is the only character before the amount, so spans over 0..1 make
			// just the sign superscript and 10dp. For example, amount "99.00" renders as a small
			// raised sign followed by 99.00.
			SpannableStringBuilder price = new SpannableStringBuilder("￥");
			price.append(order.amount);
			price.setSpan(new SuperscriptSpan(), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			price.setSpan(new AbsoluteSizeSpan(10, true), 0, 1,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			holder.price.setText(price);
			String statusText;
			// Status sets the color and buttons. "0" (unpaid) shows pay and cancel, "1" (paid) and
			// "2" (cancelled) hide the button bar, and "3" (expired) shows only the cancel button,
			// relabelled for repurchase. Anything else shows an unknown label with no buttons.
			// Both branches that show the cancel button set its text and color, because a recycled
			// holder may carry the other label.
			if (TextUtils.equals(order.status, "0")) {
				statusText = "未支付";
				holder.status.setTextColor(getResources().getColor(
						R.color.orange));
				holder.bottomButtonLayout.setVisibility(View.VISIBLE);
				holder.continuePayButton.setVisibility(View.VISIBLE);
				holder.cancelPayButton.setVisibility(View.VISIBLE);
				holder.cancelPayButton.setTextColor(Color.parseColor("#808080"));
				holder.cancelPayButton.setText("取消订单");
			} else if (TextUtils.equals(order.status, "1")) {
				statusText = "支付成功";
				holder.status.setTextColor(getResources().getColor(
						android.R.color.holo_green_dark));
				holder.continuePayButton.setVisibility(View.GONE);
				holder.cancelPayButton.setVisibility(View.GONE);
				holder.bottomButtonLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals(order.status, "2")) {
				statusText = "已取消";
				holder.status.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				holder.continuePayButton.setVisibility(View.GONE);
				holder.cancelPayButton.setVisibility(View.GONE);
				holder.bottomButtonLayout.setVisibility(View.GONE);
			} else if (TextUtils.equals(order.status, "3")) {

				statusText = "已过期";
				holder.status.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				holder.bottomButtonLayout.setVisibility(View.VISIBLE);
				holder.continuePayButton.setVisibility(View.GONE);
				holder.cancelPayButton.setVisibility(View.VISIBLE);
				holder.cancelPayButton.setText("重新购买");
				holder.cancelPayButton
						.setTextColor(Color.parseColor("#f1663c"));

			} else {
				statusText = "未知";
				holder.status.setTextColor(getResources().getColor(
						android.R.color.darker_gray));
				holder.bottomButtonLayout.setVisibility(View.GONE);
				holder.continuePayButton.setVisibility(View.GONE);
				holder.cancelPayButton.setVisibility(View.GONE);
			}
			holder.status.setText(statusText);
		}

		@Override
		public int getItemCount() {
			// Before the first successful load there is no list, which counts as zero rows.
			return orders == null ? 0 : orders.size();
		}

		/**
		 * Looks up each row view once, in the constructor, and points both buttons at the
		 * activity's onClick.
		 */
		public class OrderViewHolder extends RecyclerView.ViewHolder {
			private TextView branchName;
			private TextView price;
			private TextView status;
			private TextView classroomName;
			private TextView quantity;
			private TextView addTime;
			private TextView buyTime;
			public TextView giveNumber;
			private Button continuePayButton;
			private Button cancelPayButton;
			private TextView payType;

			public LinearLayout payTypeLayout, classNameLayout, studentLayout,
					giveNumberLayout, bottomButtonLayout, buyTimeLayout;
			public TextView className, studentNames;

			public OrderViewHolder(View itemView) {
				super(itemView);

				payType = (TextView) itemView.findViewById(R.id.ilmo_tv_paytype);
				buyTime = (TextView) itemView.findViewById(R.id.ilmo_tv_buytime);
				giveNumber = (TextView) itemView.findViewById(R.id.ilmo_tv_givenum);
				payTypeLayout = (LinearLayout) itemView
						.findViewById(R.id.ilmo_layout_paytype);
				className = (TextView) itemView
						.findViewById(R.id.ilmo_tv_classname);
				classNameLayout = (LinearLayout) itemView
						.findViewById(R.id.ilmo_layout_classname);
				studentNames = (TextView) itemView
						.findViewById(R.id.ilmo_tv_student);
				studentLayout = (LinearLayout) itemView
						.findViewById(R.id.ilmo_layout_student);
				giveNumberLayout = (LinearLayout) itemView
						.findViewById(R.id.ilmo_layout_givenum);
				bottomButtonLayout = (LinearLayout) itemView
						.findViewById(R.id.ilmo_layout_bottombtn);
				buyTimeLayout = (LinearLayout) itemView
						.findViewById(R.id.ilmo_layout_buytime);
				branchName = (TextView) itemView
						.findViewById(R.id.ilmo_tv_branchname);
				price = (TextView) itemView.findViewById(R.id.ilmo_tv_price);
				status = (TextView) itemView.findViewById(R.id.ilmo_tv_status);
				classroomName = (TextView) itemView
						.findViewById(R.id.ilmo_tv_classroomname);
				continuePayButton = (Button) itemView
						.findViewById(R.id.btn_continue_pay);
				cancelPayButton = (Button) itemView
						.findViewById(R.id.btn_cancel_pay);
				addTime = (TextView) itemView.findViewById(R.id.ilmo_tv_ttime);
				quantity = (TextView) itemView
						.findViewById(R.id.ilmo_tv_quantity);

				continuePayButton.setOnClickListener(MyOrderActivity.this);
				cancelPayButton.setOnClickListener(MyOrderActivity.this);

			}
		}
	}
}
