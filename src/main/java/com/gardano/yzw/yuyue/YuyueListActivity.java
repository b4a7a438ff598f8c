/*
 * Shows one branch's bookable trial-lesson time slots, grouped by dance type. onCreate reads the
 * branch and a preset dance from the Intent, fills the branch header and requests the branch's
 * dance list. A successful dance response builds the horizontal dance selector and requests page 1
 * of slots for the chosen dance. Each slot page is appended to mListYuyue, and the list adapter is
 * rebuilt over it. Pull-down resets the list and page and re-requests dances; pull-up asks for the
 * next page. Tapping a slot checks login, date and class size before opening YuYueCourseActivity
 * with the slot, dance name and branch.
 */
package com.gardano.yzw.yuyue;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.branch.BranchDetailActivity;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.CommonAdapter;
import com.gardano.yzw.dances.util.CommonViewHolder;
import com.gardano.yzw.dances.util.GsonUtils;
import com.telratix.lib.widget.HorizontalListView;
import com.gardano.yzw.dances.util.HorizontalListViewAdapters;
import com.gardano.yzw.dances.util.LogUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.model.YuYueNew;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.ImgLoadUtil;
import com.gardano.yzw.util.Util;

import java.util.ArrayList;
import java.util.List;

import com.telratix.lib.widget.InnerListView;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 预约试听列表界面
 * 
 */
public class YuyueListActivity extends YZBaseTitleActivity {

	private LinearLayout mLayoutBranch;// 网点信息区域，点击跳转网点详情
	private PullToRefreshScrollView mpsvMain;
	private Branch miBranch;// 上一个界面获取的网点对象
	private TextView mtvBranchName;// 网点名称
	private TextView mtvBranchLocal;// 网点所在地址
	private ImageView mivBranchLogo;// 网点logo
	private HorizontalListView mhlvDances;// 横向舞种
	private InnerListView mlvYuyue;// 预约时段列表
	private TextView mTvNoYuyue;// 没有预约的文字显示
	/**
	 * Overwritten in getIntentData by the "dance_id" extra; the value "0" means no preset dance
	 * and makes initDancesData pass 1 to the adapter as its selection argument.
	 */
	private String miDanceId = "0";// 上一个界面获取的默认舞种id
	/**
	 * Tracks the dance currently shown; pull-up paging and logo lookup read it, and a dance tap
	 * replaces it.
	 */
	private String mDanceId ="0";// 动态舞种id（进入界面后通过点击获取）
	/**
	 * Stays -1 until the user taps a dance; after that, a reload reselects this position and
	 * requests slots for mDanceId instead of the Intent's dance.
	 */
	private int mHorizontalPos = -1;// 记录选中的舞种位置
	private List<YuYueNew> mListYuyue = new ArrayList<YuYueNew>();// 预约试听的数据集合
	private List<Dance> mListDance=null;
	private String miDanceName;//上一个界面获取的舞种名称
	private String mDanceName;//动态的舞种名称
	/**
	 * Advanced only when a page comes back non-empty; reset to 1 on pull-down and on a dance tap,
	 * so page 1 always follows a fresh selection.
	 */
	private int mPageNum = 1;// 当前请求的页码
	private HorizontalListViewAdapters maDances;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_yuyuelist);
		// Must run before initBranchData and sendDancesList, which both read miBranch and the
		// dance ids it sets.
		getIntentData();
		initActionBar();
		initBranchData();
		sendDancesList();
	}

	// 初始化页面控件
	@Override
	protected void initView() {
		super.initView();
		mLayoutBranch = (LinearLayout) findViewById(R.id.ayl_layout_branch);
		mpsvMain = (PullToRefreshScrollView) findViewById(R.id.ayl_layout_psv);
		mtvBranchName = (TextView) findViewById(R.id.acl_icp_tv_branchname);
		mtvBranchLocal = (TextView) findViewById(R.id.acl_icp_tv_branchlocal);
		mivBranchLogo = (ImageView) findViewById(R.id.acl_icp_iv_branchlogo);
		mhlvDances = (HorizontalListView) findViewById(R.id.ayl_hsv_courses);
		mlvYuyue = (InnerListView) findViewById(R.id.ayl_lv_yuyue);
		mTvNoYuyue = (TextView) findViewById(R.id.ayl_tv_nolist);
		findViewById(R.id.ayl_tv_shenqing).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ToastUtils.show("暂时未开放");
					}
				});
		initPullRefresh();
		mLayoutBranch.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent i = new Intent(YuyueListActivity.this, BranchDetailActivity.class);
				i.putExtra("branch_detail", miBranch);
				startActivity(i);
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels in-flight requests for both endpoints this screen calls, keyed by their Config
		// URL constants.
		YZApplication.getInstance().cancelPendingRequests(Config.getInstance().H_GET_DANCE_BY_BRANCH);
		YZApplication.getInstance().cancelPendingRequests(Config.getInstance().H_GET_SPEAKLIST_BY_DANCE);
	}

	/**
	 * 注册滑动监听事件
	 * 
	 */
	private void initPullRefresh() {
		mpsvMain.scrollTo(0, 0);
		// Only pull-down is allowed at first; resolveYuyueListData switches to BOTH after a
		// non-empty page, so pull-up paging appears only once there is data.
		mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		mpsvMain.getLoadingLayoutProxy(false, true).setPullLabel(
				getString(R.string.loading_now));
		mpsvMain.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		mpsvMain.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));
		mpsvMain.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ScrollView>() {
			public void onPullDownToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				refreshView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								Util.getCurrentTime(YuyueListActivity.this));
				// Pull-down starts over: empties the shared list and rebinds an empty adapter,
				// then resets the page and reloads dances, whose response requests page 1 again.
				if (mListYuyue != null) {
					mListYuyue.clear();
					initYuyueData(mListYuyue);
				}
				mPageNum = 1;
				sendDancesList();
			}

			public void onPullUpToRefresh(
					PullToRefreshBase<ScrollView> refreshView) {
				refreshView
						.getLoadingLayoutProxy()
						.setLastUpdatedLabel(
								Util.getCurrentTime(YuyueListActivity.this));
				LogUtils.SystemOut("danceid:"+mDanceId);
				// Pull-up fetches page mPageNum for the dance currently selected, not the Intent's
				// dance.
				sendYuyueListData(mDanceId);
			}
		});
	}

	/**
	 * 初始化标题栏
	 * 
	 */
	private void initActionBar() {
		setTitle("预约试听");
	}

	/**
	 * 获取上个界面传过来的数据
	 * 
	 */
	private void getIntentData() {
		Intent intent = getIntent();
		miBranch = (Branch) intent.getSerializableExtra("branch_info");// 上个界面传过来的网点对象
		miDanceId = intent.getStringExtra("dance_id");// 上个界面传过来的舞种id
		mDanceId=miDanceId;
		miDanceName=intent.getStringExtra("dance_name");
		mDanceName=miDanceName;
	}

	// 初始化网点信息
	private void initBranchData() {
		if (miBranch != null) {
			mtvBranchLocal.setText(miBranch.getLocale());// 地址
			mtvBranchName.setText(miBranch.getName());// 网点名称
			ImgLoadUtil.setImageUrl(miBranch.getLogo(), mivBranchLogo);// 图片
		}
	}

	/**
	 * 获取舞种列表
	 * 
	 */
	private void sendDancesList() {
		// map and params are shared, inherited collections, so both are cleared before every
		// request to keep keys from a previous request out; the sign is built from the same map as
		// the param.
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		// Sends "0" as the branch id when no branch arrived in the Intent.
		map.put("branch_id", (miBranch != null) ? miBranch.getBranch_id() : "0");
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().H_GET_DANCE_BY_BRANCH, params,
				mpsvMain, null, new BaseAuth4ListResponseListener<Dance>(
						YuyueListActivity.this) {

					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						mpsvMain.onRefreshComplete();
						mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						// With no dances the selector is hidden and no slot request is made, so
						// the slot list keeps whatever it showed.
						mhlvDances.setVisibility(View.GONE);
						ToastUtils.show("此网点内没有可预约的时段，请选择其他网点");
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						mhlvDances.setVisibility(View.VISIBLE);
						mpsvMain.onRefreshComplete();
						mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						LogUtils.SystemOut("response: " + response);
						resloveDancesData(response);

					}
				});
	}

	/**
	 * 解析舞种列表
	 * 
	 * @param response
	 */
	private void resloveDancesData(String response) {
		if (response != null) {
			ReturnData<List<Dance>> rd = new ReturnData<List<Dance>>();
			List<Dance> list = new ArrayList<Dance>();
			try {
				JSONObject obj = new JSONObject(response);
				rd.setCode(obj.getString("code"));
				rd.setMsg(obj.getString("msg"));
				// Only code "200" is parsed; any other code shows the server's msg text instead.
				if (rd.getCode().equals("200")) {
					// 解析数据
					String data = obj.getString("data");
					if (data != null) {
						JSONArray array = new JSONArray(data);
						for (int i = 0; i < array.length(); i++) {
							JSONObject jo = array.getJSONObject(i);
							list.add(GsonUtils.fromJson(jo.toString(),Dance.class));
						}
						rd.setData(list);
					} else {
						ToastUtils.show("此网点内没有可预约的时段，请选择其他网点");
					}
					if (rd.getData() != null) {
						if (rd.getData().size() > 0) {
							// Type 0 is the only value initDancesData acts on; that call also
							// triggers the first slot request.
							initDancesData(list,0);
						} else {
							ToastUtils.show("此网点没有课程，请选择其他网点");
						}
					}
				} else {
					ToastUtils.show(rd.getMsg());
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}

		} else {
			ToastUtils.show("网络出错");
		}

	}

	/**
	 * 获取预约列表
	 * 
	 * @param danceId
	 */
	private void sendYuyueListData(String danceId) {
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("dance_id", danceId);
		map.put("branch_id", (miBranch != null) ? miBranch.getBranch_id() : "0");
		// page_num tells the server which page to return; mPageNum is advanced only after a
		// non-empty response.
		map.put("page_num", String.valueOf(mPageNum));
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();
		sendPost4ListAuthRequest(Config.getInstance().H_GET_SPEAKLIST_BY_DANCE, params,
				mpsvMain, null, new BaseAuth4ListResponseListener<YuYueNew>(
						YuyueListActivity.this) {

					@Override
					protected void processEmptyData(String response) {
						dismissDialog();
						mpsvMain.onRefreshComplete();
						mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						ToastUtils.show("网络出错");
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						mpsvMain.onRefreshComplete();
						mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						resolveYuyueListData(response);
					}
				});
	}

	/**
	 * 解析预约列表
	 */
	private void resolveYuyueListData(String response) {
		ReturnData<List<YuYueNew>> rd = new ReturnData<List<YuYueNew>>();
		try {
			JSONObject obj = new JSONObject(response);
			rd.setCode(obj.getString("code"));
			rd.setMsg(obj.getString("msg"));
			String code=rd.getCode();
			// On "200" the page is appended; on "115" a login dialog is shown; any other code
			// shows the server's msg.
			if (rd.getCode().equals("200")) {
				String data = obj.getString("data");
				if (data != null) {
					JSONArray array = new JSONArray(data);
					List<YuYueNew> list = new ArrayList<YuYueNew>();
					for (int i = 0; i < array.length(); i++) {
						JSONObject jo = array.getJSONObject(i);
						list.add(GsonUtils.fromJson(jo.toString(),YuYueNew.class));
					}
					rd.setData(list);
				} else {
					ToastUtils.show("此网点内没有可预约的时段，请选择其他网点");
				}
				if (rd.getData() != null) {
					if (rd.getData().size() > 0) {
						// Pages accumulate: page 1 with 10 slots gives 10 rows and mPageNum 2; a
						// pull-up returning 5 gives 15 rows and mPageNum 3; an empty pull-up then
						// toasts "no more" and returns to pull-down only.
						mListYuyue.addAll(rd.getData());
						initYuyueData(mListYuyue);
						mPageNum++;
						mTvNoYuyue.setVisibility(View.GONE);
						mpsvMain.onRefreshComplete();
						mpsvMain.setMode(PullToRefreshBase.Mode.BOTH);
					} else {
						// An empty page with nothing already loaded means this dance has no slots,
						// so the empty-state text is shown.
						if (mListYuyue.isEmpty()) {
							mTvNoYuyue.setVisibility(View.VISIBLE);
							ToastUtils.show("此舞种下没有可预约的时段，请选择其他舞种");
						} else {
							mTvNoYuyue.setVisibility(View.GONE);
							ToastUtils.show("没有更多数据！");
						}
						mpsvMain.onRefreshComplete();
						mpsvMain.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
					}
				}
			} else {
				if(TextUtils.equals(code,"115")){
					Util.showLoginDialog(this);
				}else{
					ToastUtils.show(rd.getMsg());
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
			ToastUtils.show("网络出错");
		}
	}

	/**
	 * 初始化舞种数据
	 * 
	 * @param response
	 */
	private void initDancesData(final List<Dance> response, int type) {
		if(type==0){
			final int selectcourseid;
			// A non-"0" id is parsed as an int, so a non-numeric dance id here throws
			// NumberFormatException.
			if(TextUtils.equals("0",miDanceId)){
				selectcourseid=1;
			}else{
				selectcourseid=Integer.parseInt(miDanceId);
			}

			// With a single dance the adapter always gets 1 as its selection argument, whatever id
			// was preset.
			if(response.size()==1){
				maDances = new HorizontalListViewAdapters<Dance>(this, response, 1, 0);
				mhlvDances.setAdapter(maDances);
			}else if(response.size()>1){
				maDances = new HorizontalListViewAdapters<Dance>(this, response,
						selectcourseid, 0);
				mhlvDances.setAdapter(maDances);
				// Reapplies the user's earlier tap, because every dance response builds a new
				// adapter.
				if (mHorizontalPos > -1) {
					maDances.setSelectIndex(mHorizontalPos);
				}
			}
			// Kept for getDanceLogo, which looks up the tapped dance's logo when a slot is booked.
			mListDance =response ;
			mhlvDances.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, View view,
										int position, long id) {
					Dance d = (Dance) parent.getItemAtPosition(position);
					// A tap records the position, name and id, empties the slot list, resets
					// paging to 1 and requests that dance's first page.
					maDances.setSelectIndex(position);
					mHorizontalPos = position;
					mDanceName=d.getName();
					mDanceId=d.getDance_id();

					maDances.notifyDataSetChanged();
					if (mListYuyue != null) {
						mListYuyue.clear();
						initYuyueData(mListYuyue);
					}

					mPageNum = 1;
					sendYuyueListData(d.getDance_id());
				}
			});

			// The first load uses the dance from the Intent; after any tap, reloads keep the
			// user's choice.
			if (mHorizontalPos > -1) {
				sendYuyueListData(mDanceId);
			} else {
				sendYuyueListData(miDanceId);
			}
		}
	}

	/**
	 * 初始化预约试听数据
	 * 
	 * @param listYuyue
	 */
	private void initYuyueData(final List<YuYueNew> listYuyue) {
		// A new adapter is built on every call over the same list object, so clearing or appending
		// to mListYuyue and then calling this redraws the whole list.
		CommonAdapter<YuYueNew> yuyueAdapter = new CommonAdapter<YuYueNew>(
				this, listYuyue, R.layout.item_yuyue) {

			@Override
			public void convert(CommonViewHolder holder,
					final YuYueNew y, int position, View convertView,
					ViewGroup parent) {
				// Time row joins start date, weekday and lesson time with single spaces; the count
				// row shows booked over maximum, e.g. "3/20".
				holder.setText(
						R.id.ayli_tv_time,
						new StringBuilder().append(y.getStart_lesson())
								.append(" ").append(y.getWeek()).append(" ")
								.append(y.getWhen_lesson()).toString())
						.setText(
								R.id.ayli_tv_puplis,
								"预约人数："+ y.getPupils_num() + "/"
										+ y.getPupils_max()
										+ "人")
						.setText(R.id.ayli_tv_room,
								"上课地点："+y.getClassroom_name());
				holder.getView(R.id.ayli_tv_submit).setOnClickListener(
						new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								if (YZApplication.getInstance().isLogin()) {
									// 判断预约日期是否在当前日期之后
									String currentTime=Util.formatDatenotime(System.currentTimeMillis());
									int date= Util.compareDate(currentTime,y.getStart_lesson());
									if(date>=0){
										ToastUtils.show("当前课程已过期，请预约其他课程！");
										return;
									}
									// 判断当前班级是否已满
									if (Integer.valueOf(y.getPupils_max()) <= Integer
											.valueOf(y.getPupils_num())) {
										ToastUtils.show("此班级学员已满，请选择其他班级！");
									} else {
										// The slot takes the logo of the currently selected dance
										// before being passed on.
										y.setLogo(getDanceLogo(mDanceId));
										Bundle paramBundle = new Bundle();
										paramBundle.putSerializable("yuyue_info", y);
										paramBundle.putString("dancename", mDanceName);
										paramBundle.putSerializable("branch_info", miBranch);
										openActivity(YuYueCourseActivity.class,
												paramBundle);
									}
								} else {
									showUnLoginDialog();
								}
							}
						});

			}
		};
		mlvYuyue.setAdapter(yuyueAdapter);

	}

	/**
	 * 由舞种ID来获取图标
	 * 
	 * @param sDancdID
	 * @return
	 */
	public String getDanceLogo(String sDancdID) {
		// Linear search over the loaded dances by id; returns "" when dances are not loaded yet or
		// no id matches.
		if(mListDance!=null){
			for (int i = 0; i < mListDance.size(); i++) {
				if (mListDance.get(i).getDance_id().equals(sDancdID))
					return mListDance.get(i).getLogo();
			}
		}
		return "";
	}
}
