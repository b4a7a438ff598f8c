/*
 * Abstract fragment base that sends form-encoded POST requests through Volley and RequestManager.
 * postRequest routes failures to onError, which shows the net_error toast and logs the message,
 * while postRequestWithListener lets the caller supply its own error listener. Subclasses must
 * implement initView.
 */
package com.gardano.yzw.base;

import android.support.v4.app.Fragment;
import android.view.View;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.gardano.app.R;
import com.gardano.yzw.network.JsonResponseHandler;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.util.Map;

public abstract  class BaseNetworkFragment extends Fragment {

    private static final String TAG = BaseNetworkFragment.class.getSimpleName();

    protected abstract void initView(View view);

    protected void onError(VolleyError error) {
        ToastUtils.show(R.string.net_error);
        VolleyLog.d(TAG, "Error: " + error.getMessage());
    }


    // 请求Network
    protected void postRequest(String url, final Map<String, String> requestParams,
                               JsonResponseHandler handler) {
        postRequestWithListener(url, requestParams, handler, new com.android.volley.Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        });
    }

    // 请求Network
    protected void postRequestWithListener(String url, final Map<String, String> requestParams,
                                           JsonResponseHandler handler, com.android.volley.Response.ErrorListener errorListener) {
        Logger.log("sendPostAuthRequest", url);
        // Method 1 is POST and the map from getParams becomes the form body. No retry policy is
        // set, so the request keeps Volley's default rather than the 30 s policy the activity base
        // uses.
        StringRequest request = new StringRequest(1, url, handler, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }
        };
        request.setShouldCache(true);
        RequestManager.addRequest(request, url);
    }

}
