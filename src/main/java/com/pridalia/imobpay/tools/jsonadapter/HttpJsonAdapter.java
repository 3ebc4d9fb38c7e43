/*
 * Lazily creates a single instance that parses JSON text into an object of a given class with one
 * shared Gson. getInstance is synchronized, so concurrent first calls still create only one
 * instance.
 */
package com.pridalia.imobpay.tools.jsonadapter;

import com.google.gson.Gson;

/**
 * JSON 文本 转 对象
 */
public class HttpJsonAdapter {
	private static HttpJsonAdapter instance;
	private Gson gson = new Gson();

	public static synchronized HttpJsonAdapter getInstance() {
		if (instance == null) {
			instance = new HttpJsonAdapter();
		}
		return instance;
	}

	public <T> T get(String json, Class<T> cls) {
		return gson.fromJson(json, cls);
	}
}
