/*
 * Lets the user pick one coupon for a course purchase and hands the choice back to the calling
 * screen as the activity result. The course id, price and any coupon already chosen come in as
 * intent extras in onCreate. The coupon list is fetched on every onResume and on pull-down
 * refresh, then split into a selectable list and a greyed list. Taps on the selectable list toggle
 * the choice in the adapter, and the submit button returns it.
 */
package com.gardano.yzw.coupons;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.yzw.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.ConfirmBuyCourseActivity;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.GsonUtils;
import com.telratix.lib.util.ToastUtils;
import com.gardano.yzw.dances.util.YZBaseTitleActivity;
import com.gardano.yzw.datasyn.ReturnData;
import com.gardano.yzw.util.Config;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.Util;

import java.util.List;

import com.telratix.lib.widget.InnerListView;
import org.json.JSONObject;

/*优惠券使用界面*/
public class CouponsSelectActivity extends YZBaseTitleActivity {
	/**
	 * Intent extra keys that the caller uses to pass in the course id, the price as a float and
	 * the current Coupons.
	 */
	public static final String CLASSID = "classid";
	public static final String MONEY   = "coursemoney";  
	public static final String COUPONS_BEAN = "coupons_bean";
	
	private LinearLayout mLayoutBottom;
	private PullToRefreshScrollView psv;
	private InnerListView        mlvInuse, mlvNouse;
	private TextView     mtvInuse,mtvNouse,mtvNo;
	private TextView	 mtvsubmit;
	/**
	 * Always points at the adapter for the selectable list; the greyed list gets a new adapter
	 * that is not kept. It stays null until a successful response has usable coupons.
	 */
	private CouponsSelectListAdapter adapter;
	private String miclassId = "0";  //课程id
	/**
	 * Price in yuan as passed in; it is multiplied by 100 when sent to the server.
	 */
	private float mimoney    = 0;  
	private Coupons miCoupons;       //当前选中优惠券
	/**
	 * Gives the first tap its own rule for the coupon that was passed in; cleared after that tap.
	 */
	private boolean misFirstClick = true;   //第一次点击优惠券
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_coupons_select);
		setTitle("选择优惠券");
		Intent intent=getIntent();
		miclassId = intent.getStringExtra(CLASSID);  //课程id
		mimoney   = intent.getFloatExtra(MONEY, 0);  //金额
		miCoupons = (Coupons)intent.getSerializableExtra(COUPONS_BEAN);  //当前选中优惠券
	}
	
	@Override       
	protected void onResume() {
		super.onResume();
		// Runs on every resume, including the first, so returning to this screen reloads the lists
		// and replaces the adapters.
		sendCouponsAtCourseRequest();
	}
	@Override
	protected void initView() {
		super.initView();
		mLayoutBottom = (LinearLayout)findViewById(R.id.acps_layout_bottom);
		mlvInuse      = (InnerListView)findViewById(R.id.acps_lv_inuse);
		mlvNouse      = (InnerListView)findViewById(R.id.acps_lv_nouse);
		mtvInuse      = (TextView)findViewById(R.id.acps_tv_inuse);
		mtvNouse      = (TextView)findViewById(R.id.acps_tv_nouse);
		mtvNo         = (TextView)findViewById(R.id.acps_tv_no);
		mtvsubmit     = (TextView)findViewById(R.id.acps_tv_submit);
		mtvsubmit.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				 // With no adapter, which means no usable list was loaded, the screen also returns
				 // 998.
				 if(adapter != null) 
				 {
					if(adapter.getmSelectCoupons()!=null)
					{   
						Intent intent = new Intent(CouponsSelectActivity.this,ConfirmBuyCourseActivity.class);
						intent.putExtra("coupons_data", adapter.getmSelectCoupons());
						// The chosen coupon travels as "coupons_data". 998 tells the caller that no coupon was
						// chosen.
						setResult(RESULT_OK, intent);
						finish();
					}  
					else
					{
						Intent intent = new Intent(CouponsSelectActivity.this,ConfirmBuyCourseActivity.class);
						setResult(998, intent);
						finish();
					}
				 }else{
					 Intent intent = new Intent(CouponsSelectActivity.this,ConfirmBuyCourseActivity.class);
					 setResult(998, intent);
					 finish();
				 }
			}                      
		});
		
		initRefreshScrollView();     //下拉控件
		
		mlvInuse.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// The holder's class is in CouponsSelectListAdapter, so the tag cast relies on
				// that adapter's rows.
				CouponsSelectListAdapter.ViewHolder1 holder = (CouponsSelectListAdapter.ViewHolder1) view.getTag();
				Coupons c = (Coupons) parent.getItemAtPosition(position);
				if(view != null&&adapter != null) {
					// First tap: if it hits the coupon passed in (its id, or "-1" when none was
					// given), the selection is cleared instead of set. This lets the user drop the
					// earlier choice with one tap.
					if(misFirstClick) 
					{
						misFirstClick  = false;
						if(TextUtils.equals(c.getCoupon_id(), miCoupons!=null?miCoupons.getCoupon_id():"-1"))
					 {
							view.setSelected(false);
							holder.mrbSelect.setImageResource(R.drawable.ic_checkbox_gray_uncheck);
							adapter.setSelectIndex(-1);
							adapter.setmSelectCoupons(null);
							adapter.notifyDataSetChanged();
					 }else
					 {
						 adapter.setSelectIndex(position);
						 adapter.setmSelectCoupons((Coupons)parent.getItemAtPosition(position));
					}
				}else
				{
					// Later taps toggle: a different row becomes the choice, and tapping the
					// chosen row again clears both the index and the coupon.
					if(adapter.getSelectIndex()!=position)
					{
					   view.setSelected(true);
					   adapter.setSelectIndex(position);
					   adapter.setmSelectCoupons((Coupons)parent.getItemAtPosition(position));
					}else{
						view.setSelected(false);
						holder.mrbSelect.setImageResource(R.drawable.ic_checkbox_gray_uncheck);
						adapter.setmSelectCoupons(null);
						adapter.setSelectIndex(-1);
					}
				}
			}
	   }
	});
  
	}
	/*下拉控件*/
	private void initRefreshScrollView() {
		psv = (PullToRefreshScrollView) findViewById(R.id.acps_psv);
		// Only pull-down is enabled; the pull-up callback below is left empty because
		// PULL_FROM_START never fires it.
		psv.scrollTo(0, 0);

		psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		psv.getLoadingLayoutProxy(false, true)
				.setPullLabel(getString(R.string.loading_now));
		psv.getLoadingLayoutProxy(false, true).setRefreshingLabel(
				getString(R.string.loading));
		psv.getLoadingLayoutProxy(false, true).setReleaseLabel(
				getString(R.string.release_to_load));

		psv.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase refreshView) {
				sendCouponsAtCourseRequest();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase refreshView) {

			}
		});
	}
	
   /*获取课程优惠券列表数据*/
	private void sendCouponsAtCourseRequest() {
		// map and params are shared fields of the base activity and are cleared so that no keys
		// from an earlier request are sent. The sign is computed from the same map as the param.
		map.clear();
		map.put("token", YZApplication.getInstance().getToken());
		map.put("class_id", miclassId);   
		// The price is sent in hundredths as a float string: 12.5 becomes "1250.0".
		map.put("money", String.valueOf(mimoney*100)); 
		params.clear();
		params.put("param", Util.getParams(map));
		params.put("sign", Util.getSign(map));
		showProgressDialog();      

		// psv is passed along with the request, and both callbacks below end the refresh and
		// restore pull-down mode so another pull works.
		sendPost4ListAuthRequest(Config.getInstance().GET_COUPONS_AT_COURSE,
				params, psv, null, new BaseAuth4ListResponseListener<CouponsSelect>(this) {

					@Override
					protected void processEmptyData(String response) {
						// An empty response shows the network message and the empty-state text but
						// leaves any previously loaded lists as they are.
						ToastUtils.show(R.string.net_no);
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						mtvNo.setVisibility(View.VISIBLE);
						dismissDialog();
					}

					@Override
					protected void processData(String response) {
						dismissDialog();
						psv.onRefreshComplete();
						psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						resolveMyCouponsAtCourseData(response);
					}
				});
	} 
	
	/*结果处理*/
	private void resolveMyCouponsAtCourseData(String response) {
		 // A parse failure is swallowed and leaves the code unset, so it falls to the last else
		 // branch and shows the retry text.
		 ReturnData<CouponsSelect> rd = new ReturnData<>();
		 try {  
			    JSONObject jo = new JSONObject(response);
				rd.setCode(jo.getString("code"));
				rd.setMsg(jo.getString("msg"));
				rd.setData(GsonUtils.fromJson(jo.getString("data"), CouponsSelect.class));
				
		  	} catch (Exception e) {
		  		
		  	}
			if(TextUtils.equals(rd.getCode(), "200"))
			{
				if(rd.getData()!=null)
				{
					// Both lists null is shown as no coupons. When only one is null, that list's
					// header is hidden, its list is not updated, and the bottom bar keeps its
					// previous visibility.
					if(rd.getData().getInuse() != null||rd.getData().getNouse() != null)
					{
						mtvNo.setVisibility(View.GONE);
						if(rd.getData().getInuse() != null&&rd.getData().getNouse() != null)
						{
							List<Coupons> listInuse = rd.getData().getInuse();
							List<Coupons> listNouse = rd.getData().getNouse();
							// Two empty lists also hide the bottom bar with the submit button, so
							// no result can be returned from here.
							if(listInuse.size()==0&&listNouse.size()==0)
							{
								mtvInuse.setVisibility(View.GONE);
								mtvNouse.setVisibility(View.GONE);
								mtvNo.setVisibility(View.VISIBLE);
								mtvNo.setText("没有可用优惠券");
								mLayoutBottom.setVisibility(View.GONE);
							}else{
								if(listInuse.size()==0)
								{
									mtvInuse.setVisibility(View.GONE);
								}else if(listInuse.size()>0)
								{
									mtvInuse.setVisibility(View.VISIBLE);
								}if(listNouse.size()==0)
								{
									mtvNouse.setVisibility(View.GONE);
								}else if(listNouse.size()>0)
								{
									mtvNouse.setVisibility(View.VISIBLE);
								}
								mLayoutBottom.setVisibility(View.VISIBLE);
								// Both adapters get miCoupons so they can mark the coupon passed
								// in; only the usable list is built with the flag set to true.
								adapter = new CouponsSelectListAdapter(CouponsSelectActivity.this,listInuse,miCoupons,true);
								mlvInuse.setAdapter(adapter);
								mlvNouse.setAdapter(new CouponsSelectListAdapter(CouponsSelectActivity.this,listNouse,miCoupons,false));
							}
						
						}else if(rd.getData().getInuse() != null&&rd.getData().getNouse() == null)
						{   
							List<Coupons> listInuse = rd.getData().getInuse();
							mtvInuse.setVisibility(View.VISIBLE);
							mtvNouse.setVisibility(View.GONE);
							adapter = new CouponsSelectListAdapter(CouponsSelectActivity.this,listInuse,miCoupons,true);
							mlvInuse.setAdapter(adapter);
							
						}else if(rd.getData().getInuse() == null&&rd.getData().getNouse() != null)
						{   
							List<Coupons> listNouse = rd.getData().getNouse();
							mtvInuse.setVisibility(View.GONE);
							mtvNouse.setVisibility(View.VISIBLE);
							mlvNouse.setAdapter(new CouponsSelectListAdapter(CouponsSelectActivity.this,listNouse,miCoupons,false));
						}
					}else
					{   
						mtvNo.setVisibility(View.VISIBLE);
						mtvNo.setText("没有可用优惠券");
						mtvInuse.setVisibility(View.GONE);
						mtvNouse.setVisibility(View.GONE);
					}
				}
			}else if (TextUtils.equals(rd.getCode(), "115")) {
				// Code "115" means the login check failed: the server message is shown and the
				// user is asked to sign in again.
				ToastUtils.show(rd.getMsg());
				DialogUtils.showLoginDialogNew(CouponsSelectActivity.this, "用户信息验证失败，请重新登录！");
			}else{
				// Any other code, including a response that did not parse, shows the retry hint
				// together with the server message.
				mtvNo.setVisibility(View.VISIBLE);
				mtvNo.setText("获取失败，下拉重试");
				ToastUtils.show(rd.getMsg());
			}
	}
	
	@Override
	protected void onDestroy() { 
		super.onDestroy();
		adapter = null;
		// Cancels any request still in flight for this URL, so its callbacks do not touch views of
		// a destroyed activity.
		YZApplication.getInstance().cancelPendingRequests(Config.getInstance().GET_COUPONS_AT_COURSE);
	}
}
