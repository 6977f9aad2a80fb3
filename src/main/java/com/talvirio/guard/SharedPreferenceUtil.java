/*
 * Typed get and set wrappers over one SharedPreferences file named after the app's package and
 * opened in private mode. Each setter commits at once, writing synchronously before it returns, so
 * any getter call that follows sees the value.
 */
package com.talvirio.guard;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

public class SharedPreferenceUtil {

	/**
	 * getBoolean() of Preference object
	 * @param ctx
	 * @param key
	 * @param defValue
	 * @return
	 */	
	public static boolean getBooleanPref(Context ctx, String key, boolean defValue) {
		
		// The file name comes from getPackageName, so every caller in the app shares one
		// preference file and keys must be unique across features.
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(),Activity.MODE_PRIVATE);		
		// Returns defValue when the key is missing; a key stored with a different type makes the
		// getter throw ClassCastException.
		return pref.getBoolean(key, defValue);
	}
	
	public static void setBooleanPref(Context ctx, String key, boolean value) {
	
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putBoolean(key, value);
		editor.commit();
	}
	
	public static int getIntPref(Context ctx, String key, int defValue) {
		
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(),Activity.MODE_PRIVATE);		
		return pref.getInt(key, defValue);
	}
	
	public static void setIntPref(Context ctx, String key, int value) {
	
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putInt(key, value);
		editor.commit();
	}
	
	
	public static float getFloatPref(Context ctx, String key, float defValue) {
		
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(),Activity.MODE_PRIVATE);		
		return pref.getFloat(key, defValue);
	}
	
	public static void setFloatPref(Context ctx, String key, float value) {
	
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putFloat(key, value);
		editor.commit();
	}
	
	/**
	 * 设置获得SharedPreference中的String 值
	 * @param ctx
	 * @param key
	 * @return
	 */
	public static String getStringPref(Context ctx, String key, String defValue){
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), Activity.MODE_PRIVATE);
		// Callers depend on the default; DataMethod.isForbidApp passes "empty" to detect an unset
		// key.
		return pref.getString(key, defValue);	
	}
	
	/**
	 * 设置存入SharedPreference中的string值
	 * @param ctx
	 * @param key
	 * @param value
	 */
	public static void setStringPref(Context ctx, String key, String value){
		
		SharedPreferences pref = ctx.getSharedPreferences(ctx.getPackageName(), Activity.MODE_PRIVATE);
		SharedPreferences.Editor editor = pref.edit();
		editor.putString(key, value);
		editor.commit();
	}
	
}
