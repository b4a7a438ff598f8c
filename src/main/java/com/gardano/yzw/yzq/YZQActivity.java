/*
 * Shows the signed-in user's community feed in a pull-to-refresh list, with a header row for the
 * user's avatar, name and new-message count. Each network action (feed page, message count,
 * praise, comment, delete) starts a worker thread that calls YZQData, stores the result in
 * activity fields, and posts a Handler message whose what code comes from the response code. The
 * main-thread Handler then reads those same fields to change mList and refresh the adapter, so
 * each message relies on the fields set just before it was sent. onResume reloads the first page
 * and the message count each time unless the token is "0", which is treated as signed out and
 * brings up a login prompt. Posts created or changed on other screens come back through
 * onActivityResult and are edited into mList in place.
 */
package com.gardano.yzw.yzq;

import com.gardano.yzw.community.ImageGridAdapter;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.Mode;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.MyCustomDialog;
import com.gardano.yzw.MyCustomDialog.OnCustomDialogListener;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.LogUtils;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.datasyn.YZQData;
import com.gardano.yzw.media.ImageViewerActivity;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.model.YZQComment;
import com.gardano.yzw.model.YZQCommunity;
import com.gardano.yzw.model.YZQMsgNumBean;
import com.gardano.yzw.ryq.DialogBottomGridViewAdapter;
import com.gardano.yzw.model.ShareInfo;
import com.gardano.yzw.share.WXShare;
import com.gardano.yzw.share.WXTimeLineShare;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.ShareDialogUtil;
import com.gardano.yzw.util.ShareDialogUtil.ShareDialogCallback;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.InnerGridView;
import com.telratix.lib.widget.InnerListView;

/**
 * Activity for the feed; it also serves as the click listener for the title's right-hand text and
 * the header views, and overrides callBackComment so comment rows can start a reply.
 */
public class YZQActivity extends BaseTitleActivity implements OnClickListener  {
	/**
	 * The most recent comment input dialog, assigned in showInputmethod after show(), so the send
	 * callback can take the window token of its edit text to hide the keyboard.
	 */
	private MyCustomDialog myCusDlg;
	/**
	 * Used both as the Intent extra key and as the key of the serialized post inside that Bundle
	 * when opening the article detail screen.
	 */
	public static final String DETAIL_COMMUNITY = "detail_community";
	private ImageView mIvUserIcon;
	private TextView mTvNewMsg;
	private TextView mTvUserName, mTvNone;
	private ListView mlistview;
	/**
	 * Filled in onCreate from the default display's metrics; getView uses screenWidth to compute
	 * availableTextWidth.
	 */
	public static int screenWidth = 0, screenHeight = 0;
	/**
	 * comComment is the comment the server returns after posting, shareComment the praise record
	 * returned after praising, and callbackComment the comment being replied to, or null for a
	 * top-level comment.
	 */
	private YZQComment comComment, shareComment, callbackComment;;
	/**
	 * Request codes for the create screen (new post inserted at the top) and the detail screen
	 * (post removed or replaced at an index).
	 */
	private static final int REQUEST_COMMUNITY = 2;
	private static final int UPDATE_COMMUNITY = 3;
	/**
	 * Adapter position of the last post opened in the detail screen; when above 0,
	 * handleMessage(200) selects it instead of the paging position, and a header refresh resets it
	 * to 0.
	 */
	private int mCommunityIndex = 0;
	private UserBean user;
	private YZApplication yzapp;
	private String message, msgnum;
	/**
	 * size is the total number of posts after the last load and listcount the number in the last
	 * page received; sharePos and comPos are the positions the praise and comment results write
	 * back to.
	 */
	private int code, size, listcount, sharePos, comPos;
	private int errcode;
	/**
	 * mList is the list the adapter shows; cu is the last page received, and an empty cu means
	 * there are no older posts to load.
	 */
	private List<YZQCommunity> mList, cu;
	private InnerYZQCommunityAdpter adapter;
	private View layout_head;
	private PullToRefreshListView mRefreshListView;
	/**
	 * community_id of the last post in mList, sent as lastcid when the user pulls up to load the
	 * next page.
	 */
	private int mLastcid = 0;
	private YZQCommunity shareCommunity, comCommunity;
	private Thread mtList, mtPraise, mtComment, mtDel;
	/**
	 * Last message-count response; its lastmsg_id is handed to the notice screen when the badge is
	 * tapped.
	 */
	private YZQMsgNumBean mYzqmsgnum;
	private String mLastMsgTime;
	/**
	 * Separator view of the row whose praise button was tapped last; handleMessage(2002) hides it
	 * when that post's praise list becomes empty and shows it otherwise.
	 */
	private View mVSeparateLine;
	/**
	 * Set by the count thread to record whether the last response carried data;
	 * handleMessage(2001) shows the badge only when it is true and msgnum is not "0".
	 */
	private boolean isHaveMsgNum = false;
	/**
	 * Width of three lines of post text, (screenWidth - 72dp in px) * 3, set when a row view is
	 * first inflated; e.g. 1080px wide at density 3 gives (1080 - 216) * 3 = 2592. Content
	 * measuring wider than this gets the expand toggle.
	 */
	private int availableTextWidth = 0;

	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler() {
		
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 200:
				commonDismiss();
				// mList stays null when no response has carried data yet, so there is nothing to
				// show.
				if ((mList == null))
					break;
				// With no posts, the adapter is removed, the empty text is shown and only
				// pull-down is allowed, since there is no last id to page from.
				if (mList.size() == 0) {
					mlistview.setAdapter(null);
					mlistview.requestLayout();
					mRefreshListView.onRefreshComplete();
					mRefreshListView.setMode(Mode.PULL_FROM_START);
					mTvNone.setVisibility(View.VISIBLE);
					break;
				}
				// A new adapter wraps mList on every successful load because resolveList may have
				// swapped mList for a new list; later set/remove calls on mList then show up
				// through notifyDataSetChanged.
				adapter = new InnerYZQCommunityAdpter(YZQActivity.this, mList);
				mlistview.setAdapter(adapter);
				// For a first page size equals listcount, so selection is 0 (the top); after a
				// second page takes size from 10 to 20, it selects 10, near the boundary between
				// old and new rows.
				if (mCommunityIndex > 0)
					mlistview.setSelection(mCommunityIndex);
				else
					mlistview.setSelection(size - listcount);
				mlistview.requestLayout();
				// This runs after commonDismiss set Mode.BOTH, so an empty page overrides it and
				// turns off pull-up loading.
				if (cu != null && cu.size() == 0) {
					mRefreshListView.onRefreshComplete();
					mRefreshListView.setMode(Mode.PULL_FROM_START);
				}
				mTvNone.setVisibility(View.GONE);
				
				break;
			case 201:
				ToastUtils.show(message);
				commonDismiss();
				break;
			case 555:
				commonDismiss();
				ToastUtils.show(R.string.net_error_no_net);
				
				break;
			case 115:
				// Shows the server message carried in msg.obj, falling back to the shared message
				// field, then asks the user to sign in again.
				ToastUtils.show(msg.obj != null ? (String) msg.obj : message);
				commonDismiss();
				showLoginDialog();
				break;
			case 97:
			case 98:
			case 99:
				commonDismiss();
					
				break;
			case 2001:

				commonDismiss();

				// The count thread sets isHaveMsgNum and msgnum before posting; any count other
				// than "0" is shown as "N条新消息", e.g. "3条新消息".
				if (!isHaveMsgNum) {
					mTvNewMsg.setVisibility(View.GONE);
					msgnum = "0";
				} else {
					if (TextUtils.equals(msgnum, "0")) {
						mTvNewMsg.setVisibility(View.GONE);
					} else {
						mTvNewMsg.setVisibility(View.VISIBLE);
						mTvNewMsg.setText(msgnum + "条新消息");
					}
				}
				break;
			case 2002:
				commonDismiss();
				// The praise result is applied locally: the post's current ispraise value decides
				// whether this tap removed or added the user's praise.
				boolean ispraise;
				if (shareCommunity.getIspraise() == 1)
					ispraise = true;
				else
					ispraise = false;

				List<YZQComment> zanList = shareCommunity.getPraise_list();
				// Un-praising removes only the first entry whose user id is the signed-in user and
				// whose comment_type is "1".
				if (ispraise) {
					shareCommunity.setIspraise(0);
					if (zanList != null && zanList.size() > 0
							&& user != null) {
						for (int i = 0; i < zanList.size(); i++) {
							if (zanList.get(i).getUser_id()
									.equals(user.getUser_id())
									&& zanList.get(i).getComment_type()
											.equals("1")) {
								zanList.remove(i);
								break;
							}
						}
					}
					shareCommunity.setPraise_list(zanList);
				} else {
					// Praising appends the record the server returned, so the liker's name appears
					// without a reload.
					shareCommunity.setIspraise(1);
					if (shareComment != null)
						zanList.add(shareComment);
					shareCommunity.setPraise_list(zanList);
				}
				if (zanList.size() == 0) {
					mVSeparateLine.setVisibility(View.GONE);
				} else {
					mVSeparateLine.setVisibility(View.VISIBLE);
				}
				// sharePos and shareCommunity were set by resolvePraise just before this message
				// was posted.
				mList.set(sharePos, shareCommunity);
				adapter.notifyDataSetChanged();
				break;
			case 2003:
				dismissDialog();
				// arg1 is the adapter position captured when delete was confirmed.
				mList.remove(msg.arg1);
				// Deleting the last post brings back the empty-feed text.
				if(mList.size() == 0)
				{
					mTvNone.setVisibility(View.VISIBLE);
				}
				adapter.notifyDataSetChanged();
				break;
			case 2004:
				dismissDialog();
				// The new comment is placed first in the post's comment list; a post without a
				// list gets a new one.
				List<YZQComment> commentList = comCommunity
						.getComment_list();
				if (commentList == null) {
					commentList = new ArrayList<YZQComment>();
				}
				if (comComment != null)
					commentList.add(0, comComment);
				comCommunity.setComment_list(commentList);
				mList.set(comPos, comCommunity);
				LogUtils.SystemOut(comCommunity.toString());
				adapter.notifyDataSetChanged();
				break;
			case 2011:
				ToastUtils.show(msg.obj != null ? (String) msg.obj : message);
				commonDismiss();
				break;
			case 2012: 		// 点赞失败
				ToastUtils.show(message);
				commonDismiss();
				break;
			case 2013:
				ToastUtils.show(message);
				dismissDialog();
				break;
			case 2014:
				ToastUtils.show(message);
				dismissDialog();
				break;
			}
		}

	};

	/**
	 * Hides the progress dialog, ends the refresh animation and re-enables both pull directions;
	 * callers needing pull-down only must set the mode after calling this.
	 */
	private void commonDismiss() {
		dismissDialog();
		mRefreshListView.onRefreshComplete();
		mRefreshListView.setMode(Mode.BOTH);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yzq);
		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		yzapp = YZApplication.getInstance();

		user = yzapp.getLoggedInUser();
		mLastMsgTime = yzapp.getLastMsgUpdateTime();
		
		initView();
		initData();
		
	}

	@Override
	protected void onResume() {
		
		super.onResume();
		// The badge stays hidden until a fresh count arrives from getMsgCountList.
		msgnum = "0";
		if (TextUtils.equals("0", msgnum)) {
			mTvNewMsg.setVisibility(View.GONE);
		}
		// A token of "0" is treated as signed out throughout this class: show the login prompt and
		// allow only pull-down.
		if (TextUtils.equals(yzapp.getToken(), "0")) {
			showUnLoginDialog();
			mRefreshListView.onRefreshComplete();
			mRefreshListView.setMode(Mode.PULL_FROM_START);
		} else {
			showProgressDialog();
			getCommunityData(0);
			getMsgCountData();
		}

	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		// A new post goes to the top of the list; if no feed has loaded yet, a list and an adapter
		// are created for it.
		case REQUEST_COMMUNITY:
			if (resultCode == Activity.RESULT_OK) {

				YZQCommunity community = (YZQCommunity) data
						.getSerializableExtra("new_community");

				if (community != null) {
					if (mList != null) {
						mList.add(0, community);
						mTvNone.setVisibility(View.GONE);
					} else {
						mList = new ArrayList<YZQCommunity>();
						mList.add(0, community);
					}
				if (adapter != null) {
					adapter.notifyDataSetInvalidated();
				} else {
					adapter = new InnerYZQCommunityAdpter(
							YZQActivity.this, mList);
					mlistview.setAdapter(adapter);
					adapter.notifyDataSetInvalidated();
				}
				}
			}

			break;
		// The detail screen returns a Bundle with type and index: type 1 removes the post at
		// index, type 2 replaces it with the EXCHANGE_COMMUNITY post, and an index of -1 changes
		// nothing. The index is the position that showContent put in the "index" extra.
		case UPDATE_COMMUNITY:
			if (resultCode == Activity.RESULT_OK) {
				Bundle b = data
						.getBundleExtra("new_community");
				if (b != null) {
					int nType = b.getInt("type");
					int nIndex = b.getInt("index");
					switch (nType) {
					case 1:
						if (nIndex != -1) {
							mList.remove(nIndex);
							adapter.notifyDataSetInvalidated();
						}
						break;
					case 2:
						if (nIndex != -1) {
							YZQCommunity community = (YZQCommunity) b
									.getSerializable("EXCHANGE_COMMUNITY");
							if (community != null) {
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
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
			overridePendingTransition(R.anim.slide_in_left,
					R.anim.slide_out_right);
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Fills the header with the signed-in user's name and avatar, using the default image when
	 * loading fails or no URL is set.
	 */
	private void initData() {

		mTvUserName.setText(user.getName());
		ImgLoadUtil.setImageDefaultUrl(user.getLogo(), mIvUserIcon);
	}

	@Override
	protected void initView() {
		setTitle("艺籽圈");
		setTitleRightClick("发布", this);
		findViewById(R.id.ab_iv_back).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(YZQActivity.this,
								MainActivity.class);
						startActivity(intent);
						finish();
						overridePendingTransition(R.anim.slide_in_left,
								R.anim.slide_out_right);
					}
				});

		mTvNone = (TextView) findViewById(R.id.apyq_txt_nochat);

		mRefreshListView = (PullToRefreshListView) findViewById(R.id.apyq_listview);
		mlistview = mRefreshListView.getRefreshableView();
		// BOTH allows pull-down refresh and pull-up paging; the labels below are set on the end
		// (footer) loading layout only, since includeStart is false.
		mRefreshListView.setMode(Mode.BOTH);
		mRefreshListView.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		mRefreshListView.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		mRefreshListView.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		mRefreshListView
				.setOnRefreshListener(new OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getTimeLable());
						if(TextUtils.equals(yzapp.getToken(),"0"))
						{
							showUnLoginDialog();
							mRefreshListView.onRefreshComplete();
							mRefreshListView.setMode(Mode.PULL_FROM_START);
						}
						else
						{
							// Pulling from the header resets the paging state and reloads the
							// first page plus the count; pulling from the footer asks for the page
							// after mLastcid.
							if (mRefreshListView.isHeaderShown()) {
								mCommunityIndex = 0;
								size = 0;
								listcount = 0;
								getCommunityData(0);
								getMsgCountData();
							} else if (mRefreshListView.isFooterShown()) {
								getCommunityData(mLastcid);
							}
						}
					}

				});
		layout_head = LayoutInflater.from(this).inflate(
				R.layout.item_yzq_layout_header, null);
		// The header is added before any adapter is set on the list.
		mlistview.addHeaderView(layout_head);
		mIvUserIcon = (ImageView) layout_head.findViewById(R.id.iplh_iv_icon);
		mTvNewMsg = (TextView) layout_head.findViewById(R.id.iplh_tv_tishi);
		mTvNewMsg.setOnClickListener(this);
		mTvUserName = (TextView) layout_head.findViewById(R.id.iplh_tv_name);
		layout_head.findViewById(R.id.iplh_rl_main).setOnClickListener(this);
	}

	@Override
	public void callBackComment(int nPos, YZQCommunity community, YZQComment c) {

		comCommunity = community;
		comPos = nPos;
		callbackComment = c;
		showInputmethod(c);
	}
	/**
	 * Opens a bottom, full-width input dialog and focuses its field 200 ms later; the hint shows
	 * who is being replied to, or a generic prompt when c is null.
	 */
	public void showInputmethod(final YZQComment c) {
		
		if (TextUtils.equals(YZApplication.getInstance().getToken(),"0")) {
			showUnLoginDialog();
		} else {
			final MyCustomDialog dialog = new MyCustomDialog(YZQActivity.this,
					R.style.myDialogTheme,
					new OnCustomDialogListener() {
						@Override
						public void back(EditText et, String sContent) {
							
							// comCommunity, comPos and callbackComment are read when Send is
							// pressed, not when the dialog opened; callbackComment is then cleared
							// so the next dialog is not taken as a reply.
							getCommentData(comCommunity,et, sContent, comPos, callbackComment);
							callbackComment = null;
							
							 //隐藏软键盘
							InputMethodManager imm = (InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
							// myCusDlg is assigned right after show(), before the user can press
							// Send, so it refers to this dialog here.
							imm.hideSoftInputFromWindow(myCusDlg.getEditText().getWindowToken(), 0);  
						}
					});
			 dialog.show();  
			
			
			WindowManager m = getWindowManager();
            Display d = m.getDefaultDisplay();  
            WindowManager.LayoutParams p = dialog.getWindow().getAttributes();  
            // The dialog width is set to the full display width and gravity to bottom so it sits
            // like a keyboard bar.
            p.width = d.getWidth();   
            dialog.getWindow().setAttributes(p);   
            dialog.getWindow().setGravity(Gravity.BOTTOM);   
			if(c != null)
				dialog.setEditTextHint("回复" + c.getName() + ":");
			else
				dialog.setEditTextHint("发表评论：");
			// One-shot timer: cancel() inside run() stops the timer thread after its single
			// execution.
			final Timer timer = new Timer();  
			timer.schedule(new TimerTask() {
			
			@Override  
			public void run() {
				dialog.setEditFocus();
				timer.cancel();
			}
			},200); 
			myCusDlg = dialog;
		}
	}

	@Override
	public void onClick(View v) {
		Intent intent;
		Bundle b;
		switch (v.getId()) {
		case R.id.ab_rl_right_text: // 发布
			intent = new Intent(YZQActivity.this, YZQCreateActivity.class);
			// Started for a result so the new post can be inserted into mList in onActivityResult.
			startActivityForResult(intent, REQUEST_COMMUNITY);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.iplh_rl_main:
			Bundle bundle = new Bundle();
			bundle.putString("user_id", user.getUser_id());
			bundle.putString("user_logo", user.getLogo());
			bundle.putString("user_name", user.getName());
			openActivity(YZQDetailActivity.class, bundle);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			break;
		case R.id.iplh_tv_tishi:
			b = new Bundle();
			// Sends the last message id from the count response, or "0" when none has loaded, and
			// clears the badge locally.
			b.putString("yzqlastmsgid", mYzqmsgnum != null ? mYzqmsgnum
					.getLastmsg_id() : "0");
			openActivity(YZQNewNoticeActivity.class, b);
			overridePendingTransition(R.anim.slide_in_right,
					R.anim.slide_out_left);
			mTvNewMsg.setVisibility(View.GONE);
			msgnum = "0";
			break;
		default:
			break;
		}
	}
	
	/**
	 * Starts the count request when a network is available, otherwise posts 555 so the loading
	 * state ends with a no-network toast.
	 */
	protected void getMsgCountData() {
		if (yzapp.isNetworkConnected(YZQActivity.this)) {
			getMsgCountList();
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}
	
	private void getMsgCountList() {

		// TreeMap keeps keys sorted, so the parameter string and the signature are built from the
		// keys in the same sorted order.
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);

		showProgressDialog();
		new Thread(new Runnable() {
			@Override
			public void run() {
				YZQData yd = new YZQData();
				ReturnData<YZQMsgNumBean> rd = yd.getMsgNum(param, sign);
				errcode = rd.getErrcode();
				Message msg = new Message();
				// 555 marks a network failure; a matching response code below overwrites it, e.g.
				// errcode 555 with no code leaves what at 555.
				if (errcode == 555) {
					msg.what = 555;
				}

				// If the response has no code, no case below matches.
				int rcode = 0;
				if (rd.getCode() != null)
					rcode = Integer.parseInt(rd.getCode());
				// msgnum and isHaveMsgNum are written before the message is sent, so
				// handleMessage(2001) sees the values from this response.
				if (rd.getData() != null) {
					isHaveMsgNum = true;
					mYzqmsgnum = rd.getData();
					msgnum = mYzqmsgnum.getMsgnum();
				} else {
					isHaveMsgNum = false;
					msgnum = "0";
				}
				msg.obj = rd.getMsg();
				if (rcode == 200) {
					msg.what = 2001;
				} else if (rcode == 201) {
					msg.what = 2011;
				} else if (rcode == 115) {
					msg.what = 115;
				} else if(rcode == 97) {
					msg.what = 97;
				}
				else if(rcode == 98) {
					msg.what = 98;
				}
				else if (rcode == 99) {
					msg.what = 99;
				}
				handler.sendMessage(msg);
			}
		}).start();

	}

	/**
	 * Same network check as getMsgCountData; lastcid 0 asks for the first page, any other value
	 * for the page after that id.
	 */
	private void getCommunityData(int lastcid) {
		if (yzapp.isNetworkConnected(YZQActivity.this)) {
			getCommunityList(lastcid);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	private void getCommunityList(int lastcid) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("lastcid", String.valueOf(lastcid));
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		// Copied into a final local so the ThreadList runnable carries the value this call was
		// made with.
		final int lcid = lastcid;
		showProgressDialog();
		mtList = new Thread(new ThreadList(param, sign, lcid));
		mtList.start();

	}

	/**
	 * Deletes a post; pos travels through ThreadDel and msg.arg1 to the row removal in
	 * handleMessage(2003).
	 */
	private void getdelCommunityData(YZQCommunity community,int pos) {
		if (yzapp.isNetworkConnected(YZQActivity.this)) {
			getdelCommunity(community,pos);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}
	private void getdelCommunity(YZQCommunity community,int pos) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("community_id", String.valueOf(community.getCommunity_id()));
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);
		
		showProgressDialog();
		mtDel = new Thread(new ThreadDel(param, sign,pos));
		mtDel.start();
		
	}

	/**
	 * Toggles praise on a post; the server decides the direction, and handleMessage(2002) mirrors
	 * it using the post's current ispraise value.
	 */
	private void getPraiseData(YZQCommunity community, int position) {
		if (yzapp.isNetworkConnected(YZQActivity.this)) {
			getPraise(community, position);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	private void getPraise(YZQCommunity community, int position) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		// target_id is the post author's user id.
		map.put("target_id", String.valueOf(community.getUser_id()));
		map.put("community_id", String.valueOf(community.getCommunity_id()));
		final String param = Util.getParams(map);
		final String sign = Util.getSign(map);

		showProgressDialog();
		mtPraise = new Thread(new ThreadPraise(param, sign, community,
				position));
		mtPraise.start();
	}

	/**
	 * The EditText and the dialog's content string both reach getComment: one is used for the
	 * signature, the other for the sent parameters.
	 */
	private void getCommentData(YZQCommunity community,EditText et,
			String commentStr, int position, YZQComment comment) {
		if (yzapp.isNetworkConnected(YZQActivity.this)) {
			getComment(community,et, commentStr, position, comment);
		} else {
			Message m = new Message();
			m.what = 555;
			handler.sendMessage(m);
		}
	}

	private void getComment(YZQCommunity community,EditText et, String commentStr,
			int position, YZQComment comment) {
		// Two maps with the same keys: map holds the escaped content and builds the sent
		// parameters, while map1 holds the trimmed raw text from the field and builds the
		// signature.
		Map<String, String> map = new TreeMap<String, String>();
		Map<String, String> map1 = new TreeMap<String, String>();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("target_id", String.valueOf(community.getUser_id()));
		map.put("community_id", String.valueOf(community.getCommunity_id()));
		
		map1.put("token", YZApplication.getInstance().getToken());
		map1.put("target_id", String.valueOf(community.getUser_id()));
		map1.put("community_id", String.valueOf(community.getCommunity_id()));
		if (comment != null)
		{
			map.put("reply_user_id", comment.getUser_id());
			map1.put("reply_user_id", comment.getUser_id());
		}
			
		map1.put("content", et.getText().toString().trim());
		String separator = System.getProperty("line.separator");
		 // Backslashes are doubled first so the backslashes added by the later replacements are
		 // not doubled again; e.g. say "hi" followed by a line separator becomes say \"hi\"\n.
		 String cz =commentStr.replace("\\", "\\\\")
                 .replace(separator, "\\n")
                 .replace("\b", "\\b")
                 .replace("\t", "\\t")
                 .replace("\f", "\\f")
                 .replace("\r", "\\r")
                 .replace("'", "\'") 
                 .replace("\"", "\\\"");

		map.put("content", cz);
		final String param = Util.getParams(map);
		// The signature is taken from map1 (unescaped content) while the sent parameters come from
		// map (escaped content).
		final String sign = Util.getSign(map1);
		showProgressDialog();
		mtComment = new Thread(new ThreadComment(param, sign, position));
		mtComment.start();

	}
	@Override
	protected void onStop() {
		super.onStop();
		if (mtList != null)
			mtList.isAlive();
		if (mtDel != null)
			mtDel.isAlive();
		if (mtPraise != null)
			mtPraise.isAlive();
		if (mtComment != null)
			mtComment.isAlive();
	}
	
	/**
	 * Runs on the ThreadDel worker; code falls back to 0 when the response has none, so none of
	 * the cases match and only a 555 errcode can set what.
	 */
	private void resolveDel(final String param, final String sign, int pos) {

		YZQData yd = new YZQData();
		ReturnData rd = yd.getdelCommunity(param, sign);
		errcode = rd.getErrcode();
		Message msg = new Message();
		if (errcode == 555) {
			msg.what = 555;
		}

		if (rd.getCode() != null)
			code = Integer.parseInt(rd.getCode());
		else
			code = 0;
		// The position travels with the message so handleMessage(2003) removes the right row.
		msg.arg1 = pos;
		message = rd.getMsg();
		if (code == 200) {
			msg.what = 2003;
		} else if (code == 201) {
			msg.what = 2013;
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
	/**
	 * Runs on the ThreadPraise worker and stores shareComment, shareCommunity and sharePos in
	 * fields for handleMessage(2002) to apply.
	 */
	private void resolvePraise(final String param, final String sign,
			YZQCommunity community, int position) {

		YZQData yd = new YZQData();
		ReturnData<YZQComment> rd = yd.getPraise(param, sign);
		errcode = rd.getErrcode();
		Message msg = new Message();
		if (errcode == 555) {
			msg.what = 555;
		}

		if (rd.getCode() != null)
			code = Integer.parseInt(rd.getCode());
		if (rd.getData() != null)
			shareComment = rd.getData();
		message = rd.getMsg();
		shareCommunity = community;
		sharePos = position;
		if (code == 200) {
			msg.what = 2002;
		} else if (code == 201) {
			msg.what = 2012;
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

	/**
	 * Runs on the ThreadComment worker and stores comComment and comPos for handleMessage(2004);
	 * comCommunity was already set when the dialog opened.
	 */
	private void resolveComment(final String param, final String sign,
			int position) {

		YZQData yd = new YZQData();
		ReturnData<YZQComment> rd = yd.getComment(param, sign);
		errcode = rd.getErrcode();
		Message msg = new Message();
		if (errcode == 555) {
			msg.what = 555;
		}
		if (rd.getCode() != null)
			code = Integer.parseInt(rd.getCode());
		if (rd.getData() != null)
			comComment = rd.getData();
		message = rd.getMsg();
		comPos = position;
		if (code == 200) {
			msg.what = 2004;
		} else if (code == 201) {
			msg.what = 2014;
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

	/**
	 * Runs on a worker thread. A lastcid of 0 replaces mList with the first page; any other value
	 * appends the page to a copy of mList. size becomes the new total and listcount the count
	 * just received; handleMessage(200) uses both to choose the row to select.
	 */
	private void resolveList(final String param, final String sign, int lastcid) {

		YZQData yd = new YZQData();
		ReturnData<List<YZQCommunity>> rd = yd.getCommunityList(param, sign);
		errcode = rd.getErrcode();
		Message msg = new Message();
		if (errcode == 555) {
			msg.what = 555;
		}

		if (rd.getCode() != null)
			code = Integer.parseInt(rd.getCode());
		else
			code = 0;
		if (rd.getData() != null) {
			// cu keeps the raw page so handleMessage(200) can tell whether it was empty.
			cu = rd.getData();
			listcount = cu.size();
			if (lastcid == 0)
				mList = cu;
			else {
				// The page is appended to a copy, so the list the current adapter holds is left
				// alone until handleMessage(200) builds a new adapter on the main thread.
				List<YZQCommunity> all = new ArrayList<YZQCommunity>(mList);
				all.addAll(cu);
				mList = all;
			}
			size = mList.size();
			// E.g. a page ending with community_id "345" sets mLastcid to 345, and the next footer
			// pull sends lastcid=345; an empty result leaves mLastcid unchanged.
			if (size != 0)
				mLastcid = Integer.parseInt(mList.get(size - 1)
						.getCommunity_id());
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

	/**
	 * Binds each post to a row: author, time, text with an expand toggle, praise names, comments,
	 * image grid and the action buttons.
	 */
	private class InnerYZQCommunityAdpter extends BaseAdapter {
		private Context nContext;
		private List<YZQCommunity> nList;
		private LayoutInflater nInflater;

		/**
		 * Keeps the list reference it is given, so edits to mList appear after
		 * notifyDataSetChanged.
		 */
		public InnerYZQCommunityAdpter(Context nContext,
				List<YZQCommunity> nList) {
			this.nContext = nContext;
			this.nList = nList;
			this.nInflater = LayoutInflater.from(nContext);
		}

		@Override
		public int getCount() {
			return nList.size();
		}

		@Override
		public YZQCommunity getItem(int position) {
			return nList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Chooses one of three text layouts. Over 200 characters: one ellipsized line on grey, and
		 * a tap opens the detail screen. Fits within availableTextWidth in at most 3 lines: shown
		 * in full. Otherwise limited to 3 lines with a "全文"/"收起" toggle. For example, 150
		 * characters over 5 lines uses the toggle.
		 */
		private void showContent(final ViewHolder hv, final YZQCommunity c,
				final int position) {
			String content = c.getContent();
			
			hv.tvContent.setText(content);
			if (content.length() > 200) {
				hv.tvContent.setEllipsize(TruncateAt.END);
				hv.tvContent.setSingleLine(true);
				hv.tvContent.setBackgroundColor(Color.parseColor("#eeeeee"));
				hv.tvShow.setVisibility(View.GONE);
				hv.tvContent.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Bundle b = new Bundle();
						LogUtils.SystemOut("getCommunity_id: " + c.getCommunity_id());
						b.putSerializable(DETAIL_COMMUNITY, c);
						b.putInt("index", position);
						b.putInt("from", 1);
						Intent intent = new Intent(YZQActivity.this,
								YZQArticleDetailActivity.class);
						intent.putExtra(DETAIL_COMMUNITY, b);
						startActivityForResult(intent,
								YZQActivity.UPDATE_COMMUNITY);
						// Remembered so the next feed reload selects this post again.
						mCommunityIndex = position;
					}
				});
			} else {
				String[] sArryContent = content.split("\n");
				int nCt = sArryContent.length;
				// Util.getTextViewLength measures the content with this TextView; it must not
				// exceed the three-line width and the text may have at most 3 lines.
				if (availableTextWidth >= Util.getTextViewLength(hv.tvContent,
						content) && nCt <= 3) {
					hv.tvContent.setSingleLine(false);
					hv.tvContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
					hv.tvContent.setMaxLines(1024);
					hv.tvShow.setVisibility(View.GONE);
				} else {
					hv.tvContent.setSingleLine(false);
					hv.tvContent.setBackgroundColor(Color.parseColor("#FFFFFF"));
					hv.tvShow.setVisibility(View.VISIBLE);
					// The expanded state is kept on the post, so a recycled row shows the state
					// the user chose.
					if (!getItem(position).isShow()) {
						hv.tvShow.setText("全文");
						hv.tvContent.setEllipsize(TruncateAt.END);
						hv.tvContent.setMaxLines(3);
					} else {
						hv.tvContent.setMaxLines(1024);
						hv.tvShow.setText("收起");
					}
					hv.tvShow.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The current label decides the direction: "全文" expands to 1024 lines,
							// and "收起" goes back to 3.
							if (hv.tvShow.getText().equals("全文")) {
								hv.tvContent.setMaxLines(1024);
								hv.tvShow.setText("收起");
								getItem(position).setShow(true);
							} else {
								hv.tvShow.setText("全文");
								hv.tvContent.setMaxLines(3);
								getItem(position).setShow(false);
							}
						}
					});

				}

			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				vh = new ViewHolder();
				convertView = nInflater.inflate(R.layout.item_yzq, null, false);
                vh.listviewComment = (InnerListView)convertView.findViewById(R.id.lv_comment);
				vh.ivIcon = (ImageView) convertView
						.findViewById(R.id.ipyq_iv_icon);
				vh.ivPinglun = (ImageView) convertView
						.findViewById(R.id.ipyq_img_pinglun);
				vh.ivShare = (ImageView) convertView
						.findViewById(R.id.ipyq_img_share);
				vh.ivShoucang = (ImageView) convertView
						.findViewById(R.id.ipyq_img_shoucang);
				vh.tvContent = (TextView) convertView
						.findViewById(R.id.ipyq_tv_content);
				vh.tvShow = (TextView) convertView
						.findViewById(R.id.ipyq_tv_show);
				vh.tvDelete = (TextView) convertView
						.findViewById(R.id.ipyq_tv_delete);
				vh.tvName = (TextView) convertView
						.findViewById(R.id.ipyq_tv_username);
				vh.tvTime = (TextView) convertView.findViewById(R.id.ipyq_tv_time);
				vh.llZan = (LinearLayout) convertView
						.findViewById(R.id.ipyq_ll_zan);
				vh.tvPrise = (TextView) convertView
						.findViewById(R.id.tv_prise);
				vh.llPinglun = (LinearLayout) convertView
						.findViewById(R.id.ipyq_ll_pinglun);
				vh.vSeparateLine = convertView
						.findViewById(R.id.vSeparateLine);
				vh.llmain = (LinearLayout) convertView
						.findViewById(R.id.iyzq_main);
				vh.gridview = (InnerGridView) convertView
						.findViewById(R.id.ipyq_gv_photo);
				// Recomputed whenever a new row view is inflated; the value is the same each time,
				// and it is set before showContent first reads it.
				availableTextWidth = (screenWidth - Util.dip2px(
						getApplicationContext(), 72)) * 3;
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}
			vh.llmain.setVisibility(View.VISIBLE);
			final YZQCommunity c = getItem(position);
			showContent(vh, c, position);
			boolean isMySelf;
			// The delete link is shown only for the signed-in user's own posts, found by comparing
			// user ids.
			if (user.getUser_id().equals(c.getUser_id()))
				isMySelf = true;
			else
				isMySelf = false;
			if (isMySelf) {
				vh.tvDelete.setVisibility(View.VISIBLE);
			} else {
				vh.tvDelete.setVisibility(View.GONE);
			}
			vh.tvName.setText(c.getName());
			vh.tvTime.setText(c.getAdd_time());
			vh.tvContent.setText(c.getContent());
			vh.tvContent.setTag(c.getContent());
			ImgLoadUtil.setImageDefaultUrl(c.getLogo(), vh.ivIcon);
			// ispraise 0 shows the plain icon and 1 the praised icon.
			int praise = c.getIspraise();
			if (praise == 0) {// 未点赞
				vh.ivShoucang.setImageResource(R.drawable.ic_pyq_shoucang_small);
			} else if (praise == 1) {
				vh.ivShoucang
						.setImageResource(R.drawable.ic_pyq_shoucang_small_zan);
			}
			List<YZQComment> zanList = c.getPraise_list();
			// Names are joined with ", " and the trailing two characters are cut, e.g. [A, B]
			// gives "A, B, " and then "A, B"; the size check keeps substring from running on an
			// empty string.
			if (zanList.size() != 0) {
				vh.llZan.setVisibility(View.VISIBLE);
				vh.vSeparateLine.setVisibility(View.VISIBLE);
				StringBuilder sb = new StringBuilder();
				
				for (int i = 0; i < zanList.size(); i++) {
					YZQComment zan = zanList.get(i);
					sb.append(zan.getName()).append(", ");
					
				}
				String sTemp = sb.toString();
				sTemp = sTemp.substring(0, sTemp.length() - 2);
				vh.tvPrise.setText("");
				vh.tvPrise.append(sTemp);
			} else {
				vh.llZan.setVisibility(View.GONE);
				vh.vSeparateLine.setVisibility(View.GONE);
			}
			List<YZQComment> pingLunList = c.getComment_list();
			// A new YZQCommentAdapter is built on every bind with this post's comments, its
			// container and position, so a recycled row shows the right comments.
			if (pingLunList.size() == 0) {
				vh.llPinglun.setVisibility(View.GONE);
			} else {
				vh.llPinglun.setVisibility(View.VISIBLE);
                YZQCommentAdapter adapter = new YZQCommentAdapter(YZQActivity.this,pingLunList,vh.llPinglun,c,position);
                vh.listviewComment.setAdapter(adapter);
				vh.listviewComment.setFocusable(false);
			}
			// The image grid gets a new adapter each bind; focus is turned off so taps on the row
			// still reach the list.
			vh.gridview.setAdapter(new ImageGridAdapter(nContext, c
					.getImg_list()));
			vh.gridview.setFocusable(false);
			// Listeners are set again on every bind so each closure holds this post and position,
			// not those of the post the view showed before.
			onClick(vh, nContext, c,position);
			return convertView;
		}

		/**
		 * Caches the row's child views so getView looks them up only once per inflated view.
		 */
		private class ViewHolder {
			ImageView ivIcon, ivShare, ivPinglun, ivShoucang;
			TextView tvContent, tvName, tvTime, tvPrise, tvShow,
					tvDelete;
			LinearLayout llPinglun, llZan, llmain;
			View vSeparateLine;
			InnerGridView gridview;
            InnerListView listviewComment;
			
		}

		/**
		 * Builds a black, 14sp, centered, wrap-content TextView tagged with the name it shows.
		 */
		private TextView addTvZan(String name) {
			TextView tv = new TextView(nContext);
			tv.setText(name);
			tv.setTextColor(Color.BLACK);
			tv.setTextSize(14);
			tv.setGravity(Gravity.CENTER);
			tv.setTag(name);
			LinearLayout.LayoutParams tvParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(tvParams);
			return tv;
		}

		/**
		 * Attaches every row action: avatar and name open the author's profile, share, comment,
		 * praise, delete and image viewing.
		 */
		private void onClick(final ViewHolder vh, final Context context,
				final YZQCommunity c, final int pos) {
			vh.ivIcon.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("user_id", c.getUser_id());
							bundle.putString("user_logo", c.getLogo());
							bundle.putString("user_name", c.getName());
							openActivity(YZQDetailActivity.class, bundle);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					});
			vh.tvName.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							Bundle bundle = new Bundle();
							bundle.putString("user_id", c.getUser_id());
							bundle.putString("user_logo", c.getLogo());
							bundle.putString("user_name", c.getName());
							openActivity(YZQDetailActivity.class, bundle);
							overridePendingTransition(R.anim.slide_in_right,
									R.anim.slide_out_left);
						}
					});
			vh.ivShare.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							selectShareDialog(c);
						}
					});
			vh.ivPinglun.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {

							// Starts a top-level comment on this post: stores its position and
							// clears any reply target before opening the dialog.
							comCommunity = c;
							comPos = pos;
							callbackComment = null;
							showInputmethod(null);
						}
					});
			vh.ivShoucang.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							if (!TextUtils.equals(YZApplication.getInstance().getToken(), "0"))
							{
								getPraiseData(c, pos);
								// Keeps this row's separator so handleMessage(2002) can show or
								// hide it once the praise result arrives.
								mVSeparateLine = vh.vSeparateLine;
							} 
							else
							{
								showUnLoginDialog();
							}
						}
					});
			vh.tvDelete.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Asks for confirmation before deleting; the token is checked again when the
					// user confirms.
					AlertDialog.Builder builder = new AlertDialog.Builder(
							nContext);
					builder.setTitle("提示");
					builder.setMessage("确定删除吗？");
					builder.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									
									if(TextUtils.equals(YZApplication.getInstance().getToken(), "0"))
									{
										showUnLoginDialog();
									}
									else
									{
										getdelCommunityData(c,pos);
									}
									
								}
							});
					builder.setNegativeButton("取消", null);
					builder.create().show();

				}
			});
			vh.gridview.setOnItemClickListener(new OnItemClickListener() {
				
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
						int position, long id) {
					Intent i = new Intent(nContext
							,ImageViewerActivity.class);
					ArrayList<String> al = new ArrayList<String>(); 
					List<String> listimages = c.getImg_list();
					LogUtils.SystemOut("大小：" + listimages.size() + "图片列表：" + c.getImg_list().toString());
					for(int j = 0; j < listimages.size(); ++j)
					{
						String url = listimages.get(j);
						// E.g. a thumbnail URL ending in p1_100x100.jpg gives one ending in p1,
						// since everything from the suffix on is dropped.
						int tmp = url.indexOf("_100x100");
						// 去掉缩略图后缀得到原图地址，没有后缀时直接使用
						String oriurl = tmp >= 0 ? url.substring(0,tmp) : url;
						al.add(oriurl);
						LogUtils.SystemOut("url: " + oriurl);
					}
					i.putExtra("image_list", al);
					// The tapped cell's index, so the viewer opens on that image of the full-size
					// list.
					i.putExtra("position",position);
					nContext.startActivity(i);
				}
			});
		}

		/**
		 * Item 0 shares through WXShare with the author's name as the title; item 1 shares through
		 * WXTimeLineShare with the content cut to 50 characters as the title. Empty content or
		 * name falls back to a fixed text, and the first image, if any, becomes the logo.
		 */
		private void selectShareDialog(final YZQCommunity c) {
			ShareDialogUtil sdu = new ShareDialogUtil(nContext);
			DialogBottomGridViewAdapter adapter = new DialogBottomGridViewAdapter(
					nContext, Util.shareItem(), 2);
			sdu.selectShareDialog(adapter);
			sdu.setShareDialogCallback(new ShareDialogCallback() {
				@Override
				public void shareDialogItemClick(AdapterView<?> parent,
						View view, int position, long id) {
					ShareInfo info = new ShareInfo();
					String content = c.getContent();
					info.setContent(TextUtils.isEmpty(content) ? "艺籽网分享" : c.getContent());
					LogUtils.SystemOut("shareurl: " + c.getShare_url());
					LogUtils.SystemOut("sharecontent: " + c.getContent());
					info.setLink(TextUtils.isEmpty(c.getShare_url()) ? "www.share-site.example" : c.getShare_url());
					if (c.getImg_list() != null && c.getImg_list().size() != 0)
						info.setLogo(c.getImg_list().get(0));
					switch (position) {
					case 0:
						info.setTitle(TextUtils.isEmpty(c.getName()) ? "艺籽网分享" : c
								.getName());
						WXShare wxShare = new WXShare(nContext);
						wxShare.shareIfSupported(info);
						break;
					case 1:
						if (TextUtils.isEmpty(content)) {
							content = "艺籽网分享";
						} else if (content.length() > 50) {
							// E.g. 120-character content is shortened to its first 50 characters.
							content = content.substring(0, 50);
						}
						info.setTitle(content);
						WXTimeLineShare lineShare = new WXTimeLineShare(nContext);
						lineShare.shareIfSupported(info);
						break;

					default:
						break;
					}
				}
			});
		}

	}
	 /**
	  * Runnable for feed pages: prepares a Looper on the worker thread, runs resolveList with the
	  * captured parameters, then quits that Looper.
	  */
	 private class ThreadList implements Runnable {
		    private String param;
		    private String sign;
		    private int lastcid;

		    public ThreadList(String param,String sign,int lastcid){
		        this.param = param;
		        this.sign = sign;
		        this.lastcid = lastcid;
		    }

		    @Override
		    public void run() {
		    	Looper.prepare();
		        resolveList(param, sign,lastcid);
		        Looper.myLooper().quit();
		    }
		}
	 /**
	  * Same pattern for deletes, carrying the row position on to resolveDel.
	  */
	 private class ThreadDel implements Runnable {
		    private String param;
		    private String sign;
		    private int pos;

		    public ThreadDel(String param,String sign,int pos){
		        this.param = param;
		        this.sign = sign;
		        this.pos = pos;
		    }

		    @Override
		    public void run() {
		    	Looper.prepare();
		        resolveDel(param, sign,pos);
		        Looper.myLooper().quit();
		    }
		}
	
	 /**
	  * Same pattern for praise, carrying the post and its position on to resolvePraise.
	  */
	 private class ThreadPraise implements Runnable {
		    private String param;
		    private String sign;
		    private int position;
		    private YZQCommunity community;
		    public ThreadPraise(String param,String sign,YZQCommunity community,int position){
		        this.param = param;
		        this.sign = sign;
		        this.community = community;
		        this.position = position;
		    }

		    @Override
		    public void run() {
		    	Looper.prepare();
		        resolvePraise(param, sign, community,position);
		        Looper.myLooper().quit();
		    }
		}

	 /**
	  * Same pattern for comments, carrying the row position on to resolveComment.
	  */
	 private class ThreadComment implements Runnable {
		    private String param;
		    private String sign;
		    private int postion;
		    public ThreadComment(String param,String sign,int postion){
		        this.param = param;
		        this.sign = sign;
		        this.postion = postion;
		    }

		    @Override
		    public void run() {
		    	Looper.prepare();
		        resolveComment(param, sign, postion);
		        Looper.myLooper().quit();
		    }
		}
	 
}
