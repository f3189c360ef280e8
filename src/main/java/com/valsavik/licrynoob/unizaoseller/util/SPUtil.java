/*
 * Typed wrapper over one private SharedPreferences file named by sName. put picks the editor
 * method from the value's runtime type and applies the change asynchronously, and get picks the
 * reader from the default's type, so a key must be read back with a default of the same type it
 * was stored with.
 */
package com.valsavik.licrynoob.unizaoseller.util;

import android.content.Context;
import android.content.SharedPreferences;

public class SPUtil {

	public static Context sContext;
	public static String sName;

	private static SharedPreferences getSP() {
		return sContext.getSharedPreferences(sName, Context.MODE_PRIVATE);
	}

	/**
	 * 保存数据，按值的类型存入
	 */
	public static void put(String key, Object value) {
		SharedPreferences.Editor editor = getSP().edit();
		if (value instanceof Integer) {
			editor.putInt(key, (Integer) value);
		} else if (value instanceof Boolean) {
			editor.putBoolean(key, (Boolean) value);
		} else if (value instanceof Float) {
			editor.putFloat(key, (Float) value);
		} else if (value instanceof Long) {
			editor.putLong(key, (Long) value);
		} else {
			// Any other type, including Double or null, is stored as its String.valueOf text, so
			// null becomes "null".
			editor.putString(key, String.valueOf(value));
		}
		editor.apply();
	}

	/**
	 * 读取数据，类型由默认值决定
	 */
	public static Object get(String key, Object defaultValue) {
		SharedPreferences sp = getSP();
		if (defaultValue instanceof Integer) {
			return sp.getInt(key, (Integer) defaultValue);
		} else if (defaultValue instanceof Boolean) {
			return sp.getBoolean(key, (Boolean) defaultValue);
		} else if (defaultValue instanceof Float) {
			return sp.getFloat(key, (Float) defaultValue);
		} else if (defaultValue instanceof Long) {
			return sp.getLong(key, (Long) defaultValue);
		} else {
			// A null default reaches this branch and returns null when the key is absent.
			return sp.getString(key, (String) defaultValue);
		}
	}

	public static void remove(String key) {
		getSP().edit().remove(key).apply();
	}
}
