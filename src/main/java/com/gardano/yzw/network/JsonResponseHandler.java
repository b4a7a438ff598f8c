/*
 * Turns a Volley string response into calls on the subclass's callbacks. The body is read as a
 * ResponseBean envelope. Code "200" deserializes its data into T, as a list when the data is a
 * JSON array and as one object otherwise. "115" shows the forced-logout dialog and then reports
 * through onMsg, and every other code goes to onMsg, with "120" also showing the login-invalid
 * prompt. An empty body or any exception leads to onFailure plus a toast from handleError, and the
 * constructor's context is what hides the loading view and hosts dialogs.
 */
package com.gardano.yzw.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.gardano.app.R;
import com.gardano.yzw.model.ResponseBean;
import com.gardano.yzw.util.DialogUtils;
import com.telratix.lib.base.BaseActivity;
import com.telratix.lib.util.JsonUtil;
import com.telratix.lib.util.Logger;
import com.telratix.lib.util.ToastUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * @description：json的数据返回处理类。针对数据code进行相应的业务处理。
 */
public abstract class JsonResponseHandler<T extends Serializable> implements
        Response.Listener<String> {
    private Class<T> cls;
    private Context mContext;

    public JsonResponseHandler(Context context, Class<T> cls) {
        this.mContext = context;
        // cls is the target type for the single object and for each element of a list payload.
        this.cls = cls;
    }

    /**
     * 返回单条数据回调
     *
     * @param t
     */
    protected abstract void onSuccess(T t);

    /**
     * 返回多条数据回调
     *
     * @param list
     */
    protected abstract void onSuccess(ArrayList<T> list);

    /**
     * 网络请求错误回调
     *
     * @param msg
     */
    protected abstract void onFailure(String msg);

    /**
     * 服务器返回错误异常回调
     *
     * @param str  信息
     * @param code code码
     */
    protected abstract void onMsg(String str, String code);

    /**
     * 账号失效的code=115处理
     */
    protected void handleUnauthorized() {
        // The loading view is hidden only when the context is a BaseActivity; any other context
        // still gets the dialog.
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideLoading();
        }
        DialogUtils.showForceLogoutDialog(mContext);
    }

    /**
     * 请求错误调取提示语
     *
     * @param str
     */
    protected void handleError(String str) {
        if (mContext instanceof BaseActivity) {
            ((BaseActivity) mContext).hideLoading();
        }
        if (TextUtils.isEmpty(str)) {
            ToastUtils.show(R.string.net_error);
        } else {
            ToastUtils.show(str);
        }
    }

    @Override
    public void onResponse(String response) {
        Logger.d("response: " + response);
        if (!TextUtils.isEmpty(response)) {
            try {
                ResponseBean responseBean = JsonUtil.fromJson(response, ResponseBean.class);
                // A null envelope calls onFailure without the toast that the exception path adds.
                if (responseBean == null)
                    onFailure("failed request");
                else {
                    // 请求成功
                    if (responseBean.getCode() != null && TextUtils.equals(responseBean.getCode(), "200")) {
                        // The data field is turned back into JSON text so it can be parsed again
                        // into cls, since the envelope itself is read without knowing T.
                        String data = JsonUtil.toJson(responseBean.getData());
                        Logger.a("resule_json", data);
                        if (responseBean.getData() == null) {
                        }
                        if (responseBean.getData() instanceof List) {
                            onSuccess(fromJsonList(data, cls));
                        } else {
                            onSuccess(JsonUtil.fromJson(data, cls));
                        }
                    }
                    // 账号失效情况
                    else if (responseBean.getCode() != null && TextUtils.equals(responseBean.getCode(), "115")) {
                        handleUnauthorized();
                        // The logout dialog is shown before onMsg runs, with a fixed message
                        // instead of the server's.
                        onMsg("账号已失效", responseBean.getCode());
                    } else {
                        // 失败情况下，处理数据。
                        onMsg(responseBean.getMsg(), responseBean.getCode());
                        // 对登陆过期的情况进行提示处理
                        if (responseBean.getCode() != null && TextUtils.equals(responseBean.getCode(), "120")) {
                            // Code 120 has already reached onMsg above; this only adds hiding the
                            // loading view and the login-invalid prompt.
                            if (mContext instanceof BaseActivity) {
                                ((BaseActivity) mContext).hideLoading();
                            }
                            DialogUtils.showLoginInvalidPrompt(mContext);
                        }
                    }
                }
            } catch (Exception e) {
                // Exceptions thrown inside the subclass's onSuccess or onMsg also land here, so
                // they surface as onFailure and a toast.
                e.printStackTrace();
                onFailure("数据请求失败");
                handleError("数据请求失败");
            }
        } else {
            // An empty body gives onFailure, and the empty string makes handleError toast the
            // generic network error.
            onFailure("网络出错!");
            handleError("");
        }
    }


    /**
     * 将Json数据解析成相应的映射对象
     *
     * @param json    Json数据
     * @param cls     映射列表中对象的类型
     * @param <T>     映射的类型
     * @return List<T>
     */
    private <T> ArrayList<T> fromJsonList(String json, Class<T> cls) {
        ArrayList<T> mList = new ArrayList<>();
        // The whole text must be a JSON array; with a null cls the result is an empty list.
        JsonArray jsonArray = new JsonParser().parse(json).getAsJsonArray();
        if (cls != null) {
            for (JsonElement jsonElement : jsonArray) {
                mList.add(JsonUtil.fromJson(jsonElement, cls));
            }
        }
        return mList;
    }
}
