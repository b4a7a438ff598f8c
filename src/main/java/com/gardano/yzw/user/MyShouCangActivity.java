/*
 * Shows the user's saved teachers in a pull-to-refresh list that loads one page per request.
 * onResume resets paging and fetches page 1 on every return to the screen. The field start holds
 * the next page number to request, or -1 once a page came back empty or without data.
 * ThreadMyCollect fetches a page on a worker thread, and resolveMyCollect appends it to listTea
 * and posts the response code. The handler then rebuilds the adapter and picks the pull mode,
 * enabling pull-up only while more pages may exist.
 */
package com.gardano.yzw.user;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.UserData;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.ui.activity.teacher.TeacherDetailActivity;
import com.gardano.yzw.teacher.TeacherListAdapter;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

/**
 * @category 我的收藏页面
 */
public class MyShouCangActivity extends BaseTitleActivity {

	private YZApplication yzapp;
	private TextView tvno;
	private ListView lv;

	private int errcode;
	private String message;
	private Thread mtMyCollect;
	private int code;
	/**
	 * Example: page 1 returns 10 teachers, so start becomes 2; page 2 returns 5, giving 15 and
	 * start 3; page 3 returns none, so start becomes -1.
	 */
	private int start = 1;
	private boolean mIsReLoad = true;

	private List<Teacher> listTea;
	private List<Teacher> sublist;
	private TeacherListAdapter adapter;

	private PullToRefreshListView plv;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_shoucang);
		yzapp = YZApplication.getInstance();
		setTitle("我的收藏");
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Dropping both lists makes the next response be taken as a first load instead of being
		// appended.
		start = 1;
		if (listTea != null) {
			listTea.clear();
			listTea = null;
		}
		listTea = null;
		sublist = null;

		getShoucangData(this.start);

	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 200:
				dismissDialog();
				showListView();
				// After a 200 with start -1 and no items, the shown list is dropped and paging
				// resets to page 1. Only pull-down stays enabled.
				if (start == -1 && listTea != null && !listTea.isEmpty()) {
					// Items are already shown but the last page was empty, so pull-up is turned
					// off and only pull-down refresh remains.
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else if (start == -1) {
					start = 1;
					listTea = null;
					sublist = null;
					ToastUtils.show("没有收藏！");
					lv.setAdapter(null);
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				} else {
					plv.onRefreshComplete();
					// More pages may exist, so both pull directions are enabled and a pull-up
					// requests page start.
					plv.setMode(PullToRefreshBase.Mode.BOTH);
				}
				break;

			case 555:
				dismissDialog();
				ToastUtils.show(R.string.net_error_no_net);
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;

			case 115:
				dismissDialog();
				ToastUtils.show(message);
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				showLoginDialog();
				break;

			case 97:// 参数不正确或缺少参数
			case 98:// 请求签名不合法
			case 99:// 缺少必须的请求参数
				dismissDialog();
				ToastUtils.show(message);
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;

			case 101:// 获取我的收藏出错！
				dismissDialog();
				ToastUtils.show(message);
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;

			default:
				dismissDialog();
				plv.onRefreshComplete();
				plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
				break;
			}
		}
	};

	protected void showListView() {
		if (listTea != null) {
			// Both branches rebind a fresh adapter over listTea; only the non-empty branch makes
			// the list visible.
			if (listTea.size() == 0) {
				tvno.setVisibility(View.VISIBLE);
				adapter = new TeacherListAdapter(this, listTea);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
			} else {
				lv.setVisibility(View.VISIBLE);
				tvno.setVisibility(View.GONE);
				adapter = new TeacherListAdapter(this, listTea);
				adapter.notifyDataSetChanged();
				lv.setAdapter(adapter);
			}
		}
	}

	@Override
	protected void initView() {
		tvno = (TextView) findViewById(R.id.asc_tv_no);
		plv = (PullToRefreshListView) findViewById(R.id.asc_lv_teacher);
		lv = plv.getRefreshableView();
		// Pull-up loading stays off until a successful response leaves start at a real page
		// number.
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		// The flags (false, true) apply these labels only to the bottom loading layout used for
		// pull-up paging.
		plv.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.loading_now));
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getTimeLable());

				// Pull-down discards loaded pages and starts again at page 1, while pull-up asks
				// for the page held in start.
				if (plv.isHeaderShown()) {
					listTea = null;
					start = 1;
					getShoucangData(start);

				} else if (plv.isFooterShown()) {
					getShoucangData(start);
				}
			}
		});

		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent i = new Intent(MyShouCangActivity.this,
						TeacherDetailActivity.class);
				Teacher t = (Teacher) parent.getItemAtPosition(position);
				i.putExtra("teacher_detail", t);
				startActivity(i);
				overridePendingTransition(R.anim.slide_in_right,
						R.anim.slide_out_left);
				mIsReLoad = false;
			}
		});
	}

	private void getShoucangData(int start) {
		if (!yzapp.isNetworkConnected(MyShouCangActivity.this)) {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);

		} else {
			getShoucangList(start);
		}
	}

	private void getShoucangList(int start) {
		showProgressDialog();
		Map<String, String> maps = new TreeMap<String, String>();
		maps.put("token", YZApplication.getInstance().getToken());
		maps.put("page_num", String.valueOf(start));
		String param = Util.getParams(maps);
		String sign = Util.getSign(maps);

		this.mtMyCollect = new Thread(new ThreadMyCollect(param, sign));
		this.mtMyCollect.start();

	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mtMyCollect != null) {
			mtMyCollect.isAlive();
		}
	}

	private class ThreadMyCollect implements Runnable {
		private String param;
		private String sign;

		public ThreadMyCollect(String param, String sign) {
			this.param = param;
			this.sign = sign;
		}

		@Override
		public void run() {
			Looper.prepare();
			resolveMyCollect(param, sign);
			Looper.myLooper().quit();
		}
	}

	private void resolveMyCollect(String param, String sign) {
		UserData ud = new UserData();
		ReturnData<List<Teacher>> rd = ud.getShoucangList(param, sign);
		Message m = new Message();
		this.errcode = rd.getErrcode();

		// Unlike errcode, code keeps its value from the previous response when this one has none.
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		}

		message = rd.getMsg();

		if (rd.getData() != null) {
			// An empty page marks the end with -1; on a first load listTea is still set to that
			// empty list and start is not advanced.
			if (rd.getData().size() == 0) {
				this.start = -1;
			}
			if (listTea == null) {// 判断是否是第一次加载数据！
				listTea = rd.getData();
				if (!listTea.isEmpty()) {
					this.start++;
				}
			} else {
				sublist = rd.getData();
				if (sublist == null || sublist.isEmpty()) {
					this.start = -1;
				} else {
					// Appending into a new list leaves the list object previously held in listTea
					// unchanged.
					List<Teacher> merged = new ArrayList<Teacher>(listTea);
					merged.addAll(sublist);
					listTea = merged;
					this.start++;
				}
			}
		} else {
			// Missing data clears all loaded pages and marks the end, so a 200 then takes the
			// handler's empty path.
			this.start = -1;
			sublist = null;
			listTea = null;
		}

		// A network error wins over any code; code 402 has no handler case and lands in its
		// default branch.
		if (errcode == 555) {
			m.what = 555;
		} else if (code == 200) {// 成功 ！
			m.what = 200;
		} else if (code == 402) {
			m.what = 402;
		} else if (code == 115) {// 用户未登录或者登陆过期！
			m.what = 115;
		} else if (code == 97) {// 参数不正确或缺少参数
			m.what = 97;
		} else if (code == 98) {// 请求签名不合法
			m.what = 98;
		} else if (code == 99) {// 缺少必须的请求参数
			m.what = 99;
		}

		handler.sendMessage(m);
	}

}
