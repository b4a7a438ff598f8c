package com.gardano.yzw.dances.fragment;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.gardano.app.YZApplication;
import com.gardano.yzw.dances.util.BaseAuth4ListResponseListener;
import com.gardano.yzw.dances.util.LogUtils;
import com.ralrefen.pulltorefresh.library.PullToRefreshBase;
import com.ralrefen.pulltorefresh.library.PullToRefreshListView;
import com.ralrefen.pulltorefresh.library.PullToRefreshScrollView;
import com.telratix.lib.util.ToastUtils;

import java.util.Map;

import org.ralrefen.library.BaseFragment;

/**
 * Base fragment of the old screens, with the Volley POST helper of YZBaseActivity.
 */
public class YZBaseFragment extends BaseFragment {

	private static final String TAG = YZBaseFragment.class.getSimpleName();

	/**
	 * Posts paramMap to reqUrl. On a network error the dialog closes, a toast tells of it, and
	 * the given pull-to-refresh views (either may be null) end their refresh.
	 */
	protected void sendPost4LilstRequest(String reqUrl, final Map<String, String> paramMap,
			final PullToRefreshScrollView psv, final PullToRefreshListView plv,
			BaseAuth4ListResponseListener reqListener) {
		LogUtils.d("sendPost4LilstRequest", reqUrl);
		StringRequest sr = new StringRequest(Request.Method.POST, reqUrl, reqListener,
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						dismissDialog();
						ToastUtils.show("网络出错");
						VolleyLog.d(TAG, "Error: " + error.getMessage());
						if (psv != null) {
							psv.onRefreshComplete();
							psv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
						if (plv != null) {
							plv.onRefreshComplete();
							plv.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
						}
					}
				}) {
			@Override
			protected Map<String, String> getParams() throws AuthFailureError {
				return paramMap;
			}
		};
		sr.setShouldCache(true);
		YZApplication.getInstance().addToRequestQueue(sr, reqUrl);
	}
}
