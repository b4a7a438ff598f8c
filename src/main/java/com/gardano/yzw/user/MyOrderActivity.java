/*
 * Shows the signed-in user's course orders as a paged pull-to-refresh list, and lets them cancel
 * an unpaid order, resume its payment or buy an expired course again. getMyOrderList and delOrder
 * build a token-based request and run it on a worker thread. The worker writes its results into
 * activity fields (errcode, code, mList, mListNew, page counters) and then posts a message code to
 * the main-thread handler, which reads those fields to rebuild the list or show a toast. Row
 * buttons carry their list position as a tag, so onClick can find the matching order in mList.
 */
package com.gardano.yzw.user;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.ConfirmBuyCourseActivity;
import com.gardano.yzw.dances.util.Lessons;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.BaseData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.main.MapActivity;
import com.gardano.yzw.model.MyOrder;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.library.network.HttpClientManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.CircleImageView;
import org.json.JSONException;
import org.json.JSONObject;

public class MyOrderActivity extends BaseTitleActivity implements View.OnClickListener{
	private YZApplication yzapp;
	private UserBean user;

	private PullToRefreshListView plv;
	private ListView listView;
	private TextView tvNoOrder;
	/**
	 * Every order loaded so far across all pages. It is replaced on a page-1 load and swapped for
	 * a longer copy when a later page is appended.
	 */
	private List<MyOrder> mList;
	/**
	 * Only the page returned by the latest list request. The handler uses it to tell whether more
	 * data arrived, and uses its size to scroll to the new rows.
	 */
	private List<MyOrder> mListNew;
	private int errcode;
	private int code;
	private String message;
	/**
	 * Row whose cancel request is in flight. ShowCancelOrderPop sets it, the 1200 handler case
	 * reads it, and a failed cancel resets it to -1.
	 */
	private int lastPos = -1;
	private OrderListAdapter mAdapter = null;
	/**
	 * Next page number to ask for when pulling from the footer. A page-1 load sets it to 2, and
	 * each later non-empty page adds one.
	 */
	private int mLastPageId = 1;
	private int mTotalSize = 0;
	
	private Thread mGetOrderThread = null;
	private Thread mCancelThread = null;
	
	/**
	 * Cleared when the branch map is opened, so returning from it does not refetch the list;
	 * onRestart sets it back afterwards.
	 */
	private boolean mIsReload = true;
	
	
	/**
	 * Created on the main thread, so it is bound to the main looper and every case may touch
	 * views. Codes 97, 98, 99 and 555 all show the same no-network toast. 1200 marks cancel
	 * success, which keeps it apart from the list-success code 200.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 555:
			case 97:
			case 98:
			case 99:
				dismissDialog();
				plv.onRefreshComplete();
				ToastUtils.show(R.string.net_error_no_net);
				break;
			case 101:
				dismissDialog();
				plv.onRefreshComplete();
				break;
			case 115://登录超时
				dismissDialog();
				plv.onRefreshComplete();
				// Clears the stored user before asking for a new login, because the session has
				// timed out.
				YZApplication.getInstance().updateUser(null);
				showLoginDialog();
				break;
			case 200:
				dismissDialog();
				plv.onRefreshComplete();
				// Rebuilds the adapter only when the last request returned rows. An empty or
				// missing page instead limits pulling to the header, so the footer can no longer
				// ask for pages beyond the end.
				if(mListNew != null && mListNew.size() != 0) {
					if (mList != null) {
						if(mList.size() == 0) {
							listView.setAdapter(null);
							plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							tvNoOrder.setVisibility(View.VISIBLE);
						} else {
							mAdapter = new OrderListAdapter(MyOrderActivity.this, mList);
							listView.setAdapter(mAdapter);
							// Scrolls to the first newly appended row. For example, with 10 rows
							// already shown and 10 new ones, mTotalSize is 20 and the selection is
							// 20 - 10 = 10. On a page-1 load the two sizes are equal, so it
							// selects 0.
							listView.setSelection(mTotalSize - mListNew.size());
							tvNoOrder.setVisibility(View.GONE);
							plv.setMode(PullToRefreshBase.Mode.BOTH);
							plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
							plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
							plv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
						}
					}
				} else {
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				}
				// Checked after the branch above, so an empty list shows the no-order text
				// whatever the last page held.
				if(mList == null || mList.size() == 0){
					listView.setAdapter(null);
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					tvNoOrder.setVisibility(View.VISIBLE);
				}
				break;
			case 201:
				dismissDialog();
				ToastUtils.show("取消订单失败");
				break;
			case 1200:
				dismissDialog();
				ToastUtils.show("订单已经取消");
				// Updates the row in place to status "2" (cancelled) rather than reloading, using
				// the position saved before the request started.
				mList.get(lastPos).setStatus("2");//设置为取消
				mAdapter.notifyDataSetChanged();
				break;
			default:
				dismissDialog();
				plv.onRefreshComplete();
				ToastUtils.show("未知异常:" + msg.what);
				break;
			}
		}
	};
	
	
	/**
	 * Carries one list request's parameters onto the worker thread. It prepares a Looper for that
	 * thread before the network call and quits it afterwards.
	 */
	private class GetOrderThreadRun implements Runnable {
		private String param;
		private String sign;
		private int nLastId;
		
		public GetOrderThreadRun(String param, String sign, int nLastId) {
			this.param = param;
			this.sign = sign;
			this.nLastId = nLastId;
		}
		
		@Override
		public void run() {
			Looper.prepare();
			resolveOrderData(param, sign, nLastId);
			Looper.myLooper().quit();
		}
		
	}
	

	
	/**
	 * Worker-thread counterpart of GetOrderThreadRun for the cancel request, with the same Looper
	 * handling.
	 */
	private class CancelThreadRun implements Runnable {
		private String param;
		private String sign;
		
		public CancelThreadRun(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}
		
		@Override
		public void run() {
			Looper.prepare();
			resolveCancelOrder(param, sign);
			Looper.myLooper().quit();
		}
		
	}
	
	
	
	
	
	
	/**
	 * Runs on the worker thread. It fetches one page, merges it into the shared list fields, then
	 * maps the result to a handler code.
	 */
	public void resolveOrderData(String param, String sign, int nLastId) {
		UserData ud = new UserData();
		
		ReturnData<List<MyOrder>> rd = ud.getMyOrderList(param, sign);
		// A newer request may have replaced mGetOrderThread while this one was blocked in the
		// network call. A stale thread drops its result here, so an older page cannot overwrite
		// newer state.
		if (Thread.currentThread() != mGetOrderThread) {
			return;
		}
		Message m = new Message();
		
		errcode = rd.getErrcode();
		// When the response has no code, the field keeps whatever a previous request left in it.
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		}
		message = rd.getMsg();
		if (rd.getData() != null) {
			mListNew = rd.getData();
			if(mListNew != null && mListNew.size() != 0) {
				// Page 1 replaces the list (a refresh). Any other page appends to a new copy, so
				// the list held by the current adapter is not changed before the handler installs
				// a new adapter.
				if(nLastId == 1) {
					mLastPageId = 2;
					mList = mListNew;
				} else {
					List<MyOrder> merged = new ArrayList<MyOrder>(mList);
					merged.addAll(mListNew);
					mList = merged;
					mLastPageId++;
				}
				mTotalSize = mList.size();
			}
		} else {
			mListNew = null;
		}
		// A transport error code of 555 takes priority over the server's code. Unknown codes are
		// passed through unchanged and reach the handler's default toast.
		if (errcode == 555) {
			m.what = 555;
		} else if (code == 200) {
			m.what = 200;
		} else if (code == 101) {
			m.what = 101;
		}else if (code == 97) {
			m.what = 97;
		}else if (code == 98) {
			m.what = 98;
		}else if (code == 99) {
			m.what = 99;
		}else if (code == 115) {
			m.what = 115;
		}else {
			m.what = code;
		}
		handler.sendMessage(m);
	}
	
	
	/**
	 * Runs on the worker thread. It sends the cancel request and translates the returned code for
	 * the handler, turning 200 into 1200.
	 */
	public void resolveCancelOrder(String param, String sign) {
		code = getResOfDelOrder(param, sign);
		Message m = new Message();
		if(code == 555) {
			m.what = 555;
		} else if (code == 200) {
			m.what = 1200;
		}  else if (code == 201) {
			m.what = 201;
		} else if (code == 97) {
			m.what = 97;
		} else if (code == 98) {
			m.what = 98;
		} else if (code == 99) {
			m.what = 99;
		} else if (code == 115) {
			m.what = 115;
		} else {
			m.what = code;
		}
		// Keeps lastPos only on success, since only case 1200 uses it.
		if(code != 200) {
			lastPos = -1;
		}
		handler.sendMessage(m);
	}
	
	
	
	/**
	 * 通过参数和签名获取连接服务器资源情况
	 * @param params
	 * @param sign
	 * @return 服务器返回的code，解析失败时为555
	 */
	public int getResOfDelOrder(String params, String sign) {
		// Sends the delete-order request to the configured endpoint and parses the response's
		// "code" field as an integer. A JSONException yields 555, which the handler treats like a
		// network failure.
		String getDataFromServer = HttpClientManager.getDataFromServer(Config.getInstance().H_DEL_ORDER, BaseData.listParams(params, sign));
		int nCode;
		try {
			JSONObject obj = new JSONObject(getDataFromServer);
			nCode = Integer.valueOf(obj.getString("code"));
			LogUtils.SystemOut("==========Del Order=============");
			LogUtils.SystemOut(obj.getString("code") + "  " + obj.getString("msg"));
		} catch (JSONException e) {
			// JSON解析失败
			nCode = 555;
			e.printStackTrace();
		}
		return nCode;
	}
	
	
	
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myorder);
		yzapp = YZApplication.getInstance();
		// Only a logged-in user starts the page-1 fetch. Its result reaches the handler through
		// the main looper after onCreate returns, so initView has already set plv and listView by
		// then.
		if(yzapp.isLogin()){
			user = yzapp.getLoggedInUser();
			getMyOrderList(1);
		} else {
			openActivity(LoginActivity.class);
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
			ToastUtils.show("请先登录");
		}
		setTitle("我的订单");
		initView();
	}
	
	@Override
	protected void initView() {
		plv = (PullToRefreshListView) findViewById(R.id.amo_lv_order);
		plv.scrollTo(0, 0);
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
        plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
        plv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
        plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull restarts from page 1 and refreshes the last-updated label. A
				// footer pull asks for mLastPageId, the next page after those already loaded.
				if (plv.isHeaderShown()) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getTimeLable());
					getMyOrderList(1);
				} else if (plv.isFooterShown()) {
					getMyOrderList(mLastPageId);
				}
			}
        });
        
        listView = plv.getRefreshableView();
        tvNoOrder = (TextView) findViewById(R.id.amo_tv_order);
		findViewById(R.id.ab_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// CLEAR_TOP brings back an existing user-center screen instead of stacking a new
				// copy above this one.
				Intent intent=new Intent(MyOrderActivity.this, UserCenterActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
			}
	    });
	}
	
	
	/** 网络访问RUN */
	private void getMyOrderList(int nLastId) {
		// TreeMap keeps the keys in sorted order (page_num before token). Both the parameter
		// string and the signature are built from this same map.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("page_num", String.valueOf(nLastId));
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		showProgressDialog();
		if (mGetOrderThread != null && mGetOrderThread.isAlive()) {
			mGetOrderThread = null;
		}	
		// Storing the new thread before starting it is what lets resolveOrderData see whether it
		// is still the current request.
		mGetOrderThread = new Thread(new GetOrderThreadRun(param, sign, nLastId));
		mGetOrderThread.start();
		} 

	@Override
	protected void onRestart() {
		// Reloads page 1 whenever the user comes back to this screen, except after the map screen.
		// In that case the flag is only re-armed.
		if(mIsReload) {
			getMyOrderList(1);
		} else {
			mIsReload = true;
		}
		super.onRestart();
	}
	
	@Override
	public void onClick(View v) {
		int nPos;
		switch (v.getId()) {
			case R.id.btn_cancel_pay: 
				// The tag is the row position set in getView on every bind, so it stays correct
				// after row views are recycled.
				nPos = (Integer) v.getTag();
				int nFlag = Integer.valueOf((mList.get((nPos)).getStatus()));
				// The same button means cancel for status 0 ("取消订单") and buy again for status 3
				// ("重新购买"). Other statuses hide it, and a click on them does nothing.
				if (nFlag == 0) {
					ShowCancelOrderPop("提示", "您确定要取消订单么？", nPos);
				} else if (nFlag == 3) {
					BuyCourseAgain(mList.get(nPos).getClass_id());
					break;
				}
				break;
			case R.id.btn_continue_pay:
				nPos = (Integer) v.getTag();
				continuePayOrder(mList.get(nPos).getOrder_id(), mList.get(nPos).getClass_id(), mList.get(nPos).getStudents(), mList.get(nPos).getAmount());
				break;
		}
	}
	
	/**
	 * Starts the cancel request on a new worker thread, with the token and order id signed the
	 * same way as the list request.
	 */
	public void delOrder(String orderId) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("order_id", orderId);
		String param = Util.getParams(map);
		String sign = Util.getSign(map);
		showProgressDialog();
		if (mCancelThread != null && mCancelThread.isAlive()) {
			mCancelThread = null;
		}
		mCancelThread = new Thread(new CancelThreadRun(param, sign));
		mCancelThread.start();
	}
	
	
	public void continuePayOrder(String sOrderId, String sClassId, String sStudents, String sAmount) {
		// Keeps the text before "元" as the numeric amount, so "120元" becomes "120".
		String amountmoney = sAmount.substring(0, sAmount.indexOf("元"));
		Bundle bundle = new Bundle();
		// Flag "1" resumes payment of an existing order and also passes the order id.
		// BuyCourseAgain sends flag "2" with only the class id.
		bundle.putString("flag", "1");
		bundle.putString("classid", sClassId);
		bundle.putString("students", sStudents);
		bundle.putString("amount", amountmoney);
		bundle.putSerializable("orderid", sOrderId);
		openActivity(ConfirmBuyCourseActivity.class, bundle);
	}
	
	
	/**
	 * 重新购买该课程
	 * @param sClassId
	 */
	public void BuyCourseAgain(String sClassId) {
		Bundle bundle = new Bundle();
		bundle.putString("flag", "2");
		bundle.putString("classid", sClassId);
		openActivity(ConfirmBuyCourseActivity.class, bundle);
	}
	
	
	public void ShowCancelOrderPop(String title, String content, final int nPos) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		builder.setMessage(content);
		builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
			}
		});
		builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Saves the position before starting the request, so the 1200 handler case can
				// mark this row as cancelled.
				lastPos = nPos;
				delOrder(mList.get(nPos).getOrder_id());
			}
			
		}).show();	
	}
	

	/**
	 * Binds MyOrder rows to item_list_myorder views and routes both row buttons back to the
	 * activity's onClick.
	 */
	private class OrderListAdapter extends BaseAdapter{
		private List<MyOrder> list;
		private Context context;
		private LayoutInflater inflater;
	    /**
	     * Captured once when the adapter is built, so every row compares start dates against the
	     * same moment.
	     */
	    private Date dateNow = new Date(); //现在的时间
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		
		public OrderListAdapter(Context context,List<MyOrder> list) {
			this.context=context;
			this.list=list;
			inflater =LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh=null;
			// Looks up child views only when a row is first inflated. Recycled rows reuse the
			// ViewHolder stored in the view's tag.
			if(convertView==null){
				vh=new ViewHolder();
				convertView=inflater.inflate(R.layout.item_list_myorder, null);
				vh.tvtitle=(TextView)convertView.findViewById(R.id.ilmo_tv_title);
				vh.tvsubtitle=(TextView)convertView.findViewById(R.id.ilmo_tv_subtitle);
				vh.tvstart=(TextView)convertView.findViewById(R.id.ilmo_tv_start);
				vh.tvlessonnum=(TextView)convertView.findViewById(R.id.ilmo_tv_lesson_num);
				vh.tvlessontime=(TextView)convertView.findViewById(R.id.ilmo_tv_lesson_time);
				vh.tvamount=(TextView)convertView.findViewById(R.id.ilmo_tv_amount);
				vh.tvnextstart=(TextView)convertView.findViewById(R.id.ilmo_tv_students);
				vh.tvstatus=(TextView)convertView.findViewById(R.id.ilmo_tv_status);
				vh.tvlocale=(TextView)convertView.findViewById(R.id.ilmo_tv_locale);
				vh.tvteachername=(TextView)convertView.findViewById(R.id.ilmo_tv_teacher);
				vh.tvweek=(TextView)convertView.findViewById(R.id.ilmo_tv_week);
				vh.tvClassRoomName =(TextView)convertView.findViewById(R.id.ilmo_tv_classroomname);
				vh.cImgT =(CircleImageView)convertView.findViewById(R.id.ilt_iv_tlogo);
				vh.btnContinuePay =(Button)convertView.findViewById(R.id.btn_continue_pay);
				vh.btnCancelPay =(Button)convertView.findViewById(R.id.btn_cancel_pay);
				vh.rlBtnView =(RelativeLayout)convertView.findViewById(R.id.rl_btn_view);
				vh.tvBuyTime =(TextView)convertView.findViewById(R.id.ilmo_tv_ttime);
				vh.btnContinuePay.setOnClickListener(MyOrderActivity.this);
				vh.btnCancelPay.setOnClickListener(MyOrderActivity.this);
				convertView.setTag(vh);
			}else{
				vh=(ViewHolder)convertView.getTag();
			}
			final MyOrder o=(MyOrder)getItem(position);
			vh.tvtitle.setText(o.getCourse_name()+"-"+o.getClass_name());
			vh.btnContinuePay.setTag(position);
			vh.btnCancelPay.setTag(position);
			// The subtitle is hidden only when both branch name and locale are empty. The teacher
			// logo and buy time are set only in the visible branch.
			if(TextUtils.isEmpty(o.getBranch().getName())
					&& TextUtils.isEmpty(o.getBranch().getLocale())){
				vh.tvsubtitle.setVisibility(View.GONE);
			} else {
				vh.tvsubtitle.setVisibility(View.VISIBLE);
				ImgLoadUtil.setImageUrl(o.getTeacher().getLogo(),vh.cImgT);
				String sTime = o.getBuy_time();
				if(sTime!=null&&!sTime.equals("")){
					vh.tvBuyTime.setText("下单时间："+sTime);
				} else {
					vh.tvBuyTime.setText("");
				}
				vh.tvsubtitle.setText(o.getBranch().getName()+"-"+o.getBranch().getLocale());
			}
			vh.tvstart.setText("开课日期："+"\t"+o.getStart_lesson());
			vh.tvClassRoomName.setText("上课教室："+"\t"+o.getClassroom_name());
			vh.tvlessonnum.setText("课程设置："+"\t"+o.getLesson_time()+"/"+o.getLesson_num());
			vh.tvamount.setText("课程金额："+"\t"+o.getAmount());
			vh.tvnextstart.setText("学员姓名："+"\t"+o.getStudents());
			String orderstatus;
			//订单状态:0未支付,1已支付,2已取消,3已过期,4退款中,5已退款,6已完结
			if(o.getStatus().equals("0")){
				orderstatus="未支付";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.pink));
				vh.rlBtnView.setVisibility(View.VISIBLE);
				vh.btnContinuePay.setVisibility(View.VISIBLE);
				vh.btnCancelPay.setVisibility(View.VISIBLE);
				vh.btnCancelPay.setText("取消订单");
			} else if(o.getStatus().equals("1")){
				orderstatus="已支付";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.font_green_blue));
				vh.rlBtnView.setVisibility(View.GONE);
				vh.btnContinuePay.setVisibility(View.GONE);
				vh.btnCancelPay.setVisibility(View.GONE);
			} else if(o.getStatus().equals("2")){
				orderstatus="已取消";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.font_gray_less));
				vh.rlBtnView.setVisibility(View.GONE);
				vh.btnContinuePay.setVisibility(View.GONE);
				vh.btnCancelPay.setVisibility(View.GONE);
			} else if(o.getStatus().equals("3")){
				orderstatus="已过期";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.font_gray_less));
				vh.btnContinuePay.setVisibility(View.GONE);
				// Appends midnight so the start date fits the "yyyy-MM-dd HH:mm:ss" pattern. Once
				// that midnight has passed, the rebuy button and its container are hidden; before
				// it, they are shown.
				String sStart = o.getStart_lesson() + " 00:00:00";
				try {
					//dateNow 是当前时间  sStart是传进来的开课时间
					if(dateNow.getTime() - df.parse(sStart).getTime() > 0) {
						vh.rlBtnView.setVisibility(View.GONE);
						vh.btnCancelPay.setVisibility(View.GONE);
					} else {
						vh.rlBtnView.setVisibility(View.VISIBLE);
						vh.btnCancelPay.setVisibility(View.VISIBLE);
					}
				} catch (ParseException e) {
					e.printStackTrace();
				}
				vh.btnCancelPay.setText("重新购买");
			} else if(o.getStatus().equals("4")){
				orderstatus="退款中";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.pink));
				vh.rlBtnView.setVisibility(View.GONE);
				vh.btnContinuePay.setVisibility(View.GONE);
				vh.btnCancelPay.setVisibility(View.GONE);
			}  else if(o.getStatus().equals("5")){
				orderstatus="已退款";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.font_green_blue));
				vh.rlBtnView.setVisibility(View.GONE);
				vh.btnContinuePay.setVisibility(View.GONE);
				vh.btnCancelPay.setVisibility(View.GONE);
			} else if(o.getStatus().equals("6")){
				orderstatus="已完结";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.font_gray_less));
				vh.rlBtnView.setVisibility(View.GONE);
				vh.btnContinuePay.setVisibility(View.GONE);
				vh.btnCancelPay.setVisibility(View.GONE);
			} else {
				orderstatus="未知";
				vh.tvstatus.setTextColor(getResources().getColor(R.color.font_gray_less));
				vh.rlBtnView.setVisibility(View.GONE);
				vh.btnContinuePay.setVisibility(View.GONE);
				vh.btnCancelPay.setVisibility(View.GONE);
			}
			vh.tvstatus.setText(orderstatus);
			vh.tvteachername.setText(o.getTeacher().getTeacher_name());
			String sLessons  = "";
			List<Lessons> listLes = o.getLessons();
			if(listLes != null && listLes.size() != 0) {
				for(int i=0;i<listLes.size();i++){
					Lessons les = listLes.get(i);
					if(les != null) {
						// Puts the first lesson right after the label. Each later lesson starts on
						// a new line with eight tabs of indent.
						if(sLessons != "") {
							sLessons += "\n\t\t\t\t\t\t\t\t" + les.getWeek() + " " + les.getWhen_lesson();
						} else {
							sLessons += les.getWeek() + " " + les.getWhen_lesson();
						}
					}
				}
			}
			vh.tvweek.setText("上课时间："+"\t"+sLessons);
			vh.tvsubtitle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Bundle b = new Bundle();
					b.putSerializable(MapActivity.BRANCH_INFO, o.getBranch());
					openActivity(MapActivity.class,b);
					overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
					// Stops onRestart from reloading the list when the user returns from the map.
					mIsReload = false;
				}
			});
			return convertView;
		}
		
		/**
		 * Caches one row's child views so a rebind can reach them without searching again.
		 */
		private class ViewHolder{
			TextView tvtitle;
			TextView tvsubtitle;
			TextView tvstart;
			TextView tvlessonnum;
			TextView tvlessontime;
			TextView tvamount;
			TextView tvnextstart;
			TextView tvstatus;
			TextView tvlocale;
			TextView tvteachername;
			TextView tvweek;
			TextView tvClassRoomName;
			TextView tvBuyTime;
			CircleImageView cImgT;
			Button btnContinuePay;
			Button btnCancelPay;
			RelativeLayout rlBtnView;
		}
		
		/**
		 * Colours the first five characters black and the rest blue. The string must be at least
		 * five characters long for the first span to be valid.
		 */
		private	SpannableStringBuilder getTextColor(String str){
			SpannableStringBuilder style=new SpannableStringBuilder(str); 
			style.setSpan(new ForegroundColorSpan(Color.BLACK),0,5,
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			style.setSpan(new ForegroundColorSpan(Color.BLUE),5,str.length(),
			Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			return style;
		}
		
	}
	
	@Override
	protected void onStop() {
		if (mGetOrderThread != null) {
			mGetOrderThread.isAlive();
		}
		if (mCancelThread != null) {
			mCancelThread.isAlive();
		}
		super.onStop();	
	}
	
}
