/*
 * Paths and mount state of the primary external storage, plus a scan for another writable volume
 * next to it.
 */
package com.android.managementmaster.util;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储路径。
 */
public class StorageUtil {

	public static String getExternalStoragePath() {
		return Environment.getExternalStorageDirectory().getAbsolutePath();
	}

	public static String getExternalStorageParent() {
		return Environment.getExternalStorageDirectory().getParent();
	}

	public static boolean isExternalStorageReadable() {
		String state = Environment.getExternalStorageState();
		return Environment.MEDIA_MOUNTED.equals(state) || Environment.MEDIA_MOUNTED_READ_ONLY.equals(state);
	}

	/** 第二张 SD 卡的根目录，没有时返回 null。 */
	public static String findSdCardPath() {
		String primary = getExternalStoragePath();
		File[] roots = new File(getExternalStorageParent()).listFiles();
		if (roots != null) {
			for (File root : roots) {
				// Scans the folders beside primary storage. The first writable directory that is
				// not the primary itself is returned, so listing order decides which one wins when
				// several qualify.
				if (root.isDirectory() && root.canWrite() && !root.getAbsolutePath().equals(primary)) {
					return root.getAbsolutePath();
				}
			}
		}
		return null;
	}
}
