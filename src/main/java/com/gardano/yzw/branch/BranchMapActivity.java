/*
 * Shows branches on a map for a fixed city. A request is built and run on a worker thread, and the
 * result comes back to the main thread through a Handler, which draws one marker per branch plus
 * the user's own location. The worker writes the shared fields listBranch, code and message before
 * it posts a message whose what is the server code; handleMessage then reads those fields. Tapping
 * a branch marker fills a reused popup view inside an info window, and tapping the popup opens
 * either the booking list or the class list. Which one depends on the is_yuyue extra and the
 * branch's hav_course flag.
 */
package com.gardano.yzw.branch;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.BitmapDescriptorFactory;
import com.baidu.mapapi.map.InfoWindow;
import com.baidu.mapapi.map.MapPoi;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.gardano.yzw.BaseTitleActivity;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.ClassesListActivity;
import com.gardano.yzw.datasyn.BranchData;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.model.Branch;
import com.gardano.yzw.util.Util;
import com.gardano.yzw.model.Dance;
import com.gardano.yzw.ui.yuyue.YuyueListActivity;

import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import com.telratix.lib.util.ToastUtils;

public class BranchMapActivity extends BaseTitleActivity implements OnGetGeoCoderResultListener,View.OnClickListener {
	private MapView mapView;
	/**
	 * Booking mode: the request uses type 1 and filters by dance id instead of course id, and the
	 * popup opens the booking list.
	 */
	private boolean miIsYuyue = false;
	private String miDanceId = "0";
	private String miDanceName;
	/**
	 * Fixed city code sent with every branch request.
	 */
	private String cityCode = "110100";		// city code 北京
	/**
	 * Same text as the literal "branch_info" keys used when starting the next screens.
	 */
	public static String BRANCH_INFO = "branch_info";
	private GeoCoder mSearch = null;
	private BaiduMap mBaiduMap = null;
	/**
	 * Written by the worker thread in resolve and read on the main thread in InitBranchMark after
	 * message 200.
	 */
	private List<Branch> listBranch=null;	
	/**
	 * Fallback coordinates sent when no current location exists. They start as null, so the first
	 * request then carries the text "null"; later they are updated by InitBranchMark and
	 * CenterMyLoc.
	 */
	private String longitude;
	private String latitude;
	private Thread mt;
	private String message;
	/**
	 * Keeps its previous value when a response has no code, so it starts at 0 on the first call.
	 */
	private int code;
	private String mCourseId="0";
	
	private Button mBtnLoc = null;			// 地图定位按钮
	
	private View mPopupView = null;
	private View mTvLook = null;
	private TextView mTvBranchName = null;
	private View mVDivide = null;
	private ImageView mImgLook = null;
	
	/**
	 * Only one own-location marker is kept; AddMyMark removes the old one before adding a new one.
	 */
	private Marker myMarker = null;
	
		
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_map);
		setTitle("网点分布地图");
		
		mapView = (MapView) findViewById(R.id.am_mapview);
		
		mBtnLoc = (Button) findViewById(R.id.btn_my_loc);
		mBtnLoc.setOnClickListener(this);
		
		mBaiduMap = mapView.getMap();
		
		// Must run before any marker can be tapped, because markShow fills the views inflated
		// here.
		InitPopView();
		
		mBaiduMap.setOnMarkerClickListener(new MyMarkClickListener());
		mBaiduMap.setOnMapClickListener(new BaiduMap.OnMapClickListener() {
			
			@Override
			public boolean onMapPoiClick(MapPoi arg0) {
							
				// Returning false leaves point-of-interest taps to the map's default handling.
				return false;
			}
			
			@Override
			public void onMapClick(LatLng arg0) {
				// 如果信息气泡正在显示则隐藏他
				mBaiduMap.hideInfoWindow();
			}
		});
		
		Intent intent =getIntent();
		mCourseId="0";
		// Null when the extra is absent; the value is forwarded as is to the request and to the
		// class list.
		mCourseId = intent.getStringExtra("course_id");
		miIsYuyue = intent.getBooleanExtra("is_yuyue", false);
		miDanceId = intent.getStringExtra("dance_id");
		miDanceName	= intent.getStringExtra("dance_name");
			
		
		if(miIsYuyue){
			getBranch(cityCode, "0", miDanceId, "0",miIsYuyue);
		}else{			
			// 常规获取网点
			getBranch(cityCode, "0", mCourseId, "0",miIsYuyue);
		}
		
		// 定位自己位置
		BDLocation bl =YZApplication.getCurrentBDLocation();
		// Drawn now so the user sees their position before the list arrives; InitBranchMark clears
		// the map and redraws it.
		if (bl != null){
			AddMyMark(bl);
		}
		
		
	}
	
	/**
	 * 地图销毁方法
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(mSearch != null) {
			mSearch.destroy();
		}
		if(mapView != null) {
			// The map view needs the activity lifecycle forwarded to it, here and in onResume and
			// onPause.
			mapView.onDestroy();
		}
		
	}
	
	/**
	 * 地图恢复方法
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if(mapView != null) {
			mapView.onResume();
		}
		
	}
	
	/**
	 * 地图暂停方法
	 */
	@Override
	protected void onPause() {
		super.onPause();
		if(mapView != null) {
			mapView.onPause();
		}
		
	}

	private static class MyHandler extends Handler {
	}
	/**
	 * Created on the main thread, so handleMessage runs there and may touch views. Every case
	 * dismisses the progress dialog shown by getBranch.
	 */
	private Handler handler = new MyHandler() {
		@Override	
		public void handleMessage(Message msg) {
			switch (msg.what) {	
				case 200:	
					dismissDialog();
					InitBranchMark();
					break;
				case 403:
					dismissDialog();
					ToastUtils.show("网点列表获取失败");
					break;
				case 555:
					dismissDialog();
					ToastUtils.show("获取错误");
					break;
				// Code 115 clears the stored user and prompts a fresh login.
				case 115:
					dismissDialog();
					YZApplication.getInstance().updateUser(null);// 置空
					showLoginDialog();
					break;		
				// For these codes, the server's own message from resolve is shown.
				case 98:						
				case 99:
				case 97:
					dismissDialog();
					ToastUtils.show(message);
					break;					
				// Any other code lands here, including 0 when no response code was ever parsed.
				default:
					dismissDialog();	
					ToastUtils.show("未知异常："+msg.what);								
					break;
			}
		}	
	};
	
	@Override
	public void onGetGeoCodeResult(GeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.show("抱歉，未能找到结果");
			return;
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(result.getLocation()));
		String strInfo = String.format("纬度：%f 经度：%f",
				result.getLocation().latitude, result.getLocation().longitude);
	}

	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result) {
		if (result == null || result.error != SearchResult.ERRORNO.NO_ERROR) {
			ToastUtils.show("抱歉，未能找到结果");
			return;
		}
		mBaiduMap.setMapStatus(MapStatusUpdateFactory
				.newLatLng(result.getLocation()));		
	}
		
	public class MyMarkClickListener implements BaiduMap.OnMarkerClickListener {
		@Override
		public boolean onMarkerClick(Marker marker) {
			markShow(marker);				
			// Returning false also lets the map do its default marker handling after the bubble is
			// shown.
			return false;
		}
	}
	
	public void markShow(Marker marker){						
		Bundle bundle =  marker.getExtraInfo();
		// Only markers from AddMark carry an extra bundle, so a marker without one is the
		// own-location marker and gets a plain "my location" bubble.
		if(bundle == null) {
			TextView location = new TextView(getApplicationContext());
			location.setBackgroundResource(R.drawable.ic_map_dialog_bg);
			location.setPadding(30, 20, 30, 20);	
			location.setTextColor(getResources().getColor(R.color.font_black));
			location.setText("我的位置");
			location.setGravity(Gravity.CENTER);

			LatLng ll = marker.getPosition();					

			InfoWindow mInfoWindow = new InfoWindow(location, ll, -47);	
			mBaiduMap.showInfoWindow(mInfoWindow);	
		}else{

			final Branch info = (Branch) bundle.get("info"); 								
			// The look hint shows when hav_course is "1" or null and is hidden for any other
			// value, for example "0".
			if(null != info.getHav_course()){
				if(info.getHav_course().equals("1")){
					mTvLook.setVisibility(View.VISIBLE);
					mImgLook.setVisibility(View.VISIBLE);
					mVDivide.setVisibility(View.VISIBLE);					
				}else{
					mTvLook.setVisibility(View.GONE);
					mImgLook.setVisibility(View.GONE);
					mVDivide.setVisibility(View.GONE);
				}
			}else{				
				mTvLook.setVisibility(View.VISIBLE);
				mImgLook.setVisibility(View.VISIBLE);
				mVDivide.setVisibility(View.VISIBLE);				
			}
			
			mPopupView.setBackgroundResource(R.drawable.ic_map_dialog_bg);
			// The popup view is shared by all branch markers, so its text is cleared before the
			// new name and address are appended.
			mTvBranchName.setText("");
			mTvBranchName.setTextColor(getResources().getColor(R.color.font_black));
			
			// 分散文字格式
			SpannableString spanText = new SpannableString(info.getName());  
			// The name is drawn at 18 dip (the second argument marks the size as dip); the address
			// below it is drawn in a light gray.
			spanText.setSpan(new AbsoluteSizeSpan(18, true), 0, spanText.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);  			 			
			mTvBranchName.append(spanText);
			mTvBranchName.append("\n");
			
			SpannableString spanText1 = new SpannableString(info.getLocale());  
			spanText1.setSpan(new ForegroundColorSpan(getResources().getColor(R.color.font_gray_light)),0 , spanText1.length(),Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

			mTvBranchName.append(spanText1);

			LatLng ll = marker.getPosition();					

			InfoWindow mInfoWindow = new InfoWindow(mPopupView, ll, -47);	
			mBaiduMap.showInfoWindow(mInfoWindow);
			
			// The listener is replaced on every show and captures this marker's branch, so a popup
			// tap always acts on the branch last shown.
			mPopupView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					mBaiduMap.hideInfoWindow();
					// In booking mode only a hav_course of "1" opens the booking list. In regular
					// mode "1" or a null flag opens the class list, and other values do nothing.
					if(miIsYuyue){
						if( info.getHav_course() != null && info.getHav_course().equals("1")){
							Intent i = new Intent(BranchMapActivity.this,YuyueListActivity.class);
							i.putExtra("branch_info",info);
							// The kept booking list reads the dance as one "dancebean".
							Dance dance = new Dance();
							dance.setDance_id(miDanceId);
							dance.setName(miDanceName);
							i.putExtra("dancebean", dance);
							startActivity(i);	
						}						
					}else{			
						if( info.getHav_course() != null){
							if (info.getHav_course().equals("1")){	
								
								startClassList(info);
							}								
						}else{

							startClassList(info);
						}
					}
				}
			});
		}		
	}
	
	public void AddMark(Branch br){		
		// The branch's coordinate strings are parsed with Double.valueOf, which throws on null or
		// non-numeric text.
		LatLng latLng = new LatLng(Double.valueOf(br.getLatitude()), Double.valueOf(br.getLongitude()));
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.ic_location));
		Marker marker = (Marker) mBaiduMap.addOverlay(overlayOptions);
		
		Bundle bundle = new Bundle();

		// Ties the branch to its marker; markShow reads it back under the same "info" key.
		bundle.putSerializable("info", br);							
		marker.setExtraInfo(bundle);	
	}
	
	public void AddMyMark(BDLocation bl){				
		if (myMarker != null){			
			myMarker.remove();			
		}
				
		LatLng latLng = new LatLng(bl.getLatitude(), bl.getLongitude());
		OverlayOptions overlayOptions = new MarkerOptions().position(latLng)
				.icon(BitmapDescriptorFactory.fromResource(R.drawable.point_focused));
		myMarker = (Marker) mBaiduMap.addOverlay(overlayOptions);
	}
	
	
	/**
	 * 获取网点列表	 
	 */
	private void getBranch(String sCityID,String sAreaID,String courseId,String sSort,boolean isyuyue){
		String param;
		String sign;
		
		// TreeMap iterates its keys in sorted order, so getParams and getSign both see the same
		// stable key order.
		Map<String, String> map = new TreeMap<String, String>();
		// The token is sent only when it differs from "0".
		if(!YZApplication.getInstance().getToken().equals("0")){
			map.put("token",YZApplication.getInstance().getToken());
		}
		map.put("type",isyuyue ? "1" : "0");
		map.put("cityID", sCityID);
		map.put("areaID", sAreaID);
		map.put("course_id", courseId);
		
		BDLocation bl =YZApplication.getCurrentBDLocation();
		if (bl != null){
			// Casting to float keeps only about seven significant digits of each coordinate.
			map.put("latitude",String.valueOf((float)bl.getLatitude()));
			map.put("longitude", String.valueOf((float)bl.getLongitude()));
		}else{													// 没有完全定位成功，取传入的经纬度
			map.put("latitude",String.valueOf(latitude));
			map.put("longitude", String.valueOf(longitude));
		}
		
		map.put("sort",sSort);
		map.put("search_word","0");
		map.put("page_num", "0");
		param = Util.getParams(map);
		sign = Util.getSign(map);
	
		// The dialog stays up until the handler receives the result message.
		showProgressDialog();
						
		// The network call runs off the main thread, and each request starts a new thread.
		mt=new Thread(new ThreadMap(param,sign));
		mt.start();
	}
	
	public void InitBranchMark() {
		if(listBranch == null) return;
		if(listBranch != null){
			// clear removes every overlay, including the own-location marker, so that marker is
			// added again right after.
			mBaiduMap.clear();
			
			// 定位自己位置
			BDLocation bl =YZApplication.getCurrentBDLocation();
			if (bl != null){
				AddMyMark(bl);
			}
			
			for(int i=0;i<listBranch.size();i++){
				Branch br =listBranch.get(i);				
				AddMark(br);				
				
				// After the loop these hold the last branch's coordinates, and the next getBranch
				// uses them when no current location exists.
				latitude=br.getLatitude();
				longitude=br.getLongitude();	
			}
		}
	}
	
	/*获取地址列表线程类*/
	private class ThreadMap implements Runnable {
		private String param;
		private String sign;

		public ThreadMap(String param,String sign) {
			this.param = param;
			this.sign = sign;

		}

		@Override
		public void run() {
			// Gives this worker thread a Looper while resolve runs, then quits it; a fresh thread
			// per request means prepare runs only once per thread.
			Looper.prepare();
			resolve(param,sign);
			Looper.myLooper().quit();
		}
	}
	
	protected void onRestart() {		
		// Refetches the list and redraws the own marker each time the activity comes back from
		// being stopped.
		if(miIsYuyue){	
			getBranch(cityCode, "0", miDanceId, "0",miIsYuyue);
		}else{		
			// 常规获取网点
			getBranch(cityCode, "0", mCourseId, "0",miIsYuyue);
		}
		
		// 定位自己位置
		BDLocation bl =YZApplication.getCurrentBDLocation();
		if (bl != null){
			AddMyMark(bl);
		}
		
		super.onRestart();
	};
	protected void onStop(){
		super.onStop();
		if(mt!=null){
			if(mt.isAlive()){			
			}
		}
	}
	/**
	 * Runs on the worker thread and sets listBranch, code and message before posting, so the
	 * handler reads the values of this response.
	 */
	private void resolve(String param,String sign) {
		BranchData bd =new BranchData();
		ReturnData<List<Branch>> rd=bd.getBranchList(param,sign);
		listBranch =rd.getData();
		if(rd.getCode() != null){
			// parseInt throws on a non-numeric code. When the code is null, code keeps its old
			// value.
			code=Integer.parseInt(rd.getCode());
		}

		this.message=rd.getMsg();
		Message msg = new Message();

		// Each branch sets what equal to code, so the handler's switch alone decides the reaction.
		if(code==200){
			msg.what = 200;
		}else if(code==403){
			msg.what= 403;
		}else if(code==97){
			msg.what= 97;
		}else if(code==98){
			msg.what= 98;
		}else if(code==99){
			msg.what= 99;
		}else if(code==555){
			msg.what= 555;
		}else if(code==115){
			msg.what= 115;
		}else{
			msg.what= code;
		}
		handler.sendMessage(msg);
	}

	public void startClassList(Branch b){
		
		Intent i = new Intent(BranchMapActivity.this,ClassesListActivity.class);
		i.putExtra("branch_info",b);
		// Passes on the same course id, possibly null, that filtered the branch list.
		i.putExtra("course_id", mCourseId);
		startActivity(i);
	}
	
	//定位至自己当前所在位置
	public void CenterMyLoc() {

		BDLocation bl =YZApplication.getCurrentBDLocation();
		if (bl == null){
			return;
		}
		// Also stores the current location as the fallback coordinates for the next request.
		latitude=String.valueOf(bl.getLatitude());
		longitude=String.valueOf(bl.getLongitude());
				
		// Centres the map on the current location at zoom level 15.
		mBaiduMap.setMapStatus(MapStatusUpdateFactory.newMapStatus(new MapStatus.Builder().target(new LatLng(Double.valueOf(latitude), Double.valueOf(longitude))).zoom(
				15).build()));	 
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_my_loc:
			CenterMyLoc();
			// 如果信息气泡正在显示则隐藏他
			mBaiduMap.hideInfoWindow();
			break;
		default:
			break;			
		}
	}

	public void InitPopView()
	{
		// Inflated once without a parent and reused by every branch info window.
		mPopupView = LayoutInflater.from(this).inflate(R.layout.map_popup_view, null);
		mTvBranchName = (TextView) mPopupView.findViewById(R.id.tv_map_branch_name);
		mTvLook = (TextView) mPopupView.findViewById(R.id.tv_look);
		mVDivide = mPopupView.findViewById(R.id.vDivide);
		mImgLook = (ImageView) mPopupView.findViewById(R.id.img_look);		
	}
}
