package com.gardano.yzw.dances.util;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Response;

/**
 * Volley listener of the old screens: the screen reads the answer itself in processData; an empty
 * answer goes to processEmptyData. T names what the answer holds.
 */
public abstract class BaseAuth4ListResponseListener<T> implements Response.Listener<String> {

	protected Context mContext;

	public BaseAuth4ListResponseListener(Context context) {
		this.mContext = context;
	}

	@Override
	public void onResponse(String response) {
		if (TextUtils.isEmpty(response)) {
			processEmptyData(response);
		} else {
			processData(response);
		}
	}

	protected abstract void processData(String response);

	protected abstract void processEmptyData(String response);
}
