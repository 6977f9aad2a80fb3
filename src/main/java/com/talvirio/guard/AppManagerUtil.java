/*
 * Wraps PackageManager and ActivityManager lookups for installed apps, running apps, per-process
 * memory, total available memory and APK parsing. getRunningApps and getMemoryInfo both go through
 * getProcesses, which turns a null process list into an empty one. Memory values are converted to
 * bytes, the unit ByteUtil formats.
 */
package com.talvirio.guard;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageParser;
import android.os.Debug;

/**
 * 应用管理工具: 已安装应用、运行中的应用、进程内存、APK文件解析。
 * 内存大小的单位都是字节(byte), 与ByteUtil一致。
 */
public class AppManagerUtil {

	/** 手机上的全部应用(含系统应用) */
	public static List<ApplicationInfo> getAllApps(Context context) {
		return context.getPackageManager().getInstalledApplications(0);
	}

	/** 用户安装的应用: 非系统应用, 或升级过的系统应用 */
	public static List<ApplicationInfo> getInstalledApps(Context context) {
		List<ApplicationInfo> list = new ArrayList<ApplicationInfo>();
		for (ApplicationInfo info : getAllApps(context)) {
			// An app is kept when FLAG_SYSTEM is clear, or when it is a system app that has been
			// updated; flags with only FLAG_SYSTEM set drop it.
			if ((info.flags & ApplicationInfo.FLAG_SYSTEM) == 0
					|| (info.flags & ApplicationInfo.FLAG_UPDATED_SYSTEM_APP) != 0)
				list.add(info);
		}
		return list;
	}

	/** 正在运行的进程所属的应用, 每个包只出现一次 */
	public static List<PackageInfo> getRunningApps(Context context) {
		List<PackageInfo> list = new ArrayList<PackageInfo>();
		// names records packages already added, so a package shared by several processes is listed
		// once; contains is a linear scan of that list.
		List<String> names = new ArrayList<String>();
		PackageManager pm = context.getPackageManager();
		for (RunningAppProcessInfo process : getProcesses(context)) {
			// A process without a package list contributes nothing.
			if (process.pkgList == null)
				continue;
			for (String pkg : process.pkgList) {
				if (names.contains(pkg))
					continue;
				// Packages that no longer resolve throw NameNotFoundException and are skipped
				// without an entry.
				try {
					PackageInfo info = pm.getPackageInfo(pkg, 0);
					if (info.applicationInfo == null)
						continue;
					names.add(pkg);
					list.add(info);
				} catch (PackageManager.NameNotFoundException e) {
				}
			}
		}
		return list;
	}

	/** 每个运行进程的pid、包名和私有内存(字节) */
	public static List<MemInfo> getMemoryInfo(Context context) {
		List<MemInfo> list = new ArrayList<MemInfo>();
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = getProcesses(context);
		// pids keeps the order of processes, so memInfos[i] matches processes.get(i) in the loop
		// below.
		int[] pids = new int[processes.size()];
		for (int i = 0; i < pids.length; i++)
			pids[i] = processes.get(i).pid;
		Debug.MemoryInfo[] memInfos = am.getProcessMemoryInfo(pids);
		for (int i = 0; i < pids.length; i++) {
			RunningAppProcessInfo process = processes.get(i);
			// dalvikPrivateDirty is reported in KB and multiplied by 1024 into bytes, e.g. 2048
			// becomes 2097152; without a matching memory entry the field is left unset.
			MemInfo info = new MemInfo();
			info.pid = process.pid;
			// The first package of the process names it, or the process name when the package list
			// is null or empty.
			info.packageName = process.pkgList != null && process.pkgList.length > 0 ? process.pkgList[0] : process.processName;
			if (memInfos != null && i < memInfos.length && memInfos[i] != null)
				info.dalvikPrivateDirty = memInfos[i].dalvikPrivateDirty * 1024L;
			list.add(info);
		}
		return list;
	}

	/** 系统可用内存(字节) */
	public static long getAvailMem(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
		am.getMemoryInfo(mi);
		return mi.availMem;
	}

	/** 解析APK文件, 失败时返回null */
	@SuppressWarnings("deprecation")
	public static PackageParser.Package getPackageInfo(String apkPath) {
		try {
			// Any parse failure, not only a missing file, is turned into null.
			return new PackageParser().parsePackage(new File(apkPath), 0);
		} catch (Exception e) {
			return null;
		}
	}

	private static List<RunningAppProcessInfo> getProcesses(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		List<RunningAppProcessInfo> processes = am.getRunningAppProcesses();
		return processes == null ? new ArrayList<RunningAppProcessInfo>() : processes;
	}
}
