/*
 * Shows a bottom-anchored dialog holding a grid of share targets, a cancel button and an optional
 * delete button, and reports choices through ItemListener. Separately, shareHonor posts an honor
 * share to the server: it fills rawParams, derives encrypted and signed values into encodedParams,
 * snapshots them, and sends a Volley POST whose response code picks a toast or a session dialog.
 * The parameter maps are fields, so their entries persist across calls on one instance.
 */
package com.gardano.yzw.util;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.gardano.app.R;
import com.gardano.app.YZApplication;
import com.gardano.yzw.model.ShareInfo;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ShareDialog {
	
	private Context context;
	private Dialog dialog;
	private ItemListener itemListener;
	/**
	 * TreeMap keeps keys sorted, so SignUtil receives the parameters in alphabetical key order.
	 */
	Map<String, String> encodedParams = new TreeMap<String, String>();
	Map<String, String> rawParams = new TreeMap<String, String>();
	
	public ShareDialog(Context context){
		this.context = context;
	}
	
	public void showGridDialog(DialogItemAdapter shareAdapter, final int position) {
		dialog = new Dialog(context, R.style.Dialog_Theme_Vertical);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		LinearLayout layout = (LinearLayout) inflater.inflate(
				R.layout.dialog_bottom, null);
		// A minimum width far larger than the screen makes the layout stretch to the dialog
		// window's full width.
		layout.setMinimumWidth(10000);

		TextView cancel = (TextView) layout.findViewById(R.id.db_tv_cancel);
		TextView delete = (TextView) layout.findViewById(R.id.db_tv_del);
		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}

		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				itemListener.onItemDelete(position, v);
				dismiss();
			}

		});
		// A position of -1 hides delete; any other value is handed back through onItemDelete.
		if (position == -1) {
			delete.setVisibility(View.GONE);
		}

		GridView gridView = (GridView) layout.findViewById(R.id.db_gridView);
		gridView.setAdapter(shareAdapter);
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The dialog closes before the listener runs. The position passed is the tapped
				// grid cell, which shadows the outer parameter, and the id argument is the
				// constant 10000 rather than the adapter's row id.
				dismiss();
				if (itemListener != null) {
					itemListener.onItemSelected(parent, view, position, 10000);
				}
			}
		});

		Window window = dialog.getWindow();
		WindowManager.LayoutParams wl = window.getAttributes();
		wl.x = 0;
		wl.y = -1000;
		// Gravity BOTTOM anchors the window to the bottom edge, and the attributes are applied
		// before the content is set and shown.
		wl.gravity = Gravity.BOTTOM;
		dialog.onWindowAttributesChanged(wl);
		dialog.setCanceledOnTouchOutside(true);
		dialog.setContentView(layout);
		dialog.show();
	}
	
	public void dismiss() {
		if (dialog != null&&dialog.isShowing()) {
			dialog.dismiss();		
		}
	}
	
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
	
	public void setItemListener(ItemListener itemListener) {
		this.itemListener = itemListener;
	}
	
	public interface ItemListener {
		void onItemSelected(AdapterView<?> parent, View view, int position,
				long id);
		void onItemDelete(int position, View v);
	}
	
	public void shareHonor(ShareInfo info, int honorId) {
		rawParams.put("token", YZApplication.getInstance().getToken());
		rawParams.put("image_url", info.getLogo());
		rawParams.put("content", info.getContent());
		rawParams.put("honor_id", honorId+"");
		rawParams.put("vcode", CommonUtils.getVersionName(context));
		// param and sign are both derived from the same rawParams, so all five raw entries must be
		// in place before these two calls.
		encodedParams.put("param", SignUtil.encryptParams(rawParams));
		encodedParams.put("sign", SignUtil.buildSign(rawParams));
		final Map<String, String> requestParams = new TreeMap<String, String>(encodedParams);
		
		// Method 1 is Volley's POST, so getParams supplies the form body.
		StringRequest request = new StringRequest(1,ApiUrls.getInstance().shareCommunityAltUrl,new Response.Listener<String>() {
					
					@Override
					public void onResponse(String arg0) {
						parseResponse(arg0);
					}

					private void parseResponse(String arg0) {
						try {
							JSONObject result = new JSONObject(arg0);
							Logger.log("result", arg0);
							// code is compared as a string: 200 means success, and any code
							// without its own branch shows the failure toast.
							if(TextUtils.equals(result.getString("code"), "200")){
								ToastUtils.show("分享成功");
							}else if(TextUtils.equals(result.getString("code"), "120")) {//登录失效
								DialogUtils.showLoginInvalidPrompt(context);
							}else if(TextUtils.equals(result.getString("code"), "115")) {//是否强制退出
								DialogUtils.showForceLogoutDialog(context);
							}else{
								ToastUtils.show("分享失败");
							}
						} catch (JSONException e) {
							e.printStackTrace();
							ToastUtils.show("分享失败");
						}
					}
				}, new Response.ErrorListener() {
					
					@Override
					public void onErrorResponse(VolleyError arg0) {
						// Transport errors and timeouts show the no-network message instead.
						ToastUtils.show(R.string.net_no);
					}
				}) {

					// Returns a copy taken when this call was made, so a later shareHonor call
					// does not change this request's body.
					@Override
					protected Map<String, String> getParams() {
						return requestParams;
					}

				};
				
				request.setShouldCache(true);
				// Sets a 5000 ms timeout with one retry and a backoff multiplier of 1, so the
				// retry also waits 5000 ms.
				request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1f));
				RequestManager.addRequest(request, ApiUrls.getInstance().shareCommunityAltUrl);
	}
	
	
}
