/*
 * Activity base that sends form-encoded POST requests and multipart uploads through Volley,
 * handing each built request to RequestManager.addRequest with the URL as the second argument.
 * postRequest wraps postRequestWithListener with a listener that calls onError, which shows the
 * net_error toast and logs the message, and subclasses may override onError. Every request built
 * here turns caching on and uses a 30 s timeout with one retry. Resume and pause are reported to
 * the analytics agent, and onDestroy dismisses the dialog held by DialogUtils.
 */
package com.gardano.yzw.base;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.gardano.app.R;
import com.gardano.yzw.network.JsonResponseHandler;
import com.gardano.yzw.util.DialogUtils;
import com.gardano.yzw.yzqnew.MultipartRequest;
import com.telratix.lib.base.BaseActivity;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.RequestManager;
import com.telratix.lib.util.ToastUtils;

import java.io.File;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

public class BaseNetworkActivity extends BaseActivity {
    private static final String TAG = BaseNetworkActivity.class.getSimpleName();

    protected Map<String, String> params = new TreeMap<String, String>();
    protected Map<String, String> headers = new TreeMap<String, String>();

    @Override
    protected void setupViews() {}

    /**
     * Default failure handling for postRequest; a null error message is logged as the text null.
     */
    protected void onError(VolleyError error) {
        ToastUtils.show(R.string.net_error);
        VolleyLog.d(TAG, "Error: " + error.getMessage());
    }

    // 请求Network
    public void postRequest(String url, final Map<String, String> requestParams,
                            JsonResponseHandler handler) {
        // Every postRequest failure reaches onError, so overriding onError changes error handling
        // for all of them.
        postRequestWithListener(url, requestParams, handler, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                onError(error);
            }
        });
    }

    // 请求Network
    public void postRequestWithListener(String url, final Map<String, String> requestParams,
                                        JsonResponseHandler handler, Response.ErrorListener errorListener) {
        Logger.log("sendPostAuthRequest", url);
        // Method 1 is Volley's Request.Method.POST; Volley form-encodes the map returned by
        // getParams into the body and sends no body when that map is null or empty.
        StringRequest request = new StringRequest(1, url, handler, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }
        };
        request.setShouldCache(true);
        // Timeout 30000 ms, one retry, backoff multiplier 1.0: Volley grows the timeout by itself
        // times the multiplier on retry, so the second attempt waits 60000 ms (30000 + 30000 ×
        // 1.0).
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                1, 1.0f));
        RequestManager.addRequest(request, url);
    }

    // 请求Network
    public void postRequestWithListener(String url, final Map<String, String> requestParams,
                                        com.gardano.yzw.yzqnew.JsonResponseHandler handler, Response.ErrorListener errorListener) {
        // Builds the same request as the overload above; only the handler type differs, and either
        // type is passed to StringRequest as its success listener.
        Logger.log("sendPostAuthRequest", url);
        StringRequest request = new StringRequest(1, url, handler, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }
        };
        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                1, 1.0f));
        RequestManager.addRequest(request, url);
    }

    /**
     * Like postRequestWithListener but with a queue priority, where null falls back to NORMAL;
     * Volley's queue takes higher priorities first and keeps submission order within one priority.
     */
    public void postRequestWithPriority(String url, final Map<String, String> requestParams, final Request.Priority priority,
                                        JsonResponseHandler handler, Response.ErrorListener errorListener) {
        Logger.log("sendPostAuthRequest", url);
        StringRequest request = new StringRequest(1, url, handler, errorListener) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            public Request.Priority getPriority() {
                return priority == null ? Request.Priority.NORMAL : priority;
            }
        };
        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(
                30 * 1000,
                1, 1.0f));
        RequestManager.addRequest(request, url);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Runs after super.onDestroy and dismisses whatever dialog DialogUtils currently holds.
        DialogUtils.dismissMaterialDialog();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below so each resume reported to the analytics agent is
        // matched by a pause.
        com.umeng.analytics.MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        com.umeng.analytics.MobclickAgent.onPause(this);
    }

    protected void postFileRequest(String url, final Map<String, String> requestParams, File file,
                                   com.gardano.yzw.yzqnew.JsonResponseHandler handler, Response.ErrorListener errorListener) {
        // A null file gives an empty file name, and the null file is still passed to
        // MultipartRequest.
        String fileName = file != null ? file.getName()
                : "";
        MultipartRequest request = new MultipartRequest(url, errorListener, handler, fileName, file, requestParams) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            // Uploads always use NORMAL priority, with no caller override.
            @Override
            public Request.Priority getPriority() {
                return Request.Priority.NORMAL;
            }
        };

        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                1, 1.0f));

        RequestManager.addRequest(request, url);
    }

    protected void postFilesRequest(String url, final Map<String, String> requestParams, List<File> files,
                                    com.gardano.yzw.yzqnew.JsonResponseHandler handler, Response.ErrorListener errorListener) {
        // Sends the whole list in one multipart request; unlike postFileRequest, no file name is
        // computed here.
        MultipartRequest request = new MultipartRequest(url, errorListener, handler, files, requestParams) {
            @Override
            protected Map<String, String> getParams() {
                return requestParams;
            }

            @Override
            public Request.Priority getPriority() {
                return Request.Priority.NORMAL;
            }
        };

        request.setShouldCache(true);
        request.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                1, 1.0f));

        RequestManager.addRequest(request, url);
    }


}
