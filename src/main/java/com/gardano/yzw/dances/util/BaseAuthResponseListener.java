package com.gardano.yzw.dances.util;

import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

/**
 * Volley listener of the old screens that reads the answer {"code","msg","data"} itself: on code
 * "200" the data, read as T (the type argument of the subclass), goes to processSubData; an empty
 * answer, or any other code (its msg is shown), goes to processEmptyData.
 */
public abstract class BaseAuthResponseListener<T> implements Response.Listener<String> {

	protected Context mContext;

	public BaseAuthResponseListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onResponse(String response) {
		if (TextUtils.isEmpty(response)) {
			processEmptyData(response);
			return;
		}
		JsonObject obj = new JsonParser().parse(response).getAsJsonObject();
		if (!"200".equals(obj.get("code").getAsString())) {
			Toast.makeText(mContext, obj.get("msg").getAsString(), Toast.LENGTH_SHORT).show();
			processEmptyData(response);
			return;
		}
		processSubData(readData(obj.get("data")));
	}

	@SuppressWarnings("unchecked")
	private T readData(JsonElement data) {
		Type type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
		if (type == String.class && data.isJsonPrimitive()) {
			return (T) data.getAsString();
		}
		return new Gson().fromJson(data, type);
	}

	protected abstract void processSubData(T response);

	protected abstract void processEmptyData(String response);
}
