package com.gardano.yzw.base;

import android.support.v4.b.m;
import android.view.View;

import com.b.a.a.i;
import com.b.a.r;
import com.b.a.s;
import com.gardano.app.R;
import com.gardano.yzw.network.JsonResponseHandler;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.util.Map;

/**
 * Fragment counterpart of BaseNetworkActivity, with only the plain post helpers.
 */
public abstract  class BaseNetworkFragment extends m {

    private static final String TAG = BaseNetworkFragment.class.getSimpleName();

    protected abstract void initView(View view);

    protected void onError(r error) {
        ToastUtils.show(R.string.net_error);
        s.b(TAG, "Error: " + error.getMessage());
    }


    // 请求Network
    protected void postRequest(String url, final Map<String, String> requestParams,
                               JsonResponseHandler handler) {
        // Failures go to onError, which subclasses may override.
        postRequestWithListener(url, requestParams, handler, new com.b.a.m.a() {
            @Override
            public void onErrorResponse(r error) {
                onError(error);
            }
        });
    }

    // 请求Network
    protected void postRequestWithListener(String url, final Map<String, String> requestParams,
                                           JsonResponseHandler handler, com.b.a.m.a errorListener) {
        Logger.log("sendPostAuthRequest", url);
        i request = new i(1, url, handler, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }
        };
        // Unlike the activity helpers, this one sets no retry policy.
        request.setShouldCache(true);
        RequestManager.addRequest(request, url);
    }

}
