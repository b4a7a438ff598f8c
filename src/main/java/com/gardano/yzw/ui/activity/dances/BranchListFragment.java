/*
 * Lists the branches of one region that offer a chosen course, fetched from the branch-list
 * endpoint with signed parameters. A tapped branch goes to booking, login, card ordering or class
 * listing. The constructor values are written in onSaveInstanceState and read back in onCreate, so
 * a re-created fragment sends the same query. onStart, the sort buttons, pull-to-refresh and the
 * retry actions all call loadBranches. Its loadType decides whether a failure shows a full-screen
 * error or only ends the list's indicators with a toast.
 */
package com.gardano.yzw.ui.activity.dances;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.baidu.location.BDLocation;
import com.gardano.app.YZApplication;
import com.gardano.app.R;
import com.gardano.yzw.base.BaseLoadingFragment;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.BranchRegion;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.listener.ItemClickListener;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.ui.activity.dancesnew.SubmitCardOrderActivity;
import com.gardano.yzw.ui.activity.usercenter.LoginActivity;
import com.gardano.yzw.ui.adapter.BranchListAdapter;
import com.gardano.yzw.ui.yuyue.YuYueCourseActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.widget.ProgressLayout;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class BranchListFragment extends BaseLoadingFragment{
	/**
	 * LOAD_INIT shows the full-screen progress layout and reports failures there. LOAD_REFRESH and
	 * LOAD_MORE keep the list on screen and report failures by toast.
	 */
	private static final int LOAD_INIT = 0;
	private static final int LOAD_REFRESH = 1;
	private static final int LOAD_MORE = 2;

	private ProgressLayout progressLayout;
	private RadioGroup sortGroup;
	private RadioButton defaultSortButton,nearestSortButton;
	private XRecyclerView branchList;
	private BranchListAdapter adapter;
	private BranchRegion region;
	private boolean fromYuyue;
	/**
	 * Defaults apply only when the no-argument constructor runs and no saved state exists.
	 */
	private String courseId = "0";
	private String courseType = "0";
	private String cityId = "";
	private Dance dance;
	
	/**
	 * Sent as the sort header: "0" for default order, "1" for nearest first.
	 */
	private String sortOrder = "0";
	/**
	 * Page to request next. It is incremented after every successful list response, empty or not,
	 * and set back to 1 before fresh loads.
	 */
	private int pageNum = 1;
	private boolean canLoad = true;
	/**
	 * Set when a response comes back empty. After that, onLoadMore sends no request.
	 */
	private boolean noMoreData = false;
	
	// used when no location is available
	private double defaultLatitude = 39.8394;
	private double defaultLongitude = 116.286;
	/**
	 * Passed unchanged to every base-class call that switches between the progress, error, empty
	 * and content layouts.
	 */
	private List<Integer> stateViews  = new ArrayList<Integer>();
	/**
	 * Needed when the system re-creates the fragment. In that case the fields come from saved
	 * state in onCreate.
	 */
	public BranchListFragment() {
	}
	
	/**
	 * BranchRegionMenu calls this once per region. These values are what onSaveInstanceState
	 * writes out.
	 */
	public BranchListFragment(BranchRegion region,boolean fromYuyue,String cityId,String courseId,Dance dance,String courseType) {
		this.region = region;
		this.fromYuyue = fromYuyue;
		this.courseId = courseId;
		this.courseType = courseType;
		this.cityId = cityId;
		this.dance = dance;
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// region and dance are written only when non-null, so restoring them gives null again when
		// absent.
		if (region != null) {
			outState.putSerializable("branchRegion", region);
		}
		if (dance != null) {
			outState.putSerializable("dance", dance);
		}
		outState.putString("courseId", courseId);
		outState.putString("courseType", courseType);
		outState.putString("cityId", cityId);
		outState.putBoolean("fromYuyue", fromYuyue);
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Only a re-created fragment has saved state; a fresh one keeps its constructor values.
		if (savedInstanceState != null) {
			region = (BranchRegion) savedInstanceState.getSerializable("branchRegion");
			fromYuyue = savedInstanceState.getBoolean("fromYuyue");
			courseId = savedInstanceState.getString("courseId");
			courseType = savedInstanceState.getString("courseType");
			cityId = savedInstanceState.getString("cityId");
			dance = (Dance) savedInstanceState.getSerializable("dance");
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_branchlist, container,false);
		initView(v);
		return v;
	}
	
	@Override
	public void onStart() {
		super.onStart();
		// Each time the fragment starts, the list reloads from page 1 with the full progress
		// layout.
		pageNum = 1;
		if(YZApplication.getInstance().isNetworkAvailable(getActivity())){
			loadBranches(LOAD_INIT);
		}else {
			showLoadError();
		}
	}
	
	@Override
	@TargetApi(Build.VERSION_CODES.M)
	protected void initView(View v){
		super.initView(v);
		progressLayout = (ProgressLayout) v.findViewById(R.id.fbl_progress);
		sortGroup =  (RadioGroup) v.findViewById(R.id.fbl_rg_sort);
		defaultSortButton = (RadioButton) v.findViewById(R.id.fbl_rb_sort_default);
		nearestSortButton = (RadioButton) v.findViewById(R.id.fbl_rb_sort_nearest);
		// getColorStateList(int, Theme) exists from API 23, and earlier releases only have the
		// one-argument form.
		if (Build.VERSION.SDK_INT >= 23) {
			defaultSortButton.setTextColor(getResources().getColorStateList(R.drawable.selector_horizontalscroll_menu_item_text,null));
		    nearestSortButton.setTextColor(getResources().getColorStateList(R.drawable.selector_horizontalscroll_menu_item_text,null));
		}else {
			defaultSortButton.setTextColor(getResources().getColorStateList(R.drawable.selector_horizontalscroll_menu_item_text));
		    nearestSortButton.setTextColor(getResources().getColorStateList(R.drawable.selector_horizontalscroll_menu_item_text));
		}
		sortGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.fbl_rb_sort_default:{
					// Changing the sort restarts from page 1 and shows the full progress layout
					// again.
					sortOrder = "0";
					pageNum =1;
					loadBranches(LOAD_INIT);
					break;
				}
				case R.id.fbl_rb_sort_nearest:{
					sortOrder = "1";
					pageNum =1;
					
					loadBranches(LOAD_INIT);
					break;
				}
				default:
					break;
				}
				
			}
		});
		
		branchList = (XRecyclerView) v.findViewById(R.id.fbl_rv_branchlist);
		LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
		layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		
		branchList.setLayoutManager(layoutManager);
		branchList.setRefreshProgressStyle(22);
		branchList.setLaodingMoreProgressStyle(7);
		branchList.setArrowImageView(R.drawable.ic_font_downgrey);
		branchList.setLoadingMoreEnabled(false);
		
		branchList.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// Without network the refresh ends at once, so the spinner does not stay up, and
				// pageNum is left unchanged.
				if(!YZApplication.getInstance().isNetworkAvailable(getActivity())){
					ToastUtils.showShort(R.string.net_no);
					adapter.notifyDataSetChanged();
					branchList.refreshComplete();
					return;
				}
				pageNum =1;
				loadBranches(LOAD_REFRESH);
				
			}

			@Override
			public void onLoadMore() {
				if(!YZApplication.getInstance().isNetworkAvailable(getActivity())){
					ToastUtils.showShort(R.string.net_no);
					adapter.notifyDataSetChanged();
					branchList.refreshComplete();
					return;
				}
				// Once an empty page has arrived, no further pages are requested.
				if(!noMoreData){
					loadBranches(LOAD_MORE);
				}
				
			}
		});

	}
	
	private void loadBranches(final int loadType){
		// headers and params belong to the base class and are reused between calls, so both are
		// cleared first. params then holds only the encrypted headers and their signature.
		headers.clear();
		headers.put("token", YZApplication.getInstance().getToken());
		headers.put("type", fromYuyue ? "1" :"0");
		headers.put("cityID", cityId);
		// Without a region, area "0" is requested.
		headers.put("areaID", region==null ? "0" : region.getAreaID());
		headers.put("course_id", courseId);
		headers.put("vcode", CommonUtils.getVersionName(getActivity()));
		
		BDLocation bdLocation = YZApplication.getLocation();
		if(bdLocation != null){
			// The location is sent at float precision, about seven significant digits. Without a
			// fix, the default coordinates are sent instead.
			headers.put("latitude", String.valueOf((float)bdLocation.getLatitude()));
			headers.put("longitude", String.valueOf((float)bdLocation.getLongitude()));
		}else{
			headers.put("latitude", String.valueOf(defaultLatitude));
			headers.put("longitude", String.valueOf(defaultLongitude));
		}
		
		headers.put("sort", sortOrder);
		headers.put("search_word", "0");
		headers.put("page_num", String.valueOf(pageNum));
		
		params.clear();
		params.put("param",SignUtil.encryptParams(headers));
		params.put("sign",SignUtil.buildSign(headers));
		
		// Only an initial load covers the screen with the progress layout; refresh and load-more
		// use the list's own indicators.
		if(loadType == LOAD_INIT){
			showProgressLayout(progressLayout,stateViews);
		}
		postRequestWithListener(ApiUrls.getInstance().getBranchListUrl, params,new JsonResponseHandler(getActivity(),Branch.class) {
			@Override
			protected void onSuccess(Serializable object) {
				Branch branch = (Branch) object;
				handleBranch(branch);
			}
			protected void handleBranch(Branch branch){};
			@Override
			protected void onSuccess(final ArrayList list) {
				dismissLoadingDialog();
				updateLayout(progressLayout,stateViews);
				// pageNum advances even when the page is empty.
				pageNum++;
				// An empty list ends paging and shows the empty layout. showMessage(null) falls
				// back to the default text.
				if(list.size() == 0){
					noMoreData = true;
					branchList.refreshComplete();
					showMessage(null);
				}else {
					// A new adapter is built from this response alone, so it replaces the rows
					// shown before.
					adapter = new BranchListAdapter(list);
					branchList.setAdapter(adapter);
					
					adapter.setListener(new ItemClickListener() {
						
						@Override
						public void onItemClick(View v, int position) {
							// position is looked up in the list captured with this adapter.
							Branch branch  = (Branch) list.get(position);
							// When booking, a branch whose course flag is "0" only shows a toast.
							// Otherwise a logged-in user goes to YuYueCourseActivity with the
							// branch and dance, and anyone else goes to LoginActivity.
							if(fromYuyue){
								if(TextUtils.equals("0", branch.getHav_course())){
									ToastUtils.showShort(R.string.str_branch_no_yuyuecourse);
								}else if(YZApplication.getInstance().isLoggedIn()){
									Bundle bundle = new Bundle();
									bundle.putInt("type", 0);
									bundle.putSerializable("branch_info", branch);
									bundle.putSerializable("dancebean", dance);
									IntentUtils.startActivitySlideRightWithBundle(getActivity(),YuYueCourseActivity.class, bundle);
								}else{
									IntentUtils.startActivitySlideRight(getActivity(), LoginActivity.class);
								}
								
							}else{
								if(TextUtils.equals("0", branch.getHav_course())){
									ToastUtils.showShort(R.string.str_branch_no_course);
								}else{
									Bundle bundle = new Bundle();
									// courseType "1" opens the card order screen with the branch
									// id and name as separate extras. Any other value opens
									// ClassesHomeActivity, which takes the branch under the key
									// "branchbean".
									if(TextUtils.equals(courseType, "1")){
										bundle.putString("courseid", courseId);
										bundle.putString("course_type", courseType);
										bundle.putString("branch_id", branch.getBranch_id());
										bundle.putString("branch_name", branch.getName());
										bundle.putSerializable("branch_bean", branch);
										bundle.putSerializable("dancebean", dance);
										IntentUtils.startActivitySlideRightWithBundle(getActivity(),SubmitCardOrderActivity.class, bundle);
									}else{
										bundle.putString("courseid", courseId);
										bundle.putSerializable("branchbean", branch);
										bundle.putSerializable("dancebean", dance);
										bundle.putString("course_type", courseType);
										IntentUtils.startActivitySlideRightWithBundle(getActivity(), ClassesHomeActivity.class, bundle);
									}
								}
							}
						}
					});
					adapter.notifyDataSetChanged();
					branchList.refreshComplete();
					branchList.loadMoreComplete();
				}
			}
			
			@Override
			protected void onFailure(String msg) {
				// A failed initial load replaces the screen with the error layout and its retry.
				// Later loads stop the list indicators and show a toast instead.
				if(loadType == LOAD_INIT){
					dismissLoadingDialog();
					showLoadError();
				}else{
					branchList.refreshComplete();
					branchList.loadMoreComplete();
					ToastUtils.showLong(R.string.net_no);
				}
			}
			@Override
			protected void onMsg(String msg, String code) {
				// On an initial load the server message becomes the empty-layout text. Otherwise
				// the refresh ends and the message is toasted.
				if(loadType == LOAD_INIT){
					dismissLoadingDialog();
					showMessage(msg);
				}else{
					branchList.refreshComplete();
					ToastUtils.showLong(msg);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError error) {
				// Volley network errors get the same handling as onFailure.
				if(loadType == LOAD_INIT){
					dismissLoadingDialog();
					showLoadError();
				}else{
					branchList.refreshComplete();
					branchList.loadMoreComplete();
					ToastUtils.showLong(R.string.net_no);
				}
			}
		});
	}
	
	private void showLoadError() {

		showErrorLayout(progressLayout, stateViews,new ViewClickListener() {

			@Override
			public void onRetryClick(View v) {
				// Retrying from the error layout keeps the current pageNum. After a failed load
				// that is the page that failed, because only success increments it.
				if(YZApplication.getInstance().isNetworkAvailable(getActivity())){
					loadBranches(LOAD_INIT);
				}else {
					ToastUtils.showShort(R.string.net_no);
				}
			}
		});
	}
	private void showMessage( String msg){
		// Default empty-state text, used when the server sends no message.
		String message = "没有开设此课程的网点";
		if(msg != null && !TextUtils.isEmpty(msg)){
			message = msg;
		}
		showEmptyLayoutWithAction(message, progressLayout, stateViews, new ViewClickListener() {
			@Override
			public void onRetryClick(View v) {
				if(YZApplication.getInstance().isNetworkAvailable(getActivity())){
					// Retrying from the empty state starts over from page 1.
					pageNum = 1;
					loadBranches(LOAD_INIT);
				}else{
					ToastUtils.showShort(R.string.net_no);
				}
			}
		});
		
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Cancels requests for the branch-list URL once the fragment is destroyed.
		RequestManager.cancelAll(ApiUrls.getInstance().getBranchListUrl);
	}
}
