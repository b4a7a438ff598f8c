/*
 * Base activity that sends form-encoded POST requests through the application's shared Volley
 * queue. It turns a network failure into a dismissed dialog, a toast and a debug log line. Each
 * convenience overload pairs the caller's success listener with a matching error listener and
 * hands both to one of two core senders, which differ only in the listener type they accept.
 * Overloads taking pull-to-refresh views also end the refresh and reset the pull mode when a
 * request fails.
 */
package com.gardano.yzw.dances.util;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.gardano.app.YZApplication;

import java.util.Map;

import org.ralrefen.library.BaseActivity;
import com.telratix.lib.util.ToastUtils;

public class YZBaseActivity extends BaseActivity {

	private static final String TAG = YZBaseActivity.class.getSimpleName();

	@Override
	protected void initView() {

	}

	protected void handleNetworkError(VolleyError error) {
		dismissDialog();
		ToastUtils.show("网络出错");
		VolleyLog.d(TAG, "Error: " + error.getMessage());
	}

	/**
	 * Either view may be null. Each non-null one stops refreshing and goes back to
	 * pull-from-start, so a failed load does not leave it stuck in the refreshing state.
	 */
	protected void handleNetworkError(VolleyError error,
			final PullToRefreshScrollView psv, final PullToRefreshListView plv) {
		dismissDialog();
		ToastUtils.show("网络出错");
		VolleyLog.d(TAG, "Error: " + error.getMessage());
		if (psv!=null) {
			psv.onRefreshComplete();  
			psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
		if (plv!=null) {
			plv.onRefreshComplete();  
			plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
		}
	}
/**
 * 发送登录请求
 * @param  reqUrl 请求路径
 * @param  paramMap 传参
 * @param  reqListener Listener
 */ 
	protected void sendLoginRequest(String reqUrl, final Map<String, String> paramMap,
			BaseAuthResponseListener reqListener) {
		// A failed login request only logs the error and dismisses the dialog; no toast is shown
		// on this path.
		sendPostAuthRequest(reqUrl, paramMap, reqListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						dismissDialog();
					}
				});
	}
	/**
	 * volley post请求
	 * @param reqUrl 请求路径
	 * @param paramMap 传参
	 * @param reqListener Listener
	 */
	protected void sendPostAuthRequest(String reqUrl,
			final Map<String, String> paramMap,
			BaseAuthResponseListener reqListener) {
		sendPostAuthRequest(reqUrl, paramMap, reqListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleNetworkError(error);
					}
				});
	}
	/**
	 * psv and plv are captured only for the error path; on success the caller's listener must
	 * finish the refresh itself.
	 */
	protected void sendPostAuthRequest(String reqUrl,
			final Map<String, String> paramMap,
			final PullToRefreshScrollView psv, final PullToRefreshListView plv,
			BaseAuthResponseListener reqListener) {
		sendPostAuthRequest(reqUrl, paramMap, reqListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleNetworkError(error, psv, plv);
					}
				});
	}
	protected void sendPost4ListAuthRequest(String reqUrl,
			final Map<String, String> paramMap,
			BaseAuth4ListResponseListener reqListener) {
		sendPost4ListAuthRequest(reqUrl, paramMap, reqListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleNetworkError(error);
					}
				});
	}
	protected void sendPost4ListAuthRequest(String reqUrl,
			final Map<String, String> paramMap,
			final PullToRefreshScrollView psv, final PullToRefreshListView plv,
			BaseAuth4ListResponseListener reqListener) {
		sendPost4ListAuthRequest(reqUrl, paramMap, reqListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						handleNetworkError(error, psv, plv);
					}
				});
	}
	
	/**
	 * 发送带参的Post请求
	 * 
	 * @param paramMap 传参
	 */
	protected void sendPostAuthRequest(String reqUrl,
			final Map<String, String> paramMap,
			BaseAuthResponseListener reqListener, Response.ErrorListener listener) {
		LogUtils.d("sendPostAuthRequest", reqUrl);
		// The anonymous subclass returns paramMap as the POST form fields. Volley reads it when it
		// builds the request body, so changes made to the map before the request runs are sent.
		StringRequest sr = new StringRequest(Request.Method.POST, reqUrl,
				reqListener, listener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}

		};
		sr.setShouldCache(true);
		YZApplication.getInstance().addToRequestQueue(sr, reqUrl);
	}
	protected void sendPost4ListAuthRequest(String reqUrl,
			final Map<String, String> paramMap,
			BaseAuth4ListResponseListener reqListener, Response.ErrorListener listener) {
		LogUtils.d("sendPostAuthRequest", reqUrl);
		// Built the same way as the other core sender; only the success listener type differs.
		StringRequest sr = new StringRequest(Request.Method.POST, reqUrl,
				reqListener, listener) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}

		};
		sr.setShouldCache(true);
		YZApplication.getInstance().addToRequestQueue(sr, reqUrl);
	}
	
}
