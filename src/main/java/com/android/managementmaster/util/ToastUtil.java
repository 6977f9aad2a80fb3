/*
 * Shows short toasts, either with the given text or with a string resource looked up by name
 * through ResUtil.
 */
package com.android.managementmaster.util;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

	public static void showResToast(Context context, String name) {
		showToast(context, ResUtil.getString(context, name));
	}

	public static void showToast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}
}
