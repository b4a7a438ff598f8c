/*
 * Shows teachers as a paged two-column grid, with a popup grid for filtering by branch. onCreate
 * quietly loads the branch list and requests the first teacher page for branch "0", meaning no
 * filter. Picking a branch in the popup sets branchId, resets pageNum to 1, and reloads both the
 * teacher list and that branch's details, which fill a header row. First load, pull-to-refresh,
 * load-more, retry and filter changes all go through loadTeachers. pageNum, refreshing and
 * loadingMore tell its callbacks which list and which spinner to update. Replies whose branch id
 * no longer matches branchId are dropped.
 */
package com.gardano.yzw.ui.activity.teacher;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.model.Teacher;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.ui.activity.MainActivity;
import com.gardano.yzw.ui.activity.dances.BranchDetailActivity;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.IntentUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.util.ImageLoader;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * 教师列表页面
 */
public class TeacherListActivity extends BaseTitleActivity {
	
	//不分馆的列表及筛选
	private XRecyclerView recyclerView;
	/**
	 * Holds the loaded teachers. A first-page result replaces its contents; later pages are added
	 * to the end.
	 */
	private TeacherAdapter adapter;
	private View headerView;
	private LinearLayout branchLayout;
	/**
	 * Null means the branches were never loaded or the last load failed. Every failure callback
	 * resets it to null, so the next tap on the filter icon starts a new load.
	 */
	private List<Branch> branchList;
	private TextView branchNameView, branchPhoneView;
	private RelativeLayout actionBar2; //用于显示popup的位置
	private PopupWindow filterPopup; //筛选框
	private GridView filterGrid; //筛选gridview
	private BranchFilterAdapter filterAdapter;
	
	/**
	 * Details of the branch currently filtered on, filled in by loadBranchDetail. It stays null
	 * until that reply arrives for the current branchId.
	 */
	private Branch branch;
	
	/**
	 * Page to request next. It starts at 1 and goes up by one after each accepted
	 * non-empty-first-page result.
	 */
	private int pageNum = 1;
	private String branchId = "0"; //默认不分馆
	/**
	 * refreshing and loadingMore record which kind of load is running, so the failure callbacks
	 * end the matching spinner.
	 */
	private boolean refreshing = false;
	private boolean loadingMore = false;
	private String cityId = "110100"; //默认都是110100
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_teacherlist);
		setTitleRes(R.string.str_teacherlist);
		setTitleBarBackground(R.color.title_reddark); //标题栏为深红
		
		setBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				IntentUtils.startActivityFadeFinishClearTop(TeacherListActivity.this, MainActivity.class, true);
			}
		});
		// With no list, the filter icon loads one with showMsg true, which opens the popup on
		// success. With an empty list it only logs a debug toast and opens nothing.
		setRightIcon(R.drawable.ic_filter, new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				//筛选
				if(branchList == null){
					showLoading();
					loadBranchFilter(true);
				}else{
					if(branchList.size() > 0){
						showFilter();
					}else{
						ToastUtils.showDebug("no filter data");
					}
				}
			}
		});
		
		// Without a network, neither request is sent and the error view is shown. Its retry
		// reloads only the teachers, so the branch list is fetched later from the filter icon.
		if(YZApplication.getInstance().isNetworkAvailable(this)){
			showProgress();
			loadBranchFilter(false); //筛选数据获取
			loadTeachers(branchId); //所有老师列表获取
		}else{
			showLoadFailed();
		}
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The back key goes to MainActivity the same way as the title-bar back button, and
		// super.onKeyDown is not called for it.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			IntentUtils.startActivityFadeFinishClearTop(this, MainActivity.class, true);
			return false;
		}else{
			return super.onKeyDown(keyCode, event);
		}
	}
	
	private void showLoadFailed() {
		showError(new ViewClickListener() {
			@Override
			public void onRetryClick(View v) {
				if(YZApplication.getInstance().isNetworkAvailable(TeacherListActivity.this)){
					showProgress();
					loadTeachers(branchId);
				}else{
					ToastUtils.showRes(R.string.net_no);
				}
			}
		});
	}
	
	/**
	 * Shown when the first page comes back empty. Its retry repeats the teacher request for the
	 * current branchId.
	 */
	private void showUpdateRetry() {
		showEmpty("教师信息更新中", new ViewClickListener() {
			@Override
			public void onRetryClick(View v) {
				if(YZApplication.getInstance().isNetworkAvailable(TeacherListActivity.this)){
					showProgress();
					loadTeachers(branchId);
				}else{
					ToastUtils.showRes(R.string.net_no);
				}
			}
		});
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		
		actionBar2 = (RelativeLayout)findViewById(R.id.yzwc_actionbar);
		// The header holds the chosen branch's name and phone. It is added as a list header, so it
		// scrolls with the teachers, and branchLayout stays hidden while no branch is chosen.
		headerView = LayoutInflater.from(TeacherListActivity.this).inflate(R.layout.header_teacherlist_branchdata, null, false);
		branchLayout = (LinearLayout)headerView.findViewById(R.id.htbd_layout_main);
		headerView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// branch is null while its details are loading or after they failed. A tap then
				// requests them again instead of opening a detail page without data.
				if(branch != null){
					//点击详情进入
					Bundle bundle = new Bundle();
					bundle.putSerializable("branch_detail", branch);
					IntentUtils.startActivitySlideRightWithBundle(TeacherListActivity.this, BranchDetailActivity.class, bundle);
				}else{
					ToastUtils.showText("获取失败，请稍后重试");
					loadBranchDetail(); //数据获取
				}
				ToastUtils.showDebug("branch click");
			}
		});
		branchLayout.setVisibility(View.GONE); //初始隐藏
		branchNameView = (TextView)headerView.findViewById(R.id.htbd_tv_branchname);
		branchPhoneView = (TextView)headerView.findViewById(R.id.htbd_tv_branchphone);
		recyclerView = (XRecyclerView)findViewById(R.id.ftt_rv_teacherlist);
		// Two columns; TeacherAdapter sizes each image to half the screen width to match.
		StaggeredGridLayoutManager manager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
		recyclerView.setLayoutManager(manager);
		recyclerView.setRefreshProgressStyle(22);  
		recyclerView.setLaodingMoreProgressStyle(7);  
		recyclerView.setArrowImageView(R.drawable.ic_font_downgrey);
		recyclerView.addHeaderView((headerView)); //添加头视图
		recyclerView.setPullRefreshEnabled(true); //可刷新
		recyclerView.setLoadingMoreEnabled(true); //可加载
		adapter = new TeacherAdapter();
		recyclerView.setAdapter(adapter);
		recyclerView.setLoadingListener(new XRecyclerView.LoadingListener() {
			@Override
			public void onRefresh() {
				// pageNum is reset before the network check, so even after a refresh blocked for
				// lack of network, the next load starts from page 1.
				pageNum = 1;
				if(YZApplication.getInstance().isNetworkAvailable(TeacherListActivity.this)){
					refreshing = true;
					loadingMore = false;
					loadTeachers(branchId); //刷新加载
				}else{
					ToastUtils.showRes(R.string.net_no);
					recyclerView.refreshComplete();
				}
			}
			
			@Override
			public void onLoadMore() {
				if(YZApplication.getInstance().isNetworkAvailable(TeacherListActivity.this)){
					refreshing = false;
					loadingMore = true;
					loadTeachers(branchId);
				}else{
					ToastUtils.showRes(R.string.net_no);
					recyclerView.loadMoreComplete();
				}
			}
		});
				
		//初始化筛选框
		View filterView = LayoutInflater.from(this).inflate(R.layout.teacherlist_filter, null);
		LinearLayout filterLayout = (LinearLayout)filterView.findViewById(R.id.tf_layout_main);
		TextView bottomView = (TextView)filterView.findViewById(R.id.tf_tv_bottom);
		filterGrid = (GridView)filterView.findViewById(R.id.tf_gv_teacherbranchlist);
		
		// Full-screen, focusable popup. Its bottom area acts as the region that closes it when
		// touched.
		filterPopup = new PopupWindow(filterLayout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
		filterPopup.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
		filterPopup.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		filterPopup.setFocusable(true);
		filterPopup.setBackgroundDrawable(new BitmapDrawable());
		// Returning false leaves the touch unconsumed after the popup is dismissed.
		bottomView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				if(filterPopup.isShowing()){
					filterPopup.dismiss();
				}
				return false;
			}
		});
		filterPopup.setOnDismissListener(new DismissListener());
		filterGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Branch branch = (Branch)parent.getItemAtPosition(position);
				if(filterAdapter != null){
					// The flag is read before setSelectedPosition changes it. Tapping the
					// highlighted cell returns to all branches ("0") and hides the header; tapping
					// any other cell switches to that branch.
					if(filterAdapter.isPositionSelected(position)){
						//已经选中了，恢复为全部馆
						filterAdapter.setSelectedPosition(-1);
						pageNum = 1;
						branchId = "0";
						loadTeachers(branchId); //刷新加载
						
						branchLayout.setVisibility(View.GONE);
					}else{
						//选中了，切换到这个馆所指定的教师
						filterAdapter.setSelectedPosition(position);
						pageNum = 1;
						branchId = branch.getBranch_id();
						// Cleared so a header tap during the detail load does not open the
						// previously chosen branch.
						TeacherListActivity.this.branch = null;
						loadBranchDetail();
						loadTeachers(branchId); //刷新加载
						
						// Name and phone come from the grid item right away, without waiting for
						// the detail reply.
						branchPhoneView.setText(branch.getPhone());
						branchNameView.setText(branch.getName());
						branchLayout.setVisibility(View.VISIBLE);
					}
				}
				// The popup closes after any tap, including when filterAdapter is still null.
				if(filterPopup.isShowing()){
					filterPopup.dismiss();
				}
			}
		});
	}
	
	private class TeacherAdapter extends RecyclerView.Adapter<TeacherAdapter.TeacherViewHolder>{

		private List<Teacher> teachers = new ArrayList<Teacher>();
		private int screenWidth; //屏幕宽度

		public TeacherAdapter() {
			DisplayMetrics dm = new DisplayMetrics();
			TeacherListActivity.this.getWindowManager().getDefaultDisplay().getMetrics(dm);
			screenWidth = dm.widthPixels;
		}
		
		/**
		 * When append is true, the list is cleared first, so the page replaces what was shown.
		 * When false, the page is added to the end.
		 */
		public void addTeachers(List<Teacher> teacherList, boolean append) {
			if(append){
				teachers.clear();
			}
			teachers.addAll(teacherList);
			notifyDataSetChanged();
		}
		
		@Override
		public TeacherViewHolder onCreateViewHolder(final ViewGroup parent, int viewType) {
			View view = LayoutInflater.from(TeacherListActivity.this).inflate(R.layout.item_list_teacher, parent, false);
			return new TeacherViewHolder(view);
		}

		@Override
		public void onBindViewHolder(TeacherViewHolder holder, final int position) {
			// Example: a screenWidth of 1080 gives an image 540 px wide and 720 px high, since
			// 540*4/3 in integer math is 720.
			int realWidth = screenWidth/2; //因为一排有两个view
			ViewGroup.LayoutParams params = holder.logoView.getLayoutParams();
			params.width = realWidth;
			params.height = realWidth * 4/3;
			holder.logoView.setLayoutParams(params);
			holder.logoView.setMaxWidth(realWidth);
			holder.logoView.setMaxHeight(realWidth * 4/3);
			ImageLoader.displayImage(TeacherListActivity.this, holder.logoView, teachers.get(position).getLogo(), R.drawable.banner_default);
			// The listener reads teachers.get(position) at click time, so it opens whichever
			// teacher sits at that index then.
			holder.logoView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					Teacher teacher = teachers.get(position);
					Bundle bundle = new Bundle();
					bundle.putSerializable("teacher_detail", teacher);
					IntentUtils.startActivitySlideRightWithBundle(TeacherListActivity.this, TeacherDetailActivity.class, bundle);
				}
			});
		}
	
		@Override
		public int getItemCount() {
			return teachers.size();
		}
	
		public class TeacherViewHolder extends RecyclerView.ViewHolder {
	
			ImageView logoView;
			
			public TeacherViewHolder(View itemView) {
				super(itemView);
				logoView = (ImageView)itemView.findViewById(R.id.ilt_iv_logo);
			}
		}
		
	}
	
	class DismissListener implements PopupWindow.OnDismissListener {

		@Override
		public void onDismiss() {
			
		}
		
	}
	
	/**
	 * 加载所选舞馆的详情
	 */
	private void loadBranchDetail(){
		// A TreeMap keeps its keys sorted, so encryptParams and buildSign iterate them in key
		// order. Only the encrypted payload and its sign are posted.
		Map<String, String> params3 = new TreeMap<String, String>();
		params3.put("token", YZApplication.getInstance().getToken());
		params3.put("branch_id", branchId);
		// Captured so the reply can be matched against branchId when it arrives. A reply for a
		// branch the user has since left is ignored.
		final String requestBranchId = branchId;
		params3.put("vcode", CommonUtils.getVersionName(this));
		
		Map<String, String> params4 = new TreeMap<String, String>();
		params4.put("param", SignUtil.encryptParams(params3));
		params4.put("sign", SignUtil.buildSign(params3));
		
		// Only the single-object success sets anything. List results, server messages and errors
		// leave branch null, so the header tap retries.
		postRequestWithListener(ApiUrls.getInstance().getBranchInfoUrl, params4, new JsonResponseHandler<Branch>(this, Branch.class) {

			@Override
			protected void onSuccess(ArrayList<Branch> dataList) {
				
			}

			@Override
			protected void onSuccess(Branch data) {
				if(!requestBranchId.equals(TeacherListActivity.this.branchId)){
					return;
				}
				setBranch(data);
			}
			
			protected void setBranch(Branch branch2) {
				TeacherListActivity.this.branch = branch2;
			}

			@Override
			protected void onMsg(String msg, String code) {
				
			}

			@Override
			protected void onFailure(String error) {
				
			}
			
		}, new com.android.volley.Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				
			}
		});
		
	}
	
	/**
	 * 加载教师列表
	 */
	private void loadTeachers(String branchId){
		// headers2 and params2 are cleared before refilling, so keys from an earlier request are
		// not encrypted and signed again.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("page_num", String.valueOf(pageNum));
		headers2.put("branch_id", branchId); //0为不分馆
		// Captured for the same stale-reply check as in loadBranchDetail. Without it, after a
		// filter change a page for the old branch could be added to the list and advance pageNum.
		final String requestBranchId = branchId;
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		
		postRequestWithListener(ApiUrls.getInstance().getTeacherListUrl, params2, new JsonResponseHandler<Teacher>(this, Teacher.class) {

			@Override
			protected void onSuccess(ArrayList<Teacher> dataList) {
				if(!requestBranchId.equals(TeacherListActivity.this.branchId)){
					return;
				}
				TeacherListActivity.this.hideLoading();
				showContent();
				// An empty first page switches to the retry view instead of showing an empty grid.
				if(dataList.size() == 0 && pageNum == 1){
					showUpdateRetry();
					recyclerView.refreshComplete();
				}else{
					// A first page replaces the list; a later page is appended. An empty later
					// page marks the end with noMoreLoading. Example: pageNum 3 with 0 items shows
					// the toast and stops load-more, and pageNum still becomes 4.
					if(pageNum == 1){
						adapter.addTeachers(dataList, true);
						recyclerView.refreshComplete();
					}else{
						adapter.addTeachers(dataList, false);
						if(dataList.size() == 0){
							ToastUtils.showRes(R.string.str_no_datas);
							recyclerView.noMoreLoading();
						}else{
							recyclerView.loadMoreComplete();
						}
					}
					pageNum ++;
				}
			}

			@Override
			protected void onSuccess(Teacher data) {
				onTeacherLoaded(data);
			}
			
			protected void onTeacherLoaded(Teacher teacher) {
			}

			@Override
			protected void onFailure(String error) {
				TeacherListActivity.this.hideLoading();
				// Only a failed first page replaces the screen with the error view. A failed later
				// page keeps the teachers already shown and only toasts.
				if(pageNum == 1){
					showLoadFailed();
				}else{
					ToastUtils.showText("获取失败");
				}
				if(refreshing){
					recyclerView.refreshComplete();
				}
				if(loadingMore){
					recyclerView.loadMoreComplete();
				}
			}

			@Override
			protected void onMsg(String msg, String code) {
				TeacherListActivity.this.hideLoading();
				ToastUtils.showText(msg);
				if(pageNum == 1){
					showLoadFailed();
				}
				if(refreshing){
					recyclerView.refreshComplete();
				}
				if(loadingMore){
					recyclerView.loadMoreComplete();
				}
			}
			
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				TeacherListActivity.this.hideLoading();
				if(pageNum == 1){
					showLoadFailed();
				}else{
					ToastUtils.showRes(R.string.net_no);
				}
				if(refreshing){
					recyclerView.refreshComplete();
				}
				if(loadingMore){
					recyclerView.loadMoreComplete();
				}
			}
		});
	}

	/**
	 * 加载筛选数据：即舞馆
	 */
	private void loadBranchFilter(final boolean showMsg){
		// Own maps: Volley reads the params only when it sends, after loadTeachers has refilled
		// the shared ones.
		Map<String, String> headers2 = new TreeMap<String, String>();
		Map<String, String> params2 = new TreeMap<String, String>();
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("type", "2");
		headers2.put("cityID", cityId);
		headers2.put("areaID", "0");
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		
		postRequestWithListener(ApiUrls.getInstance().getBranchListUrl, params2, new JsonResponseHandler<Branch>(this, Branch.class) {

			@Override
			protected void onSuccess(ArrayList<Branch> dataList) {
				TeacherListActivity.this.hideLoading();
				
				// Results are merged into the existing list through contains, so a reload does not
				// add a branch that is already present.
				if(branchList == null){
					branchList = new ArrayList<Branch>();
				}
				for(int i=0; i<dataList.size(); i++){
					Branch branch = dataList.get(i);
					if(!branchList.contains(dataList.get(i))){
						branchList.add(dataList.get(i));
					}
				}
				
				// A new adapter starts with every flag false.
				filterAdapter = new BranchFilterAdapter(TeacherListActivity.this, branchList);
				filterGrid.setAdapter(filterAdapter);
				
				// The popup opens on success only when showMsg is true, so the background load in
				// onCreate does not open it.
				if(showMsg && !filterPopup.isShowing()){
					showFilter();
				}
			}

			@Override
			protected void onSuccess(Branch data) {
				onBranchLoaded(data);
			}
			
			protected void onBranchLoaded(Branch branch) {
			}

			@Override
			protected void onFailure(String msg) {
				// Resetting to null makes the next filter-icon tap load again instead of showing
				// an empty popup.
				branchList = null;
				TeacherListActivity.this.hideLoading();
				if(showMsg){
					ToastUtils.showText("获取失败");
				}
			}

			@Override
			protected void onMsg(String msg, String code) {
				branchList = null;
				TeacherListActivity.this.hideLoading();
				if(showMsg){
					ToastUtils.showText(msg);
				}
			}
			
		}, new com.android.volley.Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError arg0) {
				branchList = null;
				TeacherListActivity.this.hideLoading();
				if(showMsg){
					ToastUtils.showRes(R.string.net_no);
				}
			}
		});
	}
	
	private void showFilter() {
		// Drops the popup directly below actionBar2, with no offset.
		filterPopup.showAsDropDown(actionBar2, 0, 0);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		hideLoading();
		// cancelRequests is called with each of the three URLs this screen posts to.
		RequestManager.cancelRequests(ApiUrls.getInstance().getTeacherListUrl);
		RequestManager.cancelRequests(ApiUrls.getInstance().getBranchListUrl);
		RequestManager.cancelRequests(ApiUrls.getInstance().getBranchInfoUrl);
	}
}
