package com.gardano.yzw.datasyn;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

/**
 * Base of the *Data classes: every request body is the two form fields param and sign.
 */
public class BaseData {

	public static List<NameValuePair> listParams(String param, String sign) {
		List<NameValuePair> params = new ArrayList<NameValuePair>();
		params.add(new BasicNameValuePair("param", param));
		params.add(new BasicNameValuePair("sign", sign));
		return params;
	}
}
