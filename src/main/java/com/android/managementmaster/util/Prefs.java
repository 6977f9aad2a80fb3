/*
 * Thin static wrappers over SharedPreferenceUtil for boolean, int and string settings, passing key
 * and default straight through. Screens share values through plain string keys such as "name",
 * "header" and "isShowDesk", so a key must be read and written with the same name and type
 * everywhere.
 */
package com.android.managementmaster.util;

import android.content.Context;

import com.talvirio.guard.SharedPreferenceUtil;

/**
 * 所有设置存在同一个文件里（SharedPreferenceUtil）。
 */
public class Prefs {

	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return SharedPreferenceUtil.getBooleanPref(context, key, defValue);
	}

	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferenceUtil.setBooleanPref(context, key, value);
	}

	public static int getInt(Context context, String key, int defValue) {
		return SharedPreferenceUtil.getIntPref(context, key, defValue);
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferenceUtil.setIntPref(context, key, value);
	}

	public static String getString(Context context, String key, String defValue) {
		return SharedPreferenceUtil.getStringPref(context, key, defValue);
	}

	public static void putString(Context context, String key, String value) {
		SharedPreferenceUtil.setStringPref(context, key, value);
	}
}
