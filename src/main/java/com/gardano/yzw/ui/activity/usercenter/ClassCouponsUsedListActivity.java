/*
 * Shows a paged, pull-to-refresh usage log for one class coupon. The coupon comes from saved state
 * or the intent extras and supplies the branch_id sent with every request. loadTickets builds
 * signed parameters in the shared headers2/params2 maps, posts them, and its handler fills
 * TicketLogAdapter. The loadType argument picks the feedback: 0 is a first load with the
 * full-screen progress, empty and error pages; 1 is a pull-to-refresh; 2 is a load-more. Refresh
 * and load-more only stop the list's indicators and show a toast on failure. pageNum tracks the
 * next page for load-more.
 */
package com.gardano.yzw.ui.activity.usercenter;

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
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.ClassCouponBean;
import com.gardano.yzw.model.UserTicketLogBean;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClassCouponsUsedListActivity extends BaseTitleActivity {

	private XRecyclerView xRecyclerView;
	private TicketLogAdapter ticketAdapter;
	/**
	 * Next page for load-more. It is set to 2 after page 1 arrives and incremented after each
	 * later non-empty page, so after pages 1 and 2 it holds 3.
	 */
	private int pageNum = 1;
	/**
	 * May stay null when neither saved state nor extras carry it; requests then send branch_id
	 * "0".
	 */
	private ClassCouponBean coupon;
	/**
	 * When true, every return to this screen reloads page 1; when false, one restart is skipped
	 * and the flag goes back to true.
	 */
	private boolean reloadOnRestart = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_classcouponsusedlist);
		setTitleBarBackground(R.color.title_orange);
		setTitleRes(R.string.str_classcouponusedlist);
		// Saved state is read first, so a recreated activity keeps the coupon written by
		// onSaveInstanceState rather than rereading the intent.
		if (savedInstanceState != null) {
			coupon = (ClassCouponBean) savedInstanceState.getSerializable("classcouponbean");// 节课卡bean
		} else {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				coupon = (ClassCouponBean) extras.getSerializable("classcouponbean");// 节课卡bean
			}
		}

		// Without a login, the login screen is opened with a toast and no request is made here;
		// the reload in onRestart covers the return.
		if (YZApplication.getInstance().isLoggedIn()) {
			if(YZApplication.getInstance().isNetworkAvailable(ClassCouponsUsedListActivity.this)){
				loadTickets(1, 0);
			}else{
				showLoadError();
			}
		} else {
			IntentUtils.startActivitySlideRight(this, LoginActivity.class);
			ToastUtils.show("请先登录");
		}
		
		// The first request is issued before this runs; its callbacks use the xRecyclerView and
		// ticketAdapter assigned in setupViews.
		setupViews();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("classcouponbean", coupon);
	}

	/**
	 * Retry on the full-screen error page reloads page 1 as a first load, or only shows a toast
	 * while the network is still unavailable.
	 */
	private void showLoadError() {
		showError(new ViewClickListener() {
			@Override
			public void onRetryClick(View view) {
				if(YZApplication.getInstance().isNetworkAvailable(ClassCouponsUsedListActivity.this)){
					loadTickets(1, 0);
				}else{
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}

	/**
	 * A null or empty msg falls back to the default text; retry behaves like the error page.
	 */
	private void showEmptyView(String msg) {
		showEmpty(TextUtils.isEmpty(msg)?"暂无使用记录":msg,new ViewClickListener() {
			@Override
			public void onRetryClick(View view) {
				if(YZApplication.getInstance().isNetworkAvailable(ClassCouponsUsedListActivity.this)){
					loadTickets(1, 0);
				}else{
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}

	@Override
	protected void setupViews() {
		xRecyclerView = (XRecyclerView) findViewById(R.id.accul_xrecycler_view);
		// 刷新与加载更多的进度样式
		xRecyclerView.setRefreshProgressStyle(22);
		xRecyclerView.setLaodingMoreProgressStyle(7);
		xRecyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
		LinearLayoutManager layout = new LinearLayoutManager(this);
		layout.setOrientation(LinearLayoutManager.VERTICAL);
		xRecyclerView.setLayoutManager(layout);
		ticketAdapter = new TicketLogAdapter();
		xRecyclerView.setAdapter(ticketAdapter);

		// Pull-down always restarts at page 1 with loadType 1; load-more requests pageNum with
		// loadType 2.
		xRecyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			// 下拉刷新
			@Override
			public void onRefresh() {
				loadTickets(1, 1);
			}

			// 加载更多
			@Override
			public void onLoadMore() {
				loadTickets(pageNum, 2);
			}
		});
	}

	@Override
	protected void onRestart() {
		// Coming back to this screen, for example after logging in from the screen opened in
		// onCreate, reloads page 1 with the full-screen progress.
		if(reloadOnRestart){
			loadTickets(1, 0);
		}else{
			reloadOnRestart = true;
		}
		super.onRestart();
	}

	/**
	 * page is sent as page_num and loadType selects the feedback style. headers2 and params2 are
	 * shared fields, so they are cleared before each call. The raw fields are never posted, only
	 * their encrypted form and a signature built from them.
	 */
	private void loadTickets(final int page, final int loadType) {
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("branch_id", coupon != null ? coupon.branch_id : "0");
		headers2.put("page_num", String.valueOf(page));
		headers2.put("vcode", CommonUtils.getVersionName(this));

		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));

		// Only a first load blocks the screen with progress; the other two types rely on the
		// list's own header and footer indicators.
		if(loadType == 0){
			showProgress();	
		}
		
		JsonResponseHandler handler=new JsonResponseHandler(this,UserTicketLogBean.class) {
			
			@Override
			protected void onSuccess(Serializable response) {
				onLogSuccess((UserTicketLogBean) response);
			}
			
			@Override
			protected void onMsg(String msg, String code) {
				// A first load turns the message into the empty page; otherwise both list
				// indicators are stopped, since the caller may be either one, and the message is
				// shown as a toast.
				if(loadType == 0){
					hideLoading();
					showEmptyView(msg);
				}else{
					xRecyclerView.refreshComplete();
					xRecyclerView.loadMoreComplete();
					ToastUtils.show(msg);
				}
			}
			
			protected void onLogSuccess(UserTicketLogBean logbean){
				hideLoading();
			}
			
			@SuppressWarnings({ "unchecked", "rawtypes" })
			@Override
			protected void onSuccess(ArrayList beanlist) {
				showContent();
				hideLoading();
				// An empty result on a first load or refresh replaces the list with the empty
				// page. On load-more the rows already shown stay, and the footer switches to its
				// no-more state.
				if (beanlist == null || beanlist.size() == 0) {
					if (2 != loadType) {
						showEmptyView(null);
					} else {
						xRecyclerView.loadMoreComplete();
						xRecyclerView.noMoreLoading();
						ticketAdapter.notifyDataSetChanged();
					}
					return;
				}

				// Page 1 replaces the adapter's list and resets pageNum to 2. Later pages append
				// to the list page 1 stored, so a load-more relies on an earlier page-1 result.
				if (1 == page) {
					pageNum = 2;
					ticketAdapter.setTickets(beanlist);
					xRecyclerView.refreshComplete();
				} else {
					pageNum++;
					ticketAdapter.getTickets().addAll(beanlist);
					xRecyclerView.loadMoreComplete();
				}

				ticketAdapter.notifyDataSetChanged();
			}

			@Override
			protected void onFailure(String err) {
				// The same split as onMsg, with a generic network error: a full-screen error page
				// for a first load, and a toast otherwise.
				if(loadType == 0){
					hideLoading();
					showLoadError();
				}else{
					xRecyclerView.refreshComplete();
					xRecyclerView.loadMoreComplete();
					ToastUtils.show(R.string.net_error);
				}
			}
		};
		postRequestWithListener(ApiUrls.getInstance().getUserTicketLogListUrl, params2, handler,new com.android.volley.Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError error) {
					// A transport-level error from the request gets the same handling as
					// onFailure.
					if(loadType == 0){
						hideLoading();
						showLoadError();
					}else{
						xRecyclerView.refreshComplete();
						xRecyclerView.loadMoreComplete();
						ToastUtils.show(R.string.net_error);
					}
				}
			});
	}

	class TicketLogAdapter extends RecyclerView.Adapter{
		
		private List<UserTicketLogBean> tickets;
		
		public List<UserTicketLogBean> getTickets() {
			return tickets;
		}

		public void setTickets(List<UserTicketLogBean> tickets) {
			this.tickets = tickets;
		}
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View view=LayoutInflater.from(parent.getContext()).inflate(R.layout.item_classcouponusedlist, null);
			return new TicketViewHolder(view);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			TicketViewHolder viewHolder=(TicketViewHolder) holder;
			// Rows map one to one onto tickets; getItemCount returns 0 while tickets is null, so
			// this is not reached before setTickets.
			UserTicketLogBean ticket=tickets.get(position);
			
			viewHolder.timeView.setText(ticket.happen_date);
			viewHolder.classNameView.setText(ticket.content);
			viewHolder.couponNumView.setText(ticket.getChange_count());
			viewHolder.typeView.setText(ticket.getTypeName());
		}

		@Override
		public int getItemCount() {
			return tickets==null?0:tickets.size();
		}
		
		public class TicketViewHolder extends RecyclerView.ViewHolder{

			private TextView classNameView;
			private TextView timeView;
			private TextView couponNumView;
			private TextView typeView;
			
			public TicketViewHolder(View itemView) {
				super(itemView);
				classNameView=(TextView) itemView.findViewById(R.id.iccul_tv_classname);
				timeView=(TextView) itemView.findViewById(R.id.iccul_tv_ttime);
				couponNumView=(TextView) itemView.findViewById(R.id.iccul_tv_couponnum);
				typeView=(TextView) itemView.findViewById(R.id.iccul_tv_type);
			}
		}
	}
}
