/*
 * Formats byte counts with binary units (1 KB = 1024 bytes) and two decimals.
 */
package com.talvirio.guard;

/**
 * 字节数格式化。所有参数的单位都是字节(byte)。
 */
public class ByteUtil {

	private static final long KB = 1024;
	private static final long MB = KB * 1024;
	private static final long GB = MB * 1024;

	/** 按大小自动选择单位, 如 512B, 1.50KB, 20.00MB, 1.20GB */
	public static String format(long bytes) {
		// The first threshold reached picks the unit, e.g. 1572864 bytes gives "1.50MB"; negative
		// values fall through to the plain form, such as "-5B".
		if (bytes >= GB)
			return String.format("%.2fGB", (double) bytes / GB);
		if (bytes >= MB)
			return String.format("%.2fMB", (double) bytes / MB);
		if (bytes >= KB)
			return String.format("%.2fKB", (double) bytes / KB);
		return bytes + "B";
	}

	/** 以MB为单位, 如 812.50MB */
	public static String formatToMb(long bytes) {
		return String.format("%.2fMB", (double) bytes / MB);
	}
}
