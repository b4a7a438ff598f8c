/*
 * Shows a list of notices that is loaded from the server in pages on a worker thread and drawn
 * through an inner list adapter. A request builds parameters and a signature from a sorted map,
 * and a new thread runs the blocking fetch. That thread writes shared fields (mlist, mimilist,
 * mMinTime, code, message) and posts a numbered message to the handler. The handler runs on the
 * main thread and updates the list and footer from those fields. The first page replaces mlist;
 * each "earlier" page is appended, using the last item's comment id as the paging cursor.
 */
package com.gardano.yzw.yzq;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.YZQData;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

/**
 * 最新通知
 */
public class YZQNewNoticeActivity extends BaseTitleActivity {

	private PullToRefreshListView plv;
	private ListView mListView;
	private TextView mtvBottom;
	private View mBottomView;
	private YZApplication yzapp;
	private UserBean user;
	private Thread mtNewnotice;
	private int errcode;
	private String message;
	/**
	 * mlist backs the adapter by reference, so appending to it and calling notifyDataSetChanged is
	 * enough to redraw. mimilist holds only the most recently fetched earlier page.
	 */
	private List<YZQComment> mlist, mimilist;
	private int code;
	private YZQNewNoticeAdapter adapter;
	/**
	 * Paging cursor, despite its name: the comment id of the last item in mlist, sent as min_id
	 * when older notices are requested.
	 */
	private String mMinTime = "0";
	private String mLastmsgid = "0";
	private String mimsgid = "0";
	/**
	 * Chooses the request type: true asks for the newest notices from a message id, false asks for
	 * notices older than mMinTime.
	 */
	private boolean isNewmsg = true;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yzq_newnotice);
		yzapp = YZApplication.getInstance();
		user = yzapp.getLoggedInUser();
		Intent i = getIntent();
		Bundle bundle = i.getExtras();
		// Both ids start from the same extra; mLastmsgid is used for the first load and mimsgid
		// for each refresh.
		mLastmsgid = bundle.getString("yzqlastmsgid");
		mimsgid = bundle.getString("yzqlastmsgid");
		initView();
		// A token of "0" is treated as logged out, so a login prompt is shown instead of a
		// request.
		if (TextUtils.equals(YZApplication.getInstance().getToken(), "0")) {
			showUnLoginDialog();
		} else {
			getNoticeData(mLastmsgid, mMinTime, isNewmsg);
		}
	}

	@Override
	protected void initView() {
		plv = (PullToRefreshListView) findViewById(R.id.ayzqnn_plv);
		plv.scrollTo(0, 0);
		plv.setMode(PullToRefreshBase.Mode.DISABLED);
		// 上拉刷新，显示的文字
		plv.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		// 正在加载的文字
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		// 松开事件的文字
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		// 刷新监听事件
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(
					PullToRefreshBase<ListView> refreshView) {
				// 设置刷新数据时间
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(
						getTimeLable());
				// A refresh drops the list, the adapter and the cursor, so the next 200 result
				// builds a new adapter from a fresh first page.
				if (mlist == null) {
					isNewmsg = true;
				} else {
					mlist.clear();
					mlist = null;
					isNewmsg = true;
				}
				mimilist = null;
				mMinTime = "0";
				adapter = null;
				// Restores the footer label, which the first appended page changes to "点击加载".
				if (mtvBottom != null) {
					mtvBottom.setText("查看更早的消息");
				}
				if (plv.isHeaderShown()) {
					if (TextUtils.equals(YZApplication.getInstance().getToken(),
							"0")) {
						showUnLoginDialog();
					} else {
						getNoticeData(mimsgid, mMinTime, isNewmsg);
					}
				}
			}

		});
		mListView = plv.getRefreshableView();
		// 添加底部
		mBottomView = LayoutInflater.from(this).inflate(
				R.layout.bottom_xiaoxi, null);
		mListView.addFooterView(mBottomView);
		mtvBottom = (TextView) findViewById(R.id.bxx_tv_more);
		mtvBottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 查看更多
				if (TextUtils.equals(YZApplication.getInstance().getToken(),
						"0")) {
					showUnLoginDialog();
				} else {
					isNewmsg = false;
					// Passing "0" as the message id, with isNewmsg false, makes getNoticeList send
					// lastmsg_id=0 and min_id=mMinTime.
					getNoticeData("0", mMinTime, isNewmsg);
				}
			}
		});
	}

	private void getNoticeData(String lastmsgtime, String minid,
			boolean isnewmsg) {
		if (yzapp.isNetworkConnected(YZQNewNoticeActivity.this)) {
			getNoticeList(lastmsgtime, minid, isnewmsg);
		} else {
			// The progress dialog is shown so that the 556 case, which dismisses it, runs the same
			// way as a failed request.
			showProgressDialog();
			Message m = new Message();
			m.what = 556;
			handler.sendMessage(m);
		}
	}

	private void getNoticeList(String lastmsgtime, String minid,
			boolean isnewmsg) {
		// A TreeMap keeps the keys in sorted order (lastmsg_id, min_id, token), so any iteration
		// over it in the parameter and signature helpers sees a fixed order.
		Map<String, String> map = new TreeMap<String, String>();
		String param = null;
		String sign = null;
		map.put("token", YZApplication.getInstance().getToken());
		// Example: a new-message request with id "57" sends lastmsg_id=57, min_id=0; an
		// earlier-page request with mMinTime "10" sends lastmsg_id=0, min_id=10.
		if (isnewmsg) {
			map.put("lastmsg_id", lastmsgtime);
			map.put("min_id", "0");
		} else {
			map.put("lastmsg_id", "0");
			map.put("min_id", minid);
		}
		param = Util.getParams(map);
		sign = Util.getSign(map);
		showProgressDialog();
		// Each request starts a new thread; mtNewnotice keeps only the latest one.
		mtNewnotice = new Thread(new ThreadNewNotice(param, sign, isnewmsg));
		mtNewnotice.start();
	}

	private class ThreadNewNotice implements Runnable {
		private String param, sign;
		private boolean newmsg;

		public ThreadNewNotice(String param, String sign, boolean newmsg) {
			this.param = param;
			this.sign = sign;
			this.newmsg = newmsg;
		}

		@Override
		public void run() {
			// Gives the worker thread a Looper of its own, which code needing one on that thread
			// requires; it is quit once the fetch returns.
			Looper.prepare();
			resolveNewnotice(param, sign, newmsg);
			Looper.myLooper().quit();
		}
	}

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 555:
				// 无网络
				commonDismiss();
				ToastUtils.show(R.string.net_error_no_net);
				plv.setMode(PullToRefreshBase.Mode.DISABLED);
				plv.onRefreshComplete();
				break;
			case 556:
				// 无网络
				commonDismiss();
				ToastUtils.show(R.string.net_error_no_net);
				plv.setMode(PullToRefreshBase.Mode.DISABLED);
				plv.onRefreshComplete();
				break;
			case 200:
				commonDismiss();
				// After the first page arrives, further requests default to fetching older notices
				// until a refresh sets the flag back to true.
				isNewmsg = false;
				if (mlist != null) {
					if (mlist.size() != 0) {
						// Example: if mlist has comment ids 30, 20, 10, the cursor becomes "10"
						// and the next earlier page is requested below it.
						mMinTime = mlist.get(mlist.size() - 1).getComment_id();
						plv.setVisibility(View.VISIBLE);
						if (adapter == null) {
							adapter = new YZQNewNoticeAdapter(
									YZQNewNoticeActivity.this, mlist);
						} else {
							adapter.notifyDataSetChanged();
						}
						mListView.setAdapter(adapter);
						plv.setMode(PullToRefreshBase.Mode.DISABLED);
						plv.onRefreshComplete();
					} else {
						plv.setVisibility(View.VISIBLE);
						plv.setMode(PullToRefreshBase.Mode.DISABLED);
						plv.onRefreshComplete();
					}
				} else {
					plv.setVisibility(View.VISIBLE);
					plv.setMode(PullToRefreshBase.Mode.DISABLED);
					plv.onRefreshComplete();
					// With no data at all, the footer is hidden so no earlier page can be asked
					// for.
					if (mBottomView != null) {
						mBottomView.setVisibility(View.GONE);
					}
					ToastUtils.show("消息列表为空");
				}
				break;
			case 2001:
				commonDismiss();
				if (msg.obj != null) {
					// The earlier page is appended here on the main thread rather than on the
					// worker, so the list changes only where the adapter is notified.
					mlist.addAll((List<YZQComment>) msg.obj);
				}
				if (mlist != null) {
					if (mlist.size() > 0) {
						mMinTime = mlist.get(mlist.size() - 1).getComment_id();
					} else {
						mMinTime = "0";
					}
				}
				if (adapter == null) {
					adapter = new YZQNewNoticeAdapter(YZQNewNoticeActivity.this,
							mlist);
					mListView.setAdapter(adapter);
				} else {
					adapter.notifyDataSetChanged();
				}
				// The footer label changes once, after the first appended page; later pages leave
				// it as it is.
				if (TextUtils.equals("查看更早的消息", mtvBottom.getText().toString()
						.trim())) {
					mtvBottom.setText("点击加载");
				}
				plv.setMode(PullToRefreshBase.Mode.DISABLED);
				plv.onRefreshComplete();
				break;
			case 201:
				commonDismiss();
				ToastUtils.show(message);
				plv.setMode(PullToRefreshBase.Mode.DISABLED);
				plv.onRefreshComplete();
				break;
			case 115:
				commonDismiss();
				ToastUtils.show(message);
				showLoginDialog();
				plv.setMode(PullToRefreshBase.Mode.DISABLED);
				plv.onRefreshComplete();
				break;
			case 99:
			case 98:
			case 97:
				commonDismiss();
				plv.setMode(PullToRefreshBase.Mode.DISABLED);
				plv.onRefreshComplete();
				break;
			case 2002:
				commonDismiss();
				LogUtils.d("mimilist", "size is zero: ");
				LogUtils.d("mimilist",
						new StringBuilder("mbottomview is null: ")
								.append(mBottomView == null).toString());
				// Reached when an earlier-page request returns an empty list, so the footer is
				// hidden to stop further paging.
				ToastUtils.show("已加载所有消息");
				if (mBottomView != null) {
					mBottomView.setVisibility(View.GONE);
				}
				plv.setMode(PullToRefreshBase.Mode.DISABLED);
				plv.onRefreshComplete();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Runs on the worker thread: fetches a page and maps the result to a handler message. A
	 * transport errcode of 555 sets what first, and a known server code overrides it. A null code
	 * becomes 0, which matches no branch.
	 */
	public void resolveNewnotice(String param, String sign, boolean isnewmsg) {
		YZQData yzqData = new YZQData();
		ReturnData<List<YZQComment>> rd = yzqData.getNoticeList(param, sign);
		errcode = rd.getErrcode();
		Message msg = new Message();
		if (errcode == 555) {
			msg.what = 555;
		}
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		} else {
			code = 0;
		}
		message = rd.getMsg();
		// A new-message result replaces mlist outright, while an earlier page is only stored in
		// mimilist and handed over in msg.obj.
		if (rd.getData() != null) {
			if (isnewmsg) {
				mlist = rd.getData();
				if (mlist.size() > 0) {
					mMinTime = mlist == null ? "0"
							: mlist.get(mlist.size() - 1).getComment_id();
				}
			} else {
				mimilist = rd.getData();
				if (mlist == null) {
					// Makes sure the 2001 case has a list to append to when no first page was
					// loaded.
					mlist = new ArrayList<YZQComment>();
				}
				// 在mlist后面追加: the 2001 case appends msg.obj on the main thread, where the
				// adapter is told.
				msg.obj = mimilist;
				if (mlist.size() > 0) {
					mMinTime = mlist == null ? "0"
							: mlist.get(mlist.size() - 1).getComment_id();
				}
				Log.d("mimilist", "mimilist.size: " + mimilist.size());
				// An empty earlier page returns at once with 2002, skipping the code mapping
				// below.
				if (mimilist.size() == 0) {
					msg.what = 2002; // 当获取不到更多信息是发一条消息来处理
					handler.sendMessage(msg);
					Log.d("mimilist", "msg.what is: " + msg.what);
					return;
				}
			}
		}
		if (code == 200) {
			// The 2001 versus 200 choice reads the isNewmsg field, which the main thread sets, not
			// the isnewmsg argument.
			if (!isNewmsg) {
				msg.what = 2001;
			} else {
				msg.what = 200;
			}
		} else if (code == 201) {
			msg.what = 201;
		} else if (code == 115) {
			msg.what = 115;
		} else if (code == 97) {
			msg.what = 97;
		} else if (code == 98) {
			msg.what = 98;
		} else if (code == 99) {
			msg.what = 99;
		}
		handler.sendMessage(msg);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if (mtNewnotice != null) {
			mtNewnotice.isAlive();
		}
	}

	/**
	 * Ends any progress dialog and refresh animation and keeps pulling disabled; each result case
	 * of the handler calls it.
	 */
	private void commonDismiss() {
		dismissDialog();
		plv.onRefreshComplete();
		plv.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	/**
	 * Draws rows straight from the list it was given, so it reflects later changes to that list
	 * once notified.
	 */
	private class YZQNewNoticeAdapter extends BaseAdapter {
		private Context mContext;
		private List<YZQComment> mList;
		private LayoutInflater mInflater;

		public YZQNewNoticeAdapter(Context context,
				List<YZQComment> list) {
			this.mContext = context;
			this.mList = list;
			this.mInflater = LayoutInflater.from(mContext);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public YZQComment getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Uses the position as the row id, since rows have no stable id here.
			return position;
		}

		private class ViewHolder {
			TextView tvContent;
			TextView tvName;
			TextView tvTime;
			ImageView ivLogo;
			ImageView ivZan;
			ImageView ivImage;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Inflates and caches the child views only for a new row; recycled rows reuse the
			// ViewHolder stored in the tag.
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_yzq_newnotice,
						null, false);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.iyzqnn_tv_content);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.iyzqnn_tv_name);
				vh.tvTime = (TextView) convertView
						.findViewById(R.id.iyzqnn_tv_time);
				vh.ivLogo = (ImageView) convertView
						.findViewById(R.id.iyzqnn_iv_icon);
				vh.ivZan = (ImageView) convertView
						.findViewById(R.id.iyzqnn_iv_zan);
				vh.ivImage = (ImageView) convertView
						.findViewById(R.id.iyzqnn_iv_img);
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			YZQComment c = getItem(position);
			vh.tvName.setText(c.getName());
			vh.tvTime.setText(c.getComment_time());
			vh.tvContent.setText(c.getContent());
			ImgLoadUtil.setImageUrl(c.getLogo(), vh.ivLogo);
			ImgLoadUtil.setImageUrl(c.getImg_url(), vh.ivImage);
			// An empty logo url replaces the loaded image with a default icon.
			if (TextUtils.isEmpty(c.getLogo())) {
				vh.ivLogo.setImageResource(R.drawable.ic_about_gray);
			}
			String type = c.getComment_type();
			// Type "0" shows the text and hides the like icon; "1" does the reverse. Any other
			// type keeps the visibility the recycled row already had.
			if (type.equals("0")) {
				vh.tvContent.setVisibility(View.VISIBLE);
				vh.ivZan.setVisibility(View.GONE);
			} else if (type.equals("1")) {
				vh.tvContent.setVisibility(View.GONE);
				vh.ivZan.setVisibility(View.VISIBLE);
			}
			return convertView;
		}
	}
}
