/*
 * Wraps a single shared Gson; fromJson turns any parse exception into a null result.
 */
package com.welnera.bentonotice.util;

import com.google.gson.Gson;

public class JsonUtil {

	private static Gson gson = new Gson();

	/** 空串或格式错误时返回null */
	public static <T> T fromJson(String json, Class<T> clazz) {
		try {
			return gson.fromJson(json, clazz);
		} catch (Exception e) {
			return null;
		}
	}

	public static String toJson(Object object) {
		return gson.toJson(object);
	}
}
