/*
 * Shows one user's posts as a paged pull-to-refresh list under a header with that user's name and
 * avatar from the launching intent. Each load builds signed parameters and fetches on a
 * ThreadDetail worker. resolveDetail then queues a runnable that appends the page to mList and
 * moves the mLastcid cursor, followed by a code message that the handler turns into the list or an
 * error. Both go through the same handler with no delay, so the append runs before the 200 case
 * reads mList, size, listcount and cu. A top pull restarts at cursor 0; a bottom pull asks for
 * posts after mLastcid.
 */
package com.gardano.yzw.yzq;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.YZQData;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class YZQDetailActivity extends BaseTitleActivity {
	public static final String DETAIL_COMMUNITY = "detail_community";
	public static final String EXTRA_USERLOGO = "user_logo";
	public static final String EXTRA_USERNAME = "user_name";
	public static final String EXTRA_USERID = "user_id";
	private String userlogo;
	private String username;
	private String userid;
	/**
	 * size is mList's size after the latest append and listcount the size of that page; the
	 * handler uses both to pick the scroll position.
	 */
	private int size;

	private int listcount;
	/**
	 * Latest page from the server, written on the worker thread; null or empty means there are no
	 * more posts.
	 */
	private List<YZQCommunity> cu;
	private YZApplication yzapp;

	public static final int UPDATE_COMMUNITY = 3;
	private Thread mtDetail;
	private ListView mlistview;
	private PullToRefreshListView plv;
	private List<YZQCommunity> mList;
	private YZQDetailAdpter adapter;
	private int errcode;
	private int code;
	private String message;
	/**
	 * community_id of the last loaded post, sent as lastcid to fetch the next page.
	 */
	private int mLastcid = 0;
	private View layout_head;
	private ImageView mIvUserIcon;
	private TextView mTvUserName;
	private TextView mTvNewMsg;
	private TextView mTvNone;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case 200:
				commonDismiss();

				if (mList != null) {
					if (mList.size() == 0) {
						mlistview.setAdapter(null);
						mTvNone.setVisibility(View.VISIBLE);
						plv.onRefreshComplete();
						plv.setMode(Mode.PULL_FROM_START);
					} else {
						mTvNone.setVisibility(View.GONE);
						// A new adapter over the whole list is built on each success before the
						// selection is set.
						adapter = new YZQDetailAdpter(YZQDetailActivity.this, mList);
						mlistview.setAdapter(adapter);
						// Scrolls to the first entry of the page just loaded, past the header; a
						// first page keeps the header in view. Example: 20 entries with 10 new
						// gives 11.
						mlistview.setSelection(size == listcount ? 0 : size - listcount + mlistview.getHeaderViewsCount());
						// An empty or missing page means the end was reached, so the mode drops to
						// PULL_FROM_START and bottom pulls stop until commonDismiss sets BOTH
						// again.
						if (cu != null && cu.size() == 0) {
							ToastUtils.show("没有更多的动态");
							plv.onRefreshComplete();
							plv.setMode(Mode.PULL_FROM_START);
						} else if (cu == null) {
							ToastUtils.show("没有更多的动态");
							plv.onRefreshComplete();
							plv.setMode(Mode.PULL_FROM_START);
						}
					}
				} else {
					// mList is null here only when no page with data has arrived since the
					// activity started or since the last top pull.
					mlistview.setAdapter(null);
					mTvNone.setVisibility(View.VISIBLE);
					mTvNone.setText("您未发表过任何动态");
					plv.onRefreshComplete();
					plv.setMode(Mode.PULL_FROM_START);
				}

				break;
			case 201:

				ToastUtils.show(message);
				commonDismiss();

				break;
			case 115:
				ToastUtils.show(message);
				commonDismiss();

				showLoginDialog();
				break;
			case 555:
				commonDismiss();

				ToastUtils.show(R.string.net_error_no_net);
				break;
			// These codes only stop the refresh UI, with no toast.
			case 99:
			case 98:
			case 97:
				commonDismiss();
				break;
			default:
				break;
			}
		}

		

	};

	/**
	 * Hides the progress dialog, ends the refresh animation and enables both pull directions
	 * again.
	 */
	private void commonDismiss() {
		dismissDialog();
		plv.onRefreshComplete();
		plv.setMode(Mode.BOTH);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_zyq_detail);
		Intent intent = getIntent();
		Bundle b = intent.getExtras();
		// The literal keys match the EXTRA_USERID, EXTRA_USERLOGO and EXTRA_USERNAME constants.
		userid = b.getString("user_id");
		userlogo = b.getString("user_logo");
		username = b.getString("user_name");
		yzapp = YZApplication.getInstance();
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every return to the screen. A token of "0" means no login, so nothing loads and
		// only the top pull stays enabled.
		if (TextUtils.equals(yzapp.getToken(), "0")) {
			showUnLoginDialog();
			plv.onRefreshComplete();
			plv.setMode(Mode.PULL_FROM_START);
		} else {
			// Clears the shown list and reloads from cursor 0, so the first page replaces what was
			// loaded before. size and listcount are not reset here, but the append sets both to
			// the new page's size.
			if (mList != null) {
				mList.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}
			}
			getMyCommunityData(0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case UPDATE_COMMUNITY:
			if (resultCode == RESULT_OK) {
				// The bundle carries type 1 to delete, or 2 to replace, the post at index; an
				// index of -1 leaves the list alone.
				Bundle b = data.getBundleExtra("new_community");
				if (null != b) {
					int nType = b.getInt("type");
					int nIndex = b.getInt("index");
					switch (nType) {
					case 1:// 删除
						if (nIndex != -1) {
							mList.remove(nIndex);
							adapter.notifyDataSetInvalidated();
						}
						break;
					case 2:// 修改
						if (nIndex != -1) {
							YZQCommunity community = (YZQCommunity) b.getSerializable("EXCHANGE_COMMUNITY");
							if (null != community) {
								mList.remove(nIndex);
								mList.add(nIndex, community);
								adapter.notifyDataSetInvalidated();
							}
						}
						break;
					}
				}
			}
			break;
		}
	}

	@Override
	protected void initView() {
		if (TextUtils.isEmpty(username))
		{
			setTitle("主页详情");
		}
		else
		{
			setTitle(username + "的主页");
		}
		mTvNone= (TextView) findViewById(R.id.apd_tv_nochat);
		plv = (PullToRefreshListView) findViewById(R.id.apd_lv);
		mlistview = plv.getRefreshableView();
		plv.setMode(Mode.BOTH);
		// The (false, true) arguments apply these labels only to the bottom loader.
		plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		plv.setOnRefreshListener(new OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getTimeLable());
				if (TextUtils.equals(yzapp.getToken(), "0")) {
					showUnLoginDialog();
					plv.onRefreshComplete();
					plv.setMode(Mode.PULL_FROM_START);
				} else {
					// A top pull drops the list and counters and asks for the first page; a bottom
					// pull asks for posts after mLastcid.
					if (plv.isHeaderShown()) {
						mList = null;
						size = 0;
						listcount = 0;
						getMyCommunityData(0);
					} else if (plv.isFooterShown()) {
						getMyCommunityData(mLastcid);
					}
				}
			}
		});

		layout_head = LayoutInflater.from(this).inflate(R.layout.item_yzq_layout_header, null);
		// Added before any setAdapter call, since older Android versions reject addHeaderView once
		// an adapter is set.
		mlistview.addHeaderView(layout_head);
		mIvUserIcon = (ImageView) layout_head.findViewById(R.id.iplh_iv_icon);
		mTvNewMsg = (TextView) layout_head.findViewById(R.id.iplh_tv_tishi);
		mTvNewMsg.setVisibility(View.GONE);
		mTvUserName = (TextView) layout_head.findViewById(R.id.iplh_tv_name);
		
		mTvUserName.setText(username);
		ImgLoadUtil.setImageDefaultUrl(userlogo, mIvUserIcon);
		layout_head.setClickable(false);
		
		mlistview.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The header was added with null data, so tapping it yields null here and nothing
				// opens. position counts the header, so the first post is 1, and that value goes
				// out as index.
				YZQCommunity c = (YZQCommunity) parent.getItemAtPosition(position);
				if (null != c) {
					Bundle b = new Bundle();
					b.putSerializable(DETAIL_COMMUNITY, c);
					b.putInt("index", position);
					b.putInt("from", 2);
					Intent intent = new Intent(YZQDetailActivity.this, YZQArticleDetailActivity.class);
					intent.putExtra(DETAIL_COMMUNITY, b);
					startActivity(intent);
				}
			}
		});
	}

	/**
	 * 个人详情
	 */
	private void getMyCommunityData(int lastcid) {
		if (yzapp.isNetworkConnected(this)) {
			getMyCommunityList(lastcid);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	private void getMyCommunityList(int lastcid) {
		// TreeMap sorts the keys as lastcid, token, user_id; the same map feeds both params and
		// sign, so they agree.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("user_id", userid);
		LogUtils.SystemOut("userid: " + userid);
		map.put("token", YZApplication.getInstance().getToken());
		map.put("lastcid", String.valueOf(lastcid));

		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		showProgressDialog();
		// The thread reference is kept so onStop can interrupt a load that has not finished.
		mtDetail = new Thread(new ThreadDetail(param, sign, lastcid));
		mtDetail.start();
	}

	@Override
	protected void onStop() {
		super.onStop();
		// interrupt only sets a flag. resolveDetail checks it after the network call returns and
		// then sends nothing, so the refresh UI is cleared here instead.
		if (mtDetail != null && mtDetail.isAlive()) {
			mtDetail.interrupt();
			commonDismiss();
		}
	}

	/**
	 * Runs on the worker thread, and getMyCommunityList must return non-null here. Each page is
	 * appended to mList on the main thread.
	 */
	private void resolveDetail(String param, String sign, int lastcid) {
		YZQData yd = new YZQData();
		ReturnData<List<YZQCommunity>> rd = yd.getMyCommunityList(param, sign);
		// An interrupted load stops before touching shared fields or posting to the handler.
		if (Thread.currentThread().isInterrupted()) {
			return;
		}
		errcode = rd.getErrcode();
		Message msg = new Message();
		// A recognised code checked below overwrites 555. A missing code resets code to 0, so what
		// stays 0 unless errcode was 555, and the handler's default branch does nothing with it.
		if (errcode == 555) {
			msg.what = 555;
		}
		if (rd.getCode() != null) {
			code = Integer.parseInt(rd.getCode());
		} else {
			code = 0;
		}

		cu = rd.getData();
		if (cu != null) {
			final List<YZQCommunity> page = cu;
			// The append runs on the main thread because mList backs the adapter; it is posted
			// before msg is sent, so it is handled first.
			handler.post(new Runnable() {
				@Override
				public void run() {
					listcount = page.size();
					if (mList == null) {
						mList = new ArrayList<YZQCommunity>();
					}
					mList.addAll(page);
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
					size = mList.size();
					if (size != 0) {
						// The last post's community_id becomes the cursor for the next bottom pull
						// and must parse as an int. Example: a page ending with id "120" makes the
						// next request send lastcid=120.
						mLastcid = Integer.parseInt(mList.get(size - 1).getCommunity_id());
					}
				}
			});

		}

		message = rd.getMsg();
		if (code == 200) {
			msg.what = 200;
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

	private class ThreadDetail implements Runnable {
		private String param;
		private String sign;
		private int lastcid;

		public ThreadDetail(String param, String sign, int lastcid) {
			this.param = param;
			this.sign = sign;
		}

		@Override
		public void run() {
			// Looper.prepare gives this new thread a Looper, and quit releases it once
			// resolveDetail returns.
			Looper.prepare();
			resolveDetail(param, sign, lastcid);
			Looper.myLooper().quit();
		}
	}
}
