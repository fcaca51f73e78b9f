/*
 * Keeps one Gson, created the first time getInstance is called; getGson then returns that same
 * object, so all callers share one converter.
 */
package com.elberel.saylan.netbusiness;

import com.google.gson.Gson;

/**
 * 对json转换的基本封装
 */
public class GsonUtil {

	private static Gson gson;
	private static GsonUtil gsonUtil;

	private GsonUtil() {
		gson = new Gson();
	}

	public static GsonUtil getInstance() {
		if (gson == null) {
			synchronized (GsonUtil.class) {
				if (gson == null) {
					gsonUtil = new GsonUtil();
				}
			}
		}
		return gsonUtil;
	}

	/**
	 * 获得gson对象，进行json转换
	 */
	public Gson getGson() {
		return gson;
	}
}
