/*
 * Debug logging through Log.d under a fixed tag or the caller's tag; String.valueOf turns a null
 * message into "null".
 */
package com.android.managementmaster.util;

import android.util.Log;

public class Logger {

	private static final String TAG = "ManagementMaster";

	public static void logTest(String msg) {
		Log.d(TAG, String.valueOf(msg));
	}

	public static void log(String tag, String msg) {
		Log.d(tag, String.valueOf(msg));
	}
}
