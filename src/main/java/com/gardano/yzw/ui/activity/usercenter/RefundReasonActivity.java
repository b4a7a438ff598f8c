/*
 * Fetches the refund reasons for one user course and lists them with a header and a free-text
 * footer, then submits the chosen reasons as a refund request. Reasons are reloaded on every
 * resume and on pull-to-refresh. Page 0 marks a full-screen load with full-screen error states,
 * and page 1 marks a pull refresh that reports errors by toast. Both the load and the submit reuse
 * the inherited headers2/params2 maps, clearing and refilling them each time. Selection lives in
 * static state on RefundReasonAdapter, which is cleared when the dialog is declined and when the
 * activity is destroyed.
 */
package com.gardano.yzw.ui.activity.usercenter;

import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.base.BaseTitleActivity;
import com.gardano.yzw.listener.ViewClickListener;
import com.gardano.yzw.model.RefundReason;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.ApiUrls;
import com.gardano.yzw.util.CommonUtils;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.util.SignUtil;
import com.telratix.lib.dialog.CustomDialog;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;
import com.telratix.lib.xrecyclerview.XRecyclerView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RefundReasonActivity extends BaseTitleActivity implements View.OnClickListener {
	
	private XRecyclerView reasonList;
	private EditText reasonEditText;
	private Button submitButton;
	private RefundReasonAdapter reasonAdapter;
	private String refundType;
	/**
	 * getStringExtra returns null when the extra is absent, so this default is overwritten
	 * whenever an intent exists.
	 */
	private String userCourseId="0";
	private int pageCount=0;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_refundreason);
		setTitleBarBackground(R.color.title_orange);
		if(getIntent()!=null){
			refundType=getIntent().getStringExtra("refundtype");
			userCourseId=getIntent().getStringExtra("usercourseid");
		}
		
		setTitleText("退班");
		// submitButton is assigned in setupViews, which must already have run by this line.
		submitButton.setText("申请退班");
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Runs on every resume, so coming back to this screen refetches and rebinds the reasons.
		if(YZApplication.getInstance().isNetworkAvailable(RefundReasonActivity.this)){
			loadReasons(0);
		}else{
			showLoadError();
		}
	}
	
	private void showLoadError(){
		showError(new ViewClickListener() {
			@Override
			public void onRetryClick(View v) {
				if(YZApplication.getInstance().isNetworkAvailable(RefundReasonActivity.this)){
					loadReasons(0);
				}else{
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}
	
	private void showErrorRetry(String msg){
		// An empty or null server message falls back to a fixed text.
		showEmpty(TextUtils.isEmpty(msg)?"不可退班":msg, new ViewClickListener() {
			@Override
			public void onRetryClick(View v) {
				if(YZApplication.getInstance().isNetworkAvailable(RefundReasonActivity.this)){
					loadReasons(0);
				}else{
					ToastUtils.show(R.string.net_no);
				}
			}
		});
	}
	
	@Override
	protected void setupViews() {
		super.setupViews();
		View headerView = LayoutInflater.from(this).inflate(R.layout.refund_reason_header, null);
		View footerView = LayoutInflater.from(this).inflate(R.layout.refund_reason_footer, null);
		// The other-reason field is in the footer layout, not the activity layout, so it must be
		// looked up on footerView.
		reasonEditText=(EditText) footerView.findViewById(R.id.arr_et_other_reason);
		submitButton=(Button) findViewById(R.id.arr_btn_submit);
		submitButton.setOnClickListener(this);
		reasonList=(XRecyclerView) findViewById(R.id.xrecycler_view);
		reasonList.addHeaderView(headerView);
		reasonList.addFooterView(footerView);
		reasonList.setRefreshProgressStyle(22);
		reasonList.setLaodingMoreProgressStyle(7);
		reasonList.setArrowImageView(R.drawable.ic_font_downgrey);
		LinearLayoutManager linearLayoutManager=new LinearLayoutManager(this);
		linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
		reasonList.setLayoutManager(linearLayoutManager);
		// Starts with no data; bindReasons supplies the reasons once the first load succeeds.
		reasonAdapter=new RefundReasonAdapter(null,this);
		reasonList.setAdapter(reasonAdapter);
		// 设置xrecylerview监听事件
		reasonList.setLoadingListener(new XRecyclerView.LoadingListener() {
					@Override
					public void onRefresh() {
						// Page 1 ends the pull-refresh indicator and toasts on errors rather than
						// replacing the list with an error view.
						loadReasons(1);
					}

					@Override
					public void onLoadMore() {
					}
				});
		
	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.arr_btn_submit:
		if(TextUtils.equals(refundChannel, "3")){
		}else if(TextUtils.equals(refundChannel, "2")){
		}else if(TextUtils.equals(refundChannel, "1")){
		}
			// Copying the selection keeps the free-text reason from being added to the adapter's
			// shared static list.
			List<String> reasons=RefundReasonAdapter.getSelectedReasons()==null?null:new ArrayList<String>(RefundReasonAdapter.getSelectedReasons());
			StringBuffer sb=new StringBuffer();
			if(reasons!=null){
				// Blank text is ignored, but the 80-character limit is measured on the untrimmed
				// text. A null selection is rejected even when text was typed. An empty selection
				// plus text is still accepted.
				if(reasonEditText.getText().toString().trim()!=null && reasonEditText.getText().toString().trim().length()>0){
					if (reasonEditText.getText().toString().length()>80) {
						ToastUtils.show("理由不能超过80个字");
						// This break leaves the switch, so no request or dialog is prepared.
						break;
					}
					reasons.add(reasonEditText.getText().toString());
				}
				if (reasons.size()>0) {
					// Joins the reasons with commas and no trailing separator. For example,
					// selected A and B plus typed C give "A,B,C".
					for (int i = 0; i < reasons.size(); i++) {
						sb.append(reasons.get(i));
						if(i<reasons.size()-1){
							sb.append(",");
						}
					}
				}else {
					ToastUtils.show("请选择退还原因");
					break;
				}
			}else {
				ToastUtils.show("请选择退还原因");
				break;
			}
			headers2.clear();
			headers2.put("token", YZApplication.getInstance().getToken());
			headers2.put("reason", sb.toString());
			headers2.put("user_course_id", userCourseId);
			headers2.put("vcode", CommonUtils.getVersionName(this));
			params2.clear();
			params2.put("param", SignUtil.encryptParams(headers2));
			params2.put("sign", SignUtil.buildSign(headers2));
			// Passes a copy because params2 is cleared and refilled by any loadReasons call, such
			// as one from a resume while the dialog is open.
			showConfirmDialog(new HashMap<String, String>(params2));
			break;

		default:
			break;
		}
	}

	/**
	 * 警告提示框
	 * 
	 * @param params
	 */
	private void showConfirmDialog(final Map<String, String> params) {
		CustomDialog.DialogBuilder dialogBuilder = new CustomDialog.DialogBuilder(this);
		dialogBuilder.setMessage("确定要退班吗？");
		dialogBuilder.setPositiveButton("是", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				startPostRequest(params);
			}
		});
		dialogBuilder.setNegativeButton("否", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				// Declining resets the shared selection and redraws the list, so all checks appear
				// cleared.
				RefundReasonAdapter.getSelectedReasons().clear();
				RefundReasonAdapter.getCheckStates().clear();
				if (reasonAdapter!=null) {
					reasonAdapter.notifyDataSetChanged();
				}
				
			}
		});
		CustomDialog tipDialog = dialogBuilder.create();
		tipDialog.setCanceledOnTouchOutside(false);
		// With both cancel paths off, only the two buttons close the dialog. The key listener
		// below also swallows the search key.
		tipDialog.setCancelable(false);
		tipDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});
		tipDialog.show();
	}

	/**
	 * 发出退班请求
	 * 
	 * @param params
	 */
	private void startPostRequest(Map<String, String> params) {
		showLoading();
		// All four callbacks hide the loading view first. Only the single-object success shows the
		// confirmation message; server messages are toasted as received.
		postRequestWithListener(ApiUrls.getInstance().setRefundUrl, params, 
				new JsonResponseHandler<String>(this, String.class) {
					
					@Override
					protected void onSuccess(String data) {
						hideLoading();
						DialogUtils.showMessageDialog(RefundReasonActivity.this, R.string.shenqingtuiban, true);
					}

					@Override
					protected void onSuccess(ArrayList<String> data) {
						hideLoading();
					}

					@Override
					protected void onMsg(String msg, String errorCode) {
						hideLoading();
						ToastUtils.show(msg);
					}

					@Override
					protected void onFailure(String msg) {
						hideLoading();
						ToastUtils.show(R.string.net_no);
					}
					
				}, 
				new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError networkError) {
						hideLoading();
						ToastUtils.show(R.string.net_no);
					}
				});
	}
	
	/**
	 * 加载退班原因
	 * @param page
	 */
	private void loadReasons(final int page){
		// Same signing sequence as the submit, but it sends the refund type instead of a reason.
		// The fields are built in headers2, then encrypted and signed into params2.
		headers2.clear();
		headers2.put("token", YZApplication.getInstance().getToken());
		headers2.put("user_course_id", userCourseId);
		headers2.put("type", refundType);
		headers2.put("vcode", CommonUtils.getVersionName(this));
		params2.clear();
		params2.put("param", SignUtil.encryptParams(headers2));
		params2.put("sign", SignUtil.buildSign(headers2));
		if(page==0){
			// Only the initial load shows the full progress view; a refresh relies on the list's
			// own indicator.
			showProgress();
		}
		postRequestWithListener(ApiUrls.getInstance().getRefundReasonUrl, params2, new JsonResponseHandler<RefundReason>(this, RefundReason.class) {
			
			@Override
			protected void onSuccess(ArrayList<RefundReason> data) {}

			@Override
			protected void onSuccess(RefundReason data) {
				// Success handling is the same for both pages. A null body shows the retryable
				// empty state with the fallback text.
				hideLoading();
				reasonList.refreshComplete();
				if (data!=null) {
					bindReasons(data);
					showContent();
				}else {
					showErrorRetry(null);
				}
			}

			@Override
			protected void onMsg(String msg, String errorCode) {
				// On the first load a server message becomes the empty state with retry. On a
				// refresh it is only toasted, and the current list stays.
				if(page==0){
					hideLoading();
					showErrorRetry(msg);
				}else{
					reasonList.refreshComplete();
					ToastUtils.show(msg);
				}
			}

			@Override
			protected void onFailure(String msg) {
				// A transport failure during the first load shows the error view, whose retry
				// checks connectivity again before loading.
				if(page==0){
					hideLoading();
					showLoadError();
				}else{
					reasonList.refreshComplete();
					ToastUtils.show(R.string.net_no);
				}
			}
		}, new Response.ErrorListener() {
			
			@Override
			public void onErrorResponse(VolleyError networkError) {
				if(page==0){
					hideLoading();
					showLoadError();
				}else{
					reasonList.refreshComplete();
					ToastUtils.show(R.string.net_error);
				}
			}
		});
			
	}
	
	// 退款渠道标记，仅在只有一种退款方式时设置
	private String refundChannel="";
	/**
	 * 退班原因绑定数据
	 * @param refundReason
	 */
	private void bindReasons(RefundReason refundReason){
		reasonAdapter.setReasons(refundReason.getReasons());
		// Only one channel is picked, when exactly one of the two is present: balance alone gives
		// "1" and cash alone gives "2". When both or neither are present the field keeps its
		// previous value, since it is never reset.
		if(refundReason.getRef_cash() == null ||
				refundReason.getRef_yue() == null){
			if(refundReason.getRef_yue() != null){
				refundChannel = "1";
			}else if(refundReason.getRef_cash() != null){
				refundChannel = "2";
			}
		}
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// The selection is static, so it is cleared here so the next instance starts empty.
		// Outstanding requests for both URLs are then cancelled, so late responses are not
		// delivered to this finished activity.
		RefundReasonAdapter.getSelectedReasons().clear();
		RefundReasonAdapter.getCheckStates().clear();
		RequestManager.cancel(ApiUrls.getInstance().getRefundReasonUrl);
		RequestManager.cancel(ApiUrls.getInstance().setRefundUrl);
	}

}
