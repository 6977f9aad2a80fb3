/*
 * Redraws an app icon onto a fixed 72x72 ARGB bitmap so list rows get icons of equal size.
 */
package com.talvirio.guard;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * 绘图工具
 */
public class CanvasMethod {

	/** 列表图标的边长(像素) */
	private static final int ICON_SIZE = 72;

	/** 把应用图标缩放为统一大小的位图 */
	public static Drawable scaleDrawable(Drawable drawable) {
		if (drawable == null)
			return null;
		Bitmap bitmap = Bitmap.createBitmap(ICON_SIZE, ICON_SIZE, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// Bounds are set on the given drawable itself, and the icon is stretched to the square
		// whatever its aspect ratio.
		drawable.setBounds(0, 0, ICON_SIZE, ICON_SIZE);
		drawable.draw(canvas);
		return new BitmapDrawable(bitmap);
	}
}
