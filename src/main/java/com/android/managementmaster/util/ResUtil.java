/*
 * Resolves resources by name at runtime with getIdentifier in the app's own package, and loads
 * them. A misspelled or removed name gives id 0. inflateLayout, getString and getDrawable then
 * throw, while getIdResource, getAnim and getStyle return the 0, so the error only appears when
 * the code runs.
 */
package com.android.managementmaster.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;

/**
 * 按名字查找应用包里的资源（getIdentifier）。
 */
public class ResUtil {

	private static int getResId(Context context, String name, String type) {
		return context.getResources().getIdentifier(name, type, context.getPackageName());
	}

	public static View inflateLayout(Context context, String name) {
		// No parent is passed, so layout parameters on the XML root are not applied when
		// inflating.
		return LayoutInflater.from(context).inflate(getResId(context, name, "layout"), null);
	}

	public static int getIdResource(Context context, String name) {
		return getResId(context, name, "id");
	}

	public static String getString(Context context, String name) {
		return context.getString(getResId(context, name, "string"));
	}

	public static Drawable getDrawable(Context context, String name) {
		return context.getResources().getDrawable(getResId(context, name, "drawable"));
	}

	public static int getAnim(Context context, String name) {
		return getResId(context, name, "anim");
	}

	public static int getStyle(Context context, String name) {
		return getResId(context, name, "style");
	}

	public static int getColor(Context context, int colorId) {
		return context.getResources().getColor(colorId);
	}
}
