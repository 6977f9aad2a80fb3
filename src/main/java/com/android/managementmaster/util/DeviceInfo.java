/*
 * Public screen-size fields, the app's data folder under external storage (set once when the class
 * loads), and a size formatter that delegates to SizeFormatter.
 */
package com.android.managementmaster.util;

import android.os.Environment;

import com.android.filebrowser.util.SizeFormatter;

/**
 * 屏幕尺寸与应用数据目录。
 */
public class DeviceInfo {

	public static int screenWidth;
	public static int screenHeight;
	public static String appDataPath;

	static {
		appDataPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/ManagementMaster";
	}

	public static String formatFileSize(long size) {
		return SizeFormatter.formatSize(size);
	}
}
