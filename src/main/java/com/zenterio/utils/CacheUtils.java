/*
 * Stores strings under keys in one private SharedPreferences file named "cache", read back with a
 * caller-given default.
 */
package com.zenterio.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 缓存工具：以SharedPreferences保存字符串（服务器的回复以请求地址为键）
 */
public class CacheUtils {
	private static final String CACHE_FILE_NAME = "cache";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(CACHE_FILE_NAME, Context.MODE_PRIVATE);
	}

	public static String getString(Context context, String key, String defValue) {
		return getPreferences(context).getString(key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		// commit writes before it returns, so a getString right after it sees the value.
		getPreferences(context).edit().putString(key, value).commit();
	}
}
