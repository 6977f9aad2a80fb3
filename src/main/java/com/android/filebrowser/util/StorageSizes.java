/*
 * Reports total and free bytes of the internal data partition, or of any given path, by
 * multiplying StatFs block counts by the block size.
 */
package com.android.filebrowser.util;

import android.os.Environment;
import android.os.StatFs;

import java.io.File;

public class StorageSizes {

	@SuppressWarnings("deprecation")
	public static long getAvailableInternalBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// Both factors are longs before multiplying, so 1,000,000 free blocks of 4096 bytes give
		// 4,096,000,000 without int overflow.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return availableBlocks * blockSize;
	}

	@SuppressWarnings("deprecation")
	public static long getTotalInternalBytes() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return totalBlocks * blockSize;
	}

	@SuppressWarnings("deprecation")
	public static long getTotalBytes(String path) {
		// Stays 0 when StatFs fails, so callers can't tell a failure from an empty volume.
		long bytes = 0;
		try {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			bytes = totalBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}

	@SuppressWarnings("deprecation")
	public static long getAvailableBytes(String path) {
		// Follows the same rule as getTotalBytes: 0 on any failure.
		long bytes = 0;
		try {
			StatFs stat = new StatFs(path);
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			bytes = availableBlocks * blockSize;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return bytes;
	}
}
