/*
 * Shows the logged-in user's bookings (预约) in a pull-to-refresh list. onCreate reads the user,
 * sets up the list and makes the first request, and each pull from the top requests again.
 * getYuyueData checks the network and either posts 555 straight to the handler or runs
 * getYuyueList, which builds a signed query for page 1 and fetches it on a worker thread. That
 * thread stores list, code, errcode and message in fields, then posts a message whose what value
 * the main-thread handler maps to closing the dialog, rebuilding the adapter and ending the
 * refresh.
 */
package com.gardano.yzw.user;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.MyYueyue;
import com.gardano.yzw.model.SchoolRoom;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

/**
 *@description 我的预约界面
 *
 */
public class MyYuYueActivity extends BaseTitleActivity {
	//handler发消息用
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// msg.what is a server code, or 555 for no network. Every case closes the progress
			// dialog, only 200 rebuilds the list, and 200 and 402 end the pull-to-refresh.
			switch (msg.what) {
			case 97://空数据,加载完成
				dismissDialog();
				break;
			case 98://无权限
				
				dismissDialog();
				break;
				
			case 99://参数错误
				dismissDialog();
				break;
			case 101://用户不存在
				dismissDialog();
				break;
			case 402://内部错误
				dismissDialog();
				plv.onRefreshComplete();
				break;
			
			case 200:
				dismissDialog();
				showListView();
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
				
			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				break;
				

			}
		}

	};
	/**
	 * The pull-to-refresh wrapper; lv is the ListView inside it, and both are set in initView
	 * before the first request.
	 */
	private PullToRefreshListView plv;
	private ListView lv;
	private YZApplication yzapp;
	private UserBean user;
	/**
	 * Written by the worker thread and read by showListView on the main thread; it keeps the last
	 * non-null data when a response carries none.
	 */
	private List<MyYueyue> list;
	/**
	 * Parsed from the response's code string; left unchanged when the response has no code.
	 */
	private int code;
	private int errcode;
	private String message;
	private YuyueListAdapter adapter;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_myyuyue);
		yzapp = YZApplication.getInstance();
		// Without a login user stays null, and getYuyueList then sends user_id "0".
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
			// 获取用户信息
			
		}
		setTitle("我的预约");
		initView();
		// The handler's 200 branch uses plv and lv, so initView must run before this request.
		getYuyueData();
	}

	@Override
	protected void initView() {
		plv = (PullToRefreshListView) findViewById(R.id.amyy_lv_yuyue);
		lv = plv.getRefreshableView();
		//下拉刷新
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The proxy is asked for the end layout only (includeStart false, includeEnd true), so
		// these labels apply to the pull-up indicator.
		plv.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		//刷新监听
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getTimeLable());
				// Reloads only when the header indicator is showing, that is, on a pull from the
				// top.
				if (plv.isHeaderShown()) {
					getYuyueData();
				}
			}
		});
		//点击列表项目
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				

			}
		});

	}
	private void showListView() {
		if (list != null) {
			// A new adapter is built and set on each success, replacing the old one; if no data
			// has ever arrived, nothing changes.
			adapter = new YuyueListAdapter(this, list);
			adapter.notifyDataSetChanged();
			lv.setAdapter(adapter);
		}
	}
	/* 获取预约的信息 */
	private void getYuyueData() {
		if (yzapp.isNetworkConnected(this)) {
			getYuyueList();
		} else {
			// This path shows no progress dialog; the handler's 555 case closes any dialog and
			// shows the no-network toast.
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}
	/**
	 * @description 获取网络数据，返回预约列表
	 * 
	 */
	private void getYuyueList() {
		showProgressDialog();
		// TreeMap keeps keys sorted, so Util.getParams and Util.getSign both receive page_num
		// before user_id.
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("user_id", user != null ? user.getUser_id() : "0");
		// Only the first page is requested.
		maps.put("page_num", "1");
		final String param = Util.getParams(maps);
		final String sign = Util.getSign(maps);
		new Thread(new Runnable() {

			@Override
			public void run() {
				UserData ud = new UserData();
				ReturnData<List<MyYueyue>> rd = ud.getYuyueList(param, sign);
				Message m = new Message();
				errcode = rd.getErrcode();
				// Marks a network failure first; a matching code below can still replace it.
				if (errcode == 555) {
					m.what = 555;
				}
				if (rd.getCode() != null) {
					code = Integer.parseInt(rd.getCode());
				}
				if (rd.getData() != null) {
					list = rd.getData();
				}
				message = rd.getMsg();
				if (rd.getData() != null) {
					System.out.println("sd list : " + rd.getData());

				}
				// These checks run after the 555 check, so a code of 200, 402, 97, 98 or 99 wins;
				// for example, errcode 555 with code 200 posts 200.
				if (code == 200) {// 请求成功
					m.what = 200;
				} else if (code == 402) {// 内部错误
					m.what = 402;
				} else if (code == 97) {// 空数据
					m.what = 97;
				} else if (code == 98) {// 无权限
					m.what = 98;
				} else if (code == 99) {// 参数错误
					m.what = 99;
				}
				//发送消息到handler里
				handler.sendMessage(m);
			}
		}).start();
	}
	/**
	 * Holds the list it was given; the activity replaces the whole adapter instead of changing
	 * this list.
	 */
	private class YuyueListAdapter extends BaseAdapter {
		private Context context;
		private List<MyYueyue> list;
		public YuyueListAdapter(Context context, List<MyYueyue> list) {
			super();
			this.context = context;
			this.list=list;
			System.out.println("adapter");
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
			// Each call inflates a fresh row with a null parent, so a recycled convertView is not
			// reused.
			ViewHolder holder = new ViewHolder();
			convertView = LayoutInflater.from(context).inflate(
					R.layout.item_list_myyuyue,null);
			holder.tvtitle = (TextView) convertView.findViewById(R.id.ilm_tv_title);
			holder.tvtime = (TextView) convertView.findViewById(R.id.ilm_tv_order_time);
			holder.tvdidian = (TextView) convertView.findViewById(R.id.ilm_tv_didian);
			holder.ivIcon = (ImageView) convertView.findViewById(R.id.ilm_iv_logo);
			MyYueyue t = list.get(position);
			holder.tvtitle.setText("课程："+t.getTitle());
			holder.tvtime.setText(t.getOrder_time());
			SchoolRoom sr=t.getRoom_object();
			// Room name and locale are separated by a tab and drawn underlined and anti-aliased.
			holder.tvdidian.setText(sr.getName()+"\t"+sr.getLocale());
			holder.tvdidian.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			holder.tvdidian.getPaint().setAntiAlias(true);
			
			// The logo URL is stored as the image view's tag before ImgLoadUtil loads it.
			holder.ivIcon.setTag(t.getLogo());
			ImgLoadUtil.setImageUrl(t.getLogo(), holder.ivIcon);
			convertView.setTag(holder);
			return convertView;
		}

		private class ViewHolder {
			TextView tvdidian,tvtime,tvtitle;
			ImageView ivIcon;
			
			
		}
	}
	
	
	
	
}
