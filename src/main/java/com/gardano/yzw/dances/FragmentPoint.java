/*
 * Shows a paged, pull-to-refresh list of branches that can be narrowed by area and ordered by a
 * sort choice, and sends a tapped branch to a booking list or a class list. getBranch and getArea
 * build a TreeMap of request parameters plus a sign, then start a worker thread. On that thread,
 * resolveBranchData and resolveAreaData run the request, write the results and the response code
 * into fields, and post a Message whose what follows that code. The handler then builds or extends
 * the adapter and decides whether a footer pull may load more. Choosing an area or sort, a header
 * pull, or onResume after onPause resets mLastPageNo to 1 and queries again with the current area
 * and sort, while a footer pull asks for mLastPageNo as it stands.
 */
package com.gardano.yzw.dances;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.branch.BranchMapActivity;
import com.gardano.yzw.branch.RegionAdapter;
import com.gardano.yzw.datasyn.BranchData;
import com.gardano.yzw.datasyn.BranchRegionData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.BranchRegion;
import com.gardano.yzw.model.UserBean;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;
import com.gardano.yzw.ui.yuyue.YuyueListActivity;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import org.ralrefen.library.BaseFragment;
import com.telratix.lib.util.ToastUtils;

/**
 * 网点
 */
public class FragmentPoint extends BaseFragment implements View.OnTouchListener {

	// 网络访问返回数据
	private int code;
	/**
	 * Written by resolveAreaData or resolveBranchData on a worker thread and read later by the
	 * handler, which shows it as a toast for codes 97, 98 and 99.
	 */
	private String message;
	private View view;
	private YZApplication yzapp;
	private UserBean user;
	private String userid;

	/**
	 * Stays "0" when the hosting intent has no "courseId" extra. It is sent as course_id whenever
	 * the fragment is not in booking mode.
	 */
	private String courseId = "0";
	private String courseTitle;
	private boolean isfromcourse = false;
	/**
	 * Overwritten in onActivityCreated by the "dance_id" extra, which is null when that extra is
	 * absent. It is sent as course_id in booking mode and passed on to the map and booking
	 * screens.
	 */
	private String miDanceId = "0";
	private String miDanceName;
	/**
	 * Taken from the "is_yuyue" extra. It picks miDanceId or courseId for every branch query, sets
	 * the request's type to "1" or "0", and decides which activity an item tap opens.
	 */
	private boolean miIsYuyue = false;
	// 列表
	private ListView lvBranch;
	private BranchAdapter branchAdapter;
	/**
	 * The list the adapter shows. It stays null until a successful response carries a list, and
	 * the map button refuses to open while it is null. Page 1 replaces it and later pages are
	 * appended to the same object.
	 */
	private List<Branch> listBranch = null;
	/**
	 * The page most recently returned by the server. The handler appends it to listBranch and uses
	 * its size to decide whether more pages may exist.
	 */
	private List<Branch> listBranchNew = null;
	private PullToRefreshListView plv;
	private TextView mtvActionBarMap;

	/**
	 * After a successful area load it starts with a synthetic "all" entry whose areaID is "0". If
	 * the popup opens before any load, InitBranchPopupData fills it with four fixed entries
	 * instead.
	 */
	private List<BranchRegion> mListBranchRegion;    // 网点区域
	private RegionAdapter mRegionAdapter;            // RegionAdapter

	private LinearLayout mLinearLayoutAllBranch;
	private LinearLayout mLinearLayoutBrachSort;
	/**
	 * Assigned by both InitBranchPopupSortView and InitBranchPopupView, so it holds whichever
	 * popup layout was inflated last.
	 */
	private View mPopupView = null;
	private PopupWindow mPopupWindow = null;         // popwindow
	private PopupWindow mPopupWindowSort = null;     // popwindow 排序
	private ListView mPopupListView;

	/**
	 * Set from the tapped region and reused by pulls, sort changes and onResume, so the area
	 * filter survives a refresh.
	 */
	private String mFilterAreaID = "0";

	// 综合排序/距离排序 0：综合排序 1：距离排序
	private String mSort = "0";

	/**
	 * Sent only when YZApplication has no current BDLocation. InitLocation can overwrite both
	 * fields with a device fix.
	 */
	private double latitude = 39.83940000;      // 统计经纬度
	private double longitude = 116.28600000;    // 默认从中心点查找

	// 重新启用标志
	private boolean mBReFlush = false;
	/**
	 * Set to 1 before every fresh query, and raised by one in resolveBranchData each time a
	 * response carries a list. For example, after page 1 loads it is 2, so the next footer pull
	 * asks for page 2.
	 */
	private int mLastPageNo = 1;    // 下一页页码

	private TextView tvAllBranch;
	private TextView tvSort;

	// Handler
 	private Handler handler = new MyHandler() {
		// Every case dismisses the progress dialog. Apart from a 200 received while detached,
		// every case also ends the refresh animation. Resetting the mode to PULL_FROM_START
		// switches off footer loading, which only a 200 with a full page turns back on.
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case 97:
				case 98:
				case 99:
					dismissDialog();
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					ToastUtils.show(message);
					break;
				case 115:
					dismissDialog();
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					// A 115 means the session is not logged in. The stored user is cleared and the
					// login dialog is shown.
					YZApplication.getInstance().updateUser(null);
					Util.showLoginDialog(getActivity());
					break;
				case 200:
					dismissDialog();
					// getActivity is null once the fragment is detached from its activity. In that
					// case the result is dropped and even onRefreshComplete is skipped.
					FragmentActivity context = getActivity();
					if (context != null) {
						if (listBranchNew != null) {
							// Page 1 gets a new adapter over listBranch. A later page is appended
							// here, on the main thread, to the adapter shown, so the list stays
							// where it was scrolled.
							if (msg.arg1 > 1) {
								listBranch.addAll(listBranchNew);
							}
							if (msg.arg1 > 1 && branchAdapter != null) {
								branchAdapter.notifyDataSetChanged();
							} else {
								branchAdapter = new BranchAdapter(context, listBranch);
								lvBranch.setAdapter(branchAdapter);
							}
							// A page of fewer than 10 branches is taken as the last one. For
							// example, 7 items give PULL_FROM_START, while 10 items give BOTH, so
							// a footer pull can ask for mLastPageNo.
							if (listBranchNew.size() < 10) {
								plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
							} else {
								plv.setMode(PullToRefreshBase.Mode.BOTH);
							}
						} else {
							plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						plv.onRefreshComplete();
					}
					break;
				case 403:
					dismissDialog();
					ToastUtils.show("网点列表获取失败");
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					break;
				// 1200 is the area-list success code. It only ends the refresh; the region list is
				// read later, when the area popup is built.
				case 1200: // 成功
					dismissDialog();
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					break;
				case 555:
					dismissDialog();
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					ToastUtils.show("获取错误");
					break;
				// Reached by any code not handled above, including 0 when the response had no
				// code, because the resolve methods pass unknown codes through as what.
				default:
					dismissDialog();
					plv.onRefreshComplete();
					plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					ToastUtils.show("未知异常：" + msg.what);
					break;
			}
		}
	};

	/**
	 * Runs on the area worker thread. A 200 is posted as 1200, so the handler never mistakes an
	 * area result for a branch page, and every other code is posted unchanged. On success an "all"
	 * entry is put in front, whose count is the sum of every region's count. For example, regions
	 * with 3, 2 and 4 branches give an "all" entry of 9.
	 */
	private void resolveAreaData(String params, String sign) {
		BranchRegionData brd = new BranchRegionData();
		ReturnData<List<BranchRegion>> rd = brd.getBranchRegionList(params, sign);
		mListBranchRegion = null;
		mListBranchRegion = rd.getData();    // 填数据
		// A response without a code sets code to 0. A non-numeric code throws
		// NumberFormatException on this worker thread.
		code = rd.getCode() != null ? Integer.parseInt(rd.getCode()) : 0;
		message = rd.getMsg();
		Message msg = new Message();
		if (code == 200) {
			// 在首条加全部数据
			if (mListBranchRegion != null) {
				int nTotal = 0;
				for (int i = 0; i < mListBranchRegion.size(); i++) {
					// branch_num must be a numeric string. A null or non-numeric value throws
					// NumberFormatException here, on the worker thread, before any message is
					// sent.
					nTotal += Integer.valueOf(mListBranchRegion.get(i).getBranch_num());
				}
				BranchRegion br = new BranchRegion();
				br.setArea("全部网点");
				br.setAreaID("0");
				br.setBranch_num(String.valueOf(nTotal));
				// Putting the entry at index 0 makes popup position 0 mean "all", with areaID "0".
				mListBranchRegion.add(0, br);
			}
			msg.what = 1200;
		} else if (code == 403) {
			msg.what = 403;
		} else if (code == 115) { // 没有登录
			msg.what = 115;
		} else if (code == 97) {
			msg.what = 97;
		} else if (code == 98) {
			msg.what = 98;
		} else if (code == 99) {
			msg.what = 99;
		} else if (code == 555) {
			msg.what = 555;
		} else {
			msg.what = code;
		}
		handler.sendMessage(msg);
	}

	/**
	 * Runs on the branch worker thread with the page number captured when the request was made.
	 * msg.arg1 is set only for a page after the first when listBranch already exists. In every
	 * other case it stays 0, so the handler builds a fresh adapter.
	 */
	public void resolveBranchData(String params, String sign, int nPageNo) {
		BranchData bd = new BranchData();
		ReturnData<List<Branch>> rd = bd.getBranchList(params, sign);
		code = rd.getCode() != null ? Integer.parseInt(rd.getCode()) : 0;
		message = rd.getMsg();
		Message msg = new Message();
		if (code == 200) {
			listBranchNew = null;
			listBranchNew = rd.getData();
			if (listBranchNew != null) {
				// For example, page 1 replaces listBranch outright. Page 3 with an existing list
				// leaves listBranch as it is and sets arg1 to 3, so the handler appends
				// listBranchNew.
				if (nPageNo == 1) {
					listBranch = null;
					listBranch = listBranchNew;
				} else {
					if (listBranch != null) {
						msg.arg1 = nPageNo;
					} else {
						listBranch = listBranchNew;
					}
				}
				// Counts up only when the response carries a list, so mLastPageNo always names the
				// next page to ask for. Page 1 replaces listBranch and later pages are appended to
				// it in the 200 case.
				mLastPageNo++;
			}
			msg.what = 200;
		} else if (code == 403) {
			msg.what = 403;
		} else if (code == 97) {
			msg.what = 97;
		} else if (code == 98) {
			msg.what = 98;
		} else if (code == 99) {
			msg.what = 99;
		} else if (code == 555) {
			msg.what = 555;
		} else if (code == 115) {
			msg.what = 115;
		} else {
			msg.what = code;
		}
		handler.sendMessage(msg);
	}

	// HandleMessage
	private static class MyHandler extends Handler {
	}

	/**
	 * Both popups are dismissed and nulled, so the next tap on their anchors builds them again
	 * from scratch.
	 */
	@Override
	public void onStop() {
		if (mBranchThread != null) {
			mBranchThread.isAlive();
		}
		if (mAreaThread != null) {
			mAreaThread.isAlive();
		}
		if (mPopupWindow != null) {
			mPopupWindow.dismiss();
			mPopupWindow = null;
		}
		if (mPopupWindowSort != null) {
			mPopupWindowSort.dismiss();
			mPopupWindowSort = null;
		}
		super.onStop();
	}

	/**
	 * Reads the launch options from the hosting activity's intent, then starts the first branch
	 * query at page 1 and the area query. Both run in parallel on separate worker threads.
	 */
	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		Intent i = getActivity().getIntent();
		courseTitle = i.getStringExtra("courseTitle");
		String getcourseid = i.getStringExtra("courseId");
		// A missing course id becomes "0", so course_id is never sent as null in course mode.
		if (getcourseid == null)
			getcourseid = "0";
		courseId = getcourseid;
		isfromcourse = i.getBooleanExtra("isfromcourse", false);
		miIsYuyue = i.getBooleanExtra("is_yuyue", false);
		miDanceId = i.getStringExtra("dance_id");
		miDanceName = i.getStringExtra("dance_name");
		yzapp = YZApplication.getInstance();
		// A logged-in user supplies the id; otherwise userid is "0".
		if (yzapp.isLogin()) {
			user = yzapp.getLoggedInUser();
			userid = user.getUser_id();
		} else {
			userid = "0";
		}

		// 初始页面
		mLastPageNo = 1;
		// In booking mode the query filters by the dance id from the intent instead of the course
		// id.
		if (miIsYuyue) {
			getBranch("110100", mFilterAreaID, miDanceId, mSort, mLastPageNo);    // 预约进入时按舞种查询
		} else {
			getBranch("110100", mFilterAreaID, courseId, mSort, mLastPageNo);
		}

		// 加载区级城市
		getArea(YZApplication.getInstance().getToken(), "110100");
	}

	/**
	 * The inflated view is kept in a field and reused when the fragment's view is created again.
	 * It is detached from any earlier parent first, because a view can only have one parent.
	 * initView runs every time and binds the listeners again.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater,
			@Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		if (view == null) {
			view = inflater.inflate(R.layout.fragment_point, null);
		}
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		view.setOnTouchListener(this);
		initView(view);

		return view;
	}

	/**
	 * 加载OPPopupWindow View SortView
	 */
	private void InitBranchPopupSortView(View pView) {
		// Builds a new sort popup each time it is called. Its height is fixed at 164 px and its
		// width is the anchor's measured width plus 1.
		if (mPopupWindowSort == null) {
			LayoutInflater inflate = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopupView = inflate.inflate(R.layout.popupwindow_branch_sort, null);
			mPopupView.findViewById(R.id.tvDefaultSort).setOnClickListener(new SelfClickListener());
			mPopupView.findViewById(R.id.tvNearestSort).setOnClickListener(new SelfClickListener());
		}
		mPopupWindowSort = new PopupWindow(mPopupView, pView.getMeasuredWidth() + 1, 164);
		mPopupWindowSort.setFocusable(true);
		mPopupWindowSort.setOutsideTouchable(true);
		mPopupWindowSort.setBackgroundDrawable(new BitmapDrawable());

		// 计算左右两边
		WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
		// The x offset is half the screen width minus half the popup width, applied from the
		// anchor's left edge. For example, with a 1080 px screen and a 541 px popup, 540 - 270
		// gives 270.
		int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - mPopupWindowSort.getWidth() / 2;
		Log.i("coder", "xPos:" + xPos);
		mPopupWindowSort.showAsDropDown(pView, xPos, 0);
	}

	/**
	 * 加载OPPopupWindow View
	 */
	private void InitBranchPopupView() {
		// Only inflates the region layout and finds its list. Creating and showing the window is
		// left to InitBranchPopupData, which must be called next.
		if (mPopupWindow == null) {
			LayoutInflater inflate = (LayoutInflater) getActivity()
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			mPopupView = inflate.inflate(R.layout.popupwindow_branch, null);
			mPopupListView = (ListView) mPopupView.findViewById(R.id.lvRegion);
		}
	}

	/**
	 * 加载OPPopupWindow Data
	 */
	private void InitBranchPopupData(View pView) {
		// The four fixed entries have counts 3, 2 and 4, which add up to the 9 on the "all" entry.
		if (mListBranchRegion == null) {
			// 默认假数据
			BranchRegion br00 = new BranchRegion();
			BranchRegion br0 = new BranchRegion();

			br0.setArea("全部网点");
			br0.setAreaID("0");
			br0.setBranch_num("9");
			br00.setBranch_num("3");
			br00.setAreaID("1");
			br00.setArea("丰台");
			BranchRegion br01 = new BranchRegion();
			br01.setBranch_num("2");
			br01.setAreaID("2");
			br01.setArea("西城");
			BranchRegion br000 = new BranchRegion();
			br000.setBranch_num("4");
			br000.setAreaID("3");
			br000.setArea("朝阳");

			mListBranchRegion = new ArrayList<BranchRegion>();
			mListBranchRegion.add(br0);
			mListBranchRegion.add(br00);
			mListBranchRegion.add(br01);
			mListBranchRegion.add(br000);
		}

		mRegionAdapter = new RegionAdapter(getActivity(), mListBranchRegion);

		mPopupListView.setAdapter(mRegionAdapter);
		// Measuring with zero specs, which are UNSPECIFIED, gives the list a measured height
		// before layout. That height is then used as the height of one row.
		mPopupListView.measure(0, 0);
		mPopupListView.setSelector(R.color.gray_light);

		// The height is one row's height times the visible rows, capped at 8, plus 1 px per item
		// for dividers, counting every item. For example, with 40 px rows and 12 regions: 40 × 8 +
		// 12 = 332.
		int nHight = 0;
		int measuredHeight = mPopupListView.getMeasuredHeight();
		final int maxVisibleCount = 8;
		// 1.按可见条数计算高度，最多8条
		nHight = measuredHeight * (mRegionAdapter.getCount() <= maxVisibleCount ? mRegionAdapter.getCount() : maxVisibleCount);
		// 2.listview's divide height(listview的分割线 height)
		nHight += mRegionAdapter.getCount();

		// The popup matches the anchor's width plus 1 and is focusable and dismissed by outside
		// touches. Those touches rely on the background drawable being set.
		mPopupWindow = new PopupWindow(mPopupView, pView.getMeasuredWidth() + 1, nHight);
		mPopupWindow.setFocusable(true);
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.showAsDropDown(pView);
		mPopupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
				// position indexes mListBranchRegion directly. Position 0 is the "all" entry,
				// whose areaID "0" means no filter.
				tvAllBranch.setText(mListBranchRegion.get(position).getArea());
				mFilterAreaID = mListBranchRegion.get(position).getAreaID();

				// 0表示全部，不过滤
				mLastPageNo = 1;
				if (miIsYuyue) {
					getBranch("110100", mListBranchRegion.get(position).getAreaID(), miDanceId, mSort, mLastPageNo);
				} else {
					getBranch("110100", mListBranchRegion.get(position).getAreaID(), courseId, mSort, mLastPageNo);
				}

				if (mPopupWindow != null) {
					mPopupWindow.dismiss();
					mPopupWindow = null;
				}
			}
		});
	}

	/**
	 * Binds the action bar, the two filter tabs and the pull-to-refresh list. It must run before
	 * any query result arrives, because the handler uses plv and lvBranch.
	 */
	private void initView(View view) {
		view.findViewById(R.id.yzab_ll_right).setVisibility(View.VISIBLE);

		mLinearLayoutAllBranch = (LinearLayout) view.findViewById(R.id.llAllBranch);
		mLinearLayoutBrachSort = (LinearLayout) view.findViewById(R.id.llBranchSort);
		mLinearLayoutAllBranch.setOnClickListener(new SelfClickListener());
		mLinearLayoutBrachSort.setOnClickListener(new SelfClickListener());
		tvAllBranch = (TextView) view.findViewById(R.id.tvAllBranch);
		tvSort = (TextView) view.findViewById(R.id.tvSort);
		tvAllBranch.setOnClickListener(new SelfClickListener());
		tvSort.setOnClickListener(new SelfClickListener());

		mtvActionBarMap = (TextView) view.findViewById(R.id.yzab_rl_right_text);
		mtvActionBarMap.setVisibility(View.VISIBLE);
		mtvActionBarMap.setText("地图");
		// The map screen receives only the course and dance extras, not the loaded list. It is
		// opened only after at least one successful page.
		mtvActionBarMap.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (listBranch == null) {
					ToastUtils.show("数据加载中请稍后...");
				} else {
					Intent i = new Intent(getActivity(), BranchMapActivity.class);
					i.putExtra("course_id", courseId);
					i.putExtra("is_yuyue", miIsYuyue);
					i.putExtra("dance_id", miDanceId);
					i.putExtra("dance_name", miDanceName);
					startActivity(i);
				}
			}
		});

		// The course flag from the intent decides whether back simply finishes or returns to
		// MainActivity with a slide-from-left animation.
		view.findViewById(R.id.yzab_iv_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isfromcourse) { // 从舞种详细点击来，直接返回
					getActivity().finish();
				} else {            // 从底部单击舞种来
					getActivity().startActivity(new Intent(getActivity(), MainActivity.class));
					getActivity().finish();
					getActivity().overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
				}
			}
		});
		TextView mtTitle = (TextView) view.findViewById(R.id.yzab_tv_title);
		mtTitle.setText("星禾网点");

		plv = (PullToRefreshListView) view.findViewById(R.id.fp_listview);
		plv.scrollTo(0, 0);
		plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		plv.getLoadingLayoutProxy(false, true).setPullLabel(getString(R.string.loading_now));
		plv.getLoadingLayoutProxy(false, true).setRefreshingLabel(getString(R.string.loading));
		plv.getLoadingLayoutProxy(false, true).setReleaseLabel(getString(R.string.release_to_load));
		plv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A header pull resets the page and reloads page 1. A footer pull requests
				// mLastPageNo, which is the page after the last one loaded. Both also reload the
				// area list.
				if (plv.isHeaderShown()) {
					refreshView.getLoadingLayoutProxy().setLastUpdatedLabel(getRefreshTime());
					mLastPageNo = 1;
					if (miIsYuyue) {
						getBranch("110100", mFilterAreaID, miDanceId, mSort, mLastPageNo);
					} else {
						getBranch("110100", mFilterAreaID, courseId, mSort, mLastPageNo);
					}
					getArea(YZApplication.getInstance().getToken(), "110100");
				} else if (plv.isFooterShown()) {
					if (miIsYuyue) {
						getBranch("110100", mFilterAreaID, miDanceId, mSort, mLastPageNo);
					} else {
						getBranch("110100", mFilterAreaID, courseId, mSort, mLastPageNo);
					}
					getArea(YZApplication.getInstance().getToken(), "110100");
				}
			}
		});
		lvBranch = plv.getRefreshableView();
		lvBranch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The item is read through parent.getItemAtPosition rather than
				// listBranch.get(position), because positions in the ListView count its header
				// views.
				Branch b = (Branch) parent.getItemAtPosition(position);
				if (miIsYuyue) {// 预约话
					Intent i = new Intent(getActivity(), YuyueListActivity.class);
					i.putExtra("branch_info", b);
					i.putExtra("courseid", miDanceId);
					i.putExtra("dance_name", miDanceName);
					// A branch opens only when hav_course is "1", or when hav_course is null. Any
					// other value shows a toast and stays on the list.
					if (b.getHav_course() != null) {
						if (b.getHav_course().equals("1")) {
							startActivity(i);
						} else {
							ToastUtils.show("当前网点没有可预约的课程！");
						}
					} else {// 兼容之前
						startActivity(i);
					}
				} else {// 不是预约的话
					Intent i = new Intent(getActivity(), ClassesListActivity.class);
					i.putExtra("branch_info", b);
					i.putExtra("course_id", courseId);
					if (b.getHav_course() != null) {
						if (b.getHav_course().equals("1")) {
							startActivity(i);
						} else {
							ToastUtils.show("当前网点没有此课程！");
						}
					} else {// 兼容之前没有舞种的版本
						startActivity(i);
					}
				}
			}
		});
	}

	/**
	 * 后台线程加载网点列表
	 */
	private void getBranch(String sCityID, String sAreaID, String courseId, String sSort, int nPageNo) {
		// A TreeMap iterates its keys in sorted order, so getParams and getSign see the same fixed
		// key order for the same values.
		Map<String, String> map = new TreeMap<String, String>();
		// A token of "0" stands for no session and is left out of the request.
		if (!YZApplication.getInstance().getToken().equals("0")) {
			map.put("token", YZApplication.getInstance().getToken());
		}

		// 是否是预约或下单
		map.put("type", miIsYuyue ? "1" : "0");

		map.put("cityID", sCityID);
		map.put("areaID", sAreaID);
		map.put("course_id", courseId);

		BDLocation bl = YZApplication.getCurrentBDLocation();
		// 经纬度
		if (bl != null) {
			// The float cast keeps about seven significant digits. For example, a longitude like
			// 116.2860012 is sent as roughly 116.286, while the fallback fields are sent as full
			// doubles.
			map.put("latitude", String.valueOf((float) bl.getLatitude()));
			map.put("longitude", String.valueOf((float) bl.getLongitude()));
		} else {
			map.put("latitude", String.valueOf(latitude));
			map.put("longitude", String.valueOf(longitude));
		}
		// 0综合 1距离
		map.put("sort", sSort);
		map.put("search_word", "0");
		// 分页数
		map.put("page_num", String.valueOf(nPageNo));
		String params = Util.getParams(map);
		String sign = Util.getSign(map);
		// The progress dialog is shown before the thread starts. Every handler case dismisses it.
		showProgressDialog();

		if (mBranchThread != null && mBranchThread.isAlive()) {
			mBranchThread = null;
		}

		// Each call starts a new thread that carries its own page number, so its result is
		// interpreted against the page it asked for.
		mBranchThread = new Thread(new MyBranchThreadRun(params, sign, nPageNo));
		mBranchThread.start();
	}

	/**
	 * 后台线程加载区域列表
	 */
	private void getArea(String sToken, String sCID) {
		// Unlike getBranch, the token is always sent here, even when it is "0".
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", sToken);
		map.put("cityID", sCID);
		String params = Util.getParams(map);
		String sign = Util.getSign(map);
		showProgressDialog();

		if (mAreaThread != null && mAreaThread.isAlive()) {
			mAreaThread = null;
		}

		mAreaThread = new Thread(new MyAreaThreadRun(params, sign));
		mAreaThread.start();
	}

	private Thread mBranchThread = null;

	/**
	 * Captures the parameters and page number at request time, so a later change to mLastPageNo
	 * does not affect a request already in flight.
	 */
	private class MyBranchThreadRun implements Runnable {
		private String params;
		private String sign;
		private int nPageNo;

		public MyBranchThreadRun(String params, String sign, int nPageNo) {
			this.params = params;
			this.sign = sign;
			this.nPageNo = nPageNo;
		}

		@Override
		public void run() {
			// A Looper is prepared for the worker thread and quit straight after the request.
			// loop() is never entered, so the thread ends as soon as the resolve method returns.
			Looper.prepare();
			resolveBranchData(params, sign, nPageNo);
			Looper.myLooper().quit();
		}
	}

	private Thread mAreaThread = null;

	private class MyAreaThreadRun implements Runnable {
		private String params;
		private String sign;

		public MyAreaThreadRun(String params, String sign) {
			this.params = params;
			this.sign = sign;
		}

		@Override
		public void run() {
			Looper.prepare();
			resolveAreaData(params, sign);
			Looper.myLooper().quit();
		}
	}
	/**
	 * Refreshes the fallback latitude and longitude used by getBranch. With GPS enabled it reads
	 * only the last known GPS fix. Otherwise it registers a network listener (1000 ms, 0 m) that
	 * keeps updating the fields, and also reads the last known network fix. A null fix leaves the
	 * fields unchanged.
	 */
	public void InitLocation() {
		LocationManager locationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
		if (locationManager.isProviderEnabled(android.location.LocationManager.GPS_PROVIDER)) {
			Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		} else {
			// 请求位置更新
			LocationListener locationListener = new LocationListener() {
				public void onStatusChanged(String provider, int status, Bundle extras) {
				}

				public void onProviderEnabled(String provider) {
				}

				public void onProviderDisabled(String provider) {
				}

				// 位置改变
				public void onLocationChanged(Location location) {
					if (location != null) {
						Log.e("Map", "Location changed : Lat: "
								+ location.getLatitude() + " Lng: "
								+ location.getLongitude());
						latitude = location.getLatitude();
						longitude = location.getLongitude();
					}
				}

			};
			// 绑定监听, 有4个参数
			// 参数1，设备：有GPS_PROVIDER和NETWORK_PROVIDER两种
			// 参数2，位置信息更新周期，单位毫秒
			// 参数3，位置变化最小距离
			// 参数4，监听
			locationManager.requestLocationUpdates(
					LocationManager.NETWORK_PROVIDER, 1000, 0,
					locationListener);
			Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
			if (location != null) {
				latitude = location.getLatitude();
				longitude = location.getLongitude();
			}
		}
	}

	/**
	 * Keeps the list reference it is given. That is why the handler's listBranch.addAll followed
	 * by notifyDataSetChanged shows appended pages without a new adapter.
	 */
	private class BranchAdapter extends BaseAdapter {
		private LayoutInflater mInflater;
		private List<Branch> list;
		private Context mContext;

		public BranchAdapter(Context context, List<Branch> list) {
			this.mInflater = LayoutInflater.from(context);
			this.list = list;
			this.mContext = context;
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

		/**
		 * Recycles row views through a ViewHolder stored in the tag. Dimmed or normal colours are
		 * applied only when hav_course is not null; with "1" the row is shown normally, and with
		 * any other value it is greyed and the logo alpha is 80.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;

			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.item_list_branch, null);
				holder.tvName = (TextView) convertView.findViewById(R.id.ilsr_tv_name);
				holder.tvLocal = (TextView) convertView.findViewById(R.id.ilsr_tv_local);
				holder.tvDistance = (TextView) convertView.findViewById(R.id.ilsr_tv_distance);
				holder.imgLogo = (ImageView) convertView.findViewById(R.id.ilsr_iv_logo);
				holder.tvIsUse = (TextView) convertView.findViewById(R.id.ilsr_tv_changqu);
				holder.layoutmain = (LinearLayout) convertView.findViewById(R.id.ilsr_layout_main);

				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Branch branch = (Branch) getItem(position);
			if (branch.getHav_course() != null) {//兼容旧版本
				if (branch.getHav_course().equals("1")) {//有此课程
					holder.tvName.setTextColor(getResources().getColor(R.color.font_black));
					holder.tvLocal.setTextColor(getResources().getColor(R.color.font_gray_light));
					holder.tvDistance.setTextColor(getResources().getColor(R.color.font_gray_light));
					holder.tvIsUse.setTextColor(getResources().getColor(R.color.pink));
					holder.imgLogo.setAlpha(255);
				} else {//没有此课程
					holder.tvName.setTextColor(getResources().getColor(R.color.gray_dark));
					holder.tvLocal.setTextColor(getResources().getColor(R.color.gray_dark));
					holder.tvDistance.setTextColor(getResources().getColor(R.color.gray_dark));
					holder.tvIsUse.setTextColor(getResources().getColor(R.color.gray_dark));
					holder.imgLogo.setAlpha(80); // 透明度
				}
			}

			holder.tvName.setText(branch.getName());
			holder.tvLocal.setText(branch.getLocale());

			// The distance string is read as metres. A null or empty string gives 0, which is
			// shown as 0.0 米. A non-numeric value makes Float.valueOf throw.
			float nDis = 0;                    // 网点距离默认

			if (branch.getDistance() != null && branch.getDistance() != "") {   // 有距离值
				String sDis;
				sDis = TextUtils.isEmpty(branch.getDistance()) ? "0" : branch.getDistance();

				nDis = Float.valueOf(sDis);
			}

			String sDis;
			// Above 1000 the value is divided by 1000 and rounded half-up to one decimal as
			// kilometres. For example, 1234 gives 1.2 公里, while 856.36 gives 856.4 米.
			if (nDis > 1000) {
				Float f1 = new Float(nDis / 1000);          // Float(km)
				// The BigDecimal is built from the float's exact binary value. Half-up rounding
				// therefore applies to that value, not to the decimal text.
				BigDecimal bd = new BigDecimal(f1.floatValue());
				float f2 = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();     // 1位小数
				sDis = String.valueOf(String.valueOf(f2)) + " 公里";
			} else {
				BigDecimal bd = new BigDecimal(nDis);
				Float f = bd.setScale(1, BigDecimal.ROUND_HALF_UP).floatValue();

				sDis = String.valueOf(String.valueOf(f)) + " 米";
			}

			holder.tvDistance.setText(sDis);

			// The tvIsUse label is shown only when isuse is exactly "1".
			if (branch.getIsuse().equals("1"))
				holder.tvIsUse.setVisibility(View.VISIBLE);
			else
				holder.tvIsUse.setVisibility(View.GONE);

			// A new image is requested only for a non-empty logo URL.
			if (branch.getLogo() != null && !branch.getLogo().equals("")) {
				ImgLoadUtil.setImageUrl(branch.getLogo(), holder.imgLogo);
			}
			return convertView;
		}

		private class ViewHolder {
			private TextView tvName;
			private TextView tvLocal;
			private TextView tvDistance;
			private ImageView imgLogo;
			private TextView tvIsUse;
			private LinearLayout layoutmain;
		}
	}

	/**
	 * Returning false leaves the touch unconsumed, so the view's normal handling still runs.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		return false;
	}

	/**
	 * One listener serves six views. The area and sort tabs toggle their popups. The two sort
	 * options store mSort ("0" or "1"), close the sort popup and reload page 1 without reloading
	 * areas.
	 */
	private class SelfClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			// A tab tap on a missing popup builds and shows it. On a showing popup it dismisses it
			// and nulls the field. On a hidden but existing popup it shows it again.
			switch (v.getId()) {
				case R.id.llAllBranch:
				case R.id.tvAllBranch:
					if (mPopupWindow == null) {
						InitBranchPopupView();
						InitBranchPopupData(mLinearLayoutAllBranch);
					} else {
						if (mPopupWindow.isShowing()) {
							mPopupWindow.dismiss();
							mPopupWindow = null;
						} else {
							mPopupWindow.showAsDropDown(mLinearLayoutAllBranch);
						}
					}
					break;
				case R.id.llBranchSort:
				case R.id.tvSort:
					if (mPopupWindowSort == null) {
						InitBranchPopupSortView(mLinearLayoutBrachSort);
					} else {
						if (mPopupWindowSort.isShowing()) {
							mPopupWindowSort.dismiss();
							mPopupWindowSort = null;
						} else {
							// 计算左右两边
							WindowManager windowManager = (WindowManager) getActivity().getSystemService(Context.WINDOW_SERVICE);
							int xPos = windowManager.getDefaultDisplay().getWidth() / 2 - mPopupWindowSort.getWidth() / 2;
							Log.i("coder", "xPos:" + xPos);
							mPopupWindowSort.showAsDropDown(mLinearLayoutBrachSort, xPos, 0);
						}
					}
					break;
				// The tab label takes the tapped option's text, so it always names the sort in
				// force.
				case R.id.tvDefaultSort:
					tvSort.setText(((TextView) v).getText());
					mSort = "0";
					if (mPopupWindowSort.isShowing()) {
						mPopupWindowSort.dismiss();
						mPopupWindowSort = null;
					}
					mLastPageNo = 1;
					if (miIsYuyue) {
						getBranch("110100", mFilterAreaID, miDanceId, mSort, mLastPageNo);
					} else {
						getBranch("110100", mFilterAreaID, courseId, mSort, mLastPageNo);
					}
					break;
				case R.id.tvNearestSort:
					tvSort.setText(((TextView) v).getText());
					mSort = "1";
					if (mPopupWindowSort.isShowing()) {
						mPopupWindowSort.dismiss();
						mPopupWindowSort = null;
					}
					mLastPageNo = 1;
					if (miIsYuyue) {
						getBranch("110100", mFilterAreaID, miDanceId, mSort, mLastPageNo);
					} else {
						getBranch("110100", mFilterAreaID, courseId, mSort, mLastPageNo);
					}
					break;
			}
		}
	}

	/**
	 * The first start is already loaded by onActivityCreated, so reloading is done only after an
	 * onPause has set the flag. It then reloads page 1 with the current area and sort, and the
	 * areas.
	 */
	@Override
	public void onResume() {
		if (mBReFlush) {
			mBReFlush = false;
			mLastPageNo = 1;
			if (miIsYuyue) {
				getBranch("110100", mFilterAreaID, miDanceId, mSort, mLastPageNo);
			} else {
				getBranch("110100", mFilterAreaID, courseId, mSort, mLastPageNo);
			}
			getArea(YZApplication.getInstance().getToken(), "110100");
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		// Marks that the fragment left the foreground, so the next onResume refreshes both lists.
		mBReFlush = true;
		super.onPause();
	}
}
