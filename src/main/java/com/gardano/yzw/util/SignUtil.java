package com.gardano.yzw.util;

import com.gardano.app.YZApplication;
import com.telratix.lib.base.AesCipher;
import com.telratix.lib.base.PrefsUtil;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Map;
import java.util.TreeMap;

/**
 * Builds the two form fields of every request: "param", the business parameters as a JSON object
 * encrypted with AesCipher, and "sign", an MD5 over the same parameters. The AES key is the stored
 * setting "param_key" (DEFAULT_PARAM_KEY when none is stored); the server holds the same key.
 */
public class SignUtil {

	public static final String KEY_PARAM_KEY = "param_key";
	/** 16 bytes, AES-128. The server stand-in's seed config holds the same default. */
	public static final String DEFAULT_PARAM_KEY = "yzw-param-key-16";

	private static String paramKey() {
		return PrefsUtil.getPrefs(YZApplication.getInstance()).getString(KEY_PARAM_KEY, DEFAULT_PARAM_KEY);
	}

	private static AesCipher cipher() {
		try {
			return new AesCipher(paramKey().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * The map as {"key":"value",...}, encrypted. Values go in as they are: screens that send free
	 * text escape it for JSON themselves and sign the unescaped text.
	 */
	public static String encryptParams(Map<String, String> params) {
		StringBuilder json = new StringBuilder("{");
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (json.length() > 1) {
				json.append(',');
			}
			json.append('"').append(entry.getKey()).append("\":\"").append(value(entry.getValue())).append('"');
		}
		return cipher().encrypt(json.append('}').toString());
	}

	/**
	 * MD5 (lower-case hex) of "k1=v1&k2=v2&...&key=<param key>", the pairs sorted by key.
	 */
	public static String buildSign(Map<String, String> params) {
		StringBuilder text = new StringBuilder();
		for (Map.Entry<String, String> entry : new TreeMap<String, String>(params).entrySet()) {
			text.append(entry.getKey()).append('=').append(value(entry.getValue())).append('&');
		}
		text.append("key=").append(paramKey());
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(text.toString().getBytes("UTF-8"));
			StringBuilder hex = new StringBuilder();
			for (byte b : digest) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Decrypts a value the server sent encrypted (the user's phone); null when it can't. */
	public static String decrypt(String text) {
		return cipher().decrypt(text);
	}

	/**
	 * The token and the current time (seconds) encrypted as {"timestamp":..,"token":..}, URL-encoded
	 * for the query of an H5 page address.
	 */
	public static String encryptWithTimestamp(String token) {
		Map<String, String> map = new TreeMap<String, String>();
		map.put("token", token);
		map.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
		try {
			return URLEncoder.encode(encryptParams(map), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			throw new IllegalStateException(e);
		}
	}

	private static String value(String value) {
		return value == null ? "" : value;
	}
}
