/*
 * Reads and writes boolean flags in the private "versionandstat" shared preferences file;
 * putBoolean commits synchronously, so a later getBoolean sees the new value.
 */
package com.quatenex.stat.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class Prefs {
	public static boolean getBoolean(Context context, String key, boolean defValue) {
		return context.getSharedPreferences("versionandstat",
				Context.MODE_PRIVATE).getBoolean(key, defValue);
	}
	
	public static void putBoolean(Context context, String key, boolean value) {
		SharedPreferences.Editor e = context.getSharedPreferences("versionandstat",
				Context.MODE_PRIVATE).edit();
		e.putBoolean(key, value);
		e.commit();
	}
}
