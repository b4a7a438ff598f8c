/*
 * Turns a raw response string from a Volley request into callbacks by parsing it as a ResponseBean
 * envelope and branching on its code. Code 200 re-serializes the data field and decodes it into
 * dataClass, going to onListSuccess when data is a list and onSuccess otherwise. Codes 115 and 120
 * also show login prompts, and every non-200 code reaches onError. An empty body calls onFailure
 * and then onNoConnection.
 */
package com.gardano.yzw.yzqnew;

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
 * HTTP请求的json数据处理类，可拓展
 */
public abstract class JsonResponseHandler<T extends Serializable> implements Response.Listener {
    private Context context;
    private Class<T> dataClass;

    @Override
    public void onResponse(Object response) {
        // Volley hands the body over as Object, and the cast assumes the request delivers a
        // String.
        handleResponse((String) response);
    }

    public JsonResponseHandler(Context context, Class<T> dataClass) {
        this.context = context;
        this.dataClass = dataClass;
    }

    /**
     * The context must be a BaseActivity or the cast throws; loading is hidden before the login
     * prompt shows.
     */
    protected void onLoginRequired() {
        ((BaseActivity)context).hideLoading();
        DialogUtils.showLoginInvalidPrompt(context);
    }

    protected void onNoConnection() {
        ((BaseActivity)context).hideLoading();
        ToastUtils.showToast(R.string.net_error);
    }

    /**
     * 处理相应结果
     *
     * @param result 返回数据
     */
    public void handleResponse(String result) {
        /** 错误码
         115：没有登陆
         120：登录过期
         */
        Logger.debug("response: " + result);
        String temp = result.replace("\"\"\"\"", "\"''\"")
                .replaceAll("\\\n","\n").replace("\\\r","\r")
                .replace("\\\b","\b").replace("\\\t","\t");
        if (!TextUtils.isEmpty(temp)) {
            ResponseBean responseBean = JsonUtil.fromJson(temp, ResponseBean.class);
            if (responseBean == null) {
                onFailure("failed request");
                return;
            }
            // The data field is turned back into JSON so it can be decoded again as dataClass; for
            // example, data holding a two-object array goes through parseJsonList and yields a
            // two-element list.
            if (responseBean.getCode() != null && TextUtils.equals(responseBean.getCode(), "200")) {
                String json = JsonUtil.toJson(responseBean.getData());
                Logger.debug("resule_json", json);
                if (responseBean.getData() instanceof List) {
                    onListSuccess(parseJsonList(json, dataClass));
                } else {
                    onSuccess(JsonUtil.fromJson(json, dataClass));
                }
            } else if (TextUtils.equals(responseBean.getCode(), "115")) {//没有登录
                // For 115 the login handler runs first, and then onError receives the same message
                // and code.
                onLoginRequired();
                onError(responseBean.getMsg(), responseBean.getCode());
            } else {
                onError(responseBean.getMsg(), responseBean.getCode());
                if (responseBean.getCode() != null && TextUtils.equals(responseBean.getCode(), "120")) {
                    ((BaseActivity)context).hideLoading();
                    DialogUtils.showForceLogoutDialog(context);
                }

            }
        } else {
            onFailure("no connection");
            onNoConnection();
        }
    }

    private <T> ArrayList<T> parseJsonList(String json, Class<T> clazz) {
        ArrayList<T> dataCodeList = new ArrayList<>();
        // The method's own T shadows the class's T; a null clazz returns an empty list without
        // decoding any element.
        JsonArray array = new JsonParser().parse(json).getAsJsonArray();
        if (clazz != null) {
            for (final JsonElement elem : array) {
                dataCodeList.add(JsonUtil.fromJson(elem, clazz));
            }
        }
        return dataCodeList;
    }

    protected abstract void onSuccess(T response);

    protected abstract void onFailure(String error);

    protected abstract void onError(String msg, String errorCode);

    protected abstract void onListSuccess(ArrayList<T> response);
}
