package com.telratix.lib.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;

/**
 * 
 * @Description: Gson 工具类
 */
public class JsonUtil {

	private final static Gson gson = new GsonBuilder().setDateFormat("yyyy-MM-dd'T'HH:mm:ss").create();

	/**
	 * From Json
	 * @param json
	 * @param classOfT
	 */
	public static <T> T fromJson(final JsonElement json, final Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	/**
	 * From Json
	 * @param json
	 * @param classOfT
	 */
	public static <T> T fromJson(final String json, final Class<T> classOfT) {
		return gson.fromJson(json, classOfT);
	}

	/**
	 * ToJson
	 * @param src
	 */
	public static String toJson(final Object src) {
		return gson.toJson(src);
	}
}
