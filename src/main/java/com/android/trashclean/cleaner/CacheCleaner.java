/*
 * Singleton that scans every installed app's cache size and can then free that cache, read memory
 * figures and kill background processes. scanCache calls the package manager's getPackageSizeInfo
 * through reflection for each app. Each result comes back through a binder callback and is posted
 * to a Handler, which counts it, keeps apps with non-zero cache and reports the percentage to the
 * CleanListener. cleanCache then asks the system to free storage through freeStorageAndNotify and
 * reports the summed size of the items it found. Scan state lives in instance fields, so a new
 * scan resets the previous one.
 */
package com.android.trashclean.cleaner;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageDataObserver;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.RemoteException;
import android.os.ServiceManager;
import android.os.StatFs;

import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.MemInfo;
import com.talvirio.guard.ProcessFilter;
import com.talvirio.guard.support.NativeManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class CacheCleaner
{
	/**
	 * Built from the first caller's context, which is kept for the life of the process; contexts
	 * passed to later calls are ignored.
	 */
	private static CacheCleaner instance;
	
	private Context context;
	private ActivityManager activityManager;
	private PackageManager packageManager;
	private Handler handler;
	/**
	 * Holds only apps with non-zero cache; it is changed on the handler's thread and by
	 * cleanCache.
	 */
	private List<CacheItem> trashItems;
	private int totalPackages;
	private int scannedPackages;
	private CleanListener listener;
	
	private CacheCleaner(Context context)
	{
		trashItems = new ArrayList<CacheItem>();
		totalPackages = 0;
		scannedPackages = 0;
		this.context = context;
		activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		packageManager = context.getPackageManager();
		// The Handler binds to the looper of the thread that first calls getInstance. Stats
		// callbacks arrive on binder threads and are routed here so that the counter and the list
		// change on one thread.
		handler = new Handler()
		{
			@Override
			public void handleMessage(Message msg)
			{
				switch (msg.what) {
					case 0:
						CacheItem ci = (CacheItem) msg.obj;
						++scannedPackages;
						if (ci.cacheSize != 0) trashItems.add(ci);
						if (listener != null) {
							// Example: 50 of 200 apps scanned gives 25; onScanFinished fires only
							// when the count reaches every app and the integer percent is exactly
							// 100.
							int percent = (int) (((double) scannedPackages / (double) totalPackages) * 100);
							listener.onItemScanned(ci, percent);
							if (percent == 100)
								listener.onScanFinished();
						}
						break;
				}
			}
		};
	}
	
	public static CacheCleaner getInstance(Context context)
	{
		if (instance == null) instance = new CacheCleaner(context);
		return instance;
	}
	
	public List<CacheItem> getTrashItems()
	{
		return trashItems;
	}
	
	public void scanCache(CleanListener listener)
	{
		// Counters are reset before the calls go out; results arrive asynchronously, so trashItems
		// is still filling after this method returns.
		scannedPackages = 0;
		trashItems.clear();
		this.listener = listener;
		List<ApplicationInfo> apps = AppManagerUtil.getAllApps(context);
		totalPackages = apps.size();
		for (ApplicationInfo app : apps) {
			try {
				Method method = packageManager.getClass().getMethod("getPackageSizeInfo", String.class,
						IPackageStatsObserver.class);
				method.invoke(packageManager, app.packageName, new PackageStatsCallback(packageManager, app));
			} catch (Exception e) {
				// counted as scanned with no cache, so the progress still reaches 100
				handler.sendMessage(handler.obtainMessage(0, new CacheItem().setPackageName(app.packageName)));
			}
		}
	}
	
	private class PackageStatsCallback extends IPackageStatsObserver.Stub
	{
		private PackageManager packageManager;
		private ApplicationInfo appInfo;
		
		public PackageStatsCallback(PackageManager packageManager, ApplicationInfo appInfo)
		{
			this.packageManager = packageManager;
			this.appInfo = appInfo;
		}
		
		@Override
		public void onGetStatsCompleted(PackageStats pStats, boolean succeeded)
		{
			Drawable icon = appInfo.loadIcon(packageManager);
			String name = appInfo.loadLabel(packageManager).toString();
			// Items with a negative size are never posted.
			if (pStats.cacheSize >= 0) {
				CacheItem ci = new CacheItem().setIcon(icon).setName(name).setCacheSize(pStats.cacheSize)
						.setPackageName(appInfo.packageName);
				Message msg = handler.obtainMessage(0);
				msg.obj = ci;
				handler.sendMessage(msg);	
			}
		}
	}
	
	public int getMemoryUsagePercent()
	{
		long total = getTotalMemory();
		// Example: total 4 GB and 1 GB available gives (4-1)/4 = 75 percent.
		return (int) (((double) (total-getAvailableMemory())/(double) total) * 100);
	}
	
	public long getAvailableMemory()
	{
		ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		activityManager.getMemoryInfo(info);
		return info.availMem;
	}
	
	public long getTotalMemory()
	{
		long totalMemory = 0;
			try {
				FileReader fr = new FileReader("/proc/meminfo");
				BufferedReader bf = new BufferedReader(fr);
				String line = bf.readLine();
				// The first line of /proc/meminfo has the form "MemTotal: <n> kB", so after
				// splitting on whitespace, fields[1] is the kilobyte count.
				String[] fields = line.split("\\s+");
				// /proc/meminfo reports kB; multiply as long to avoid int overflow
				totalMemory = Long.valueOf(fields[1]).longValue() * 1024;
				fr.close();
				bf.close();
				
				return totalMemory;
			} catch (IOException e) {}
			
			// Returns 0 if the file cannot be read.
			return totalMemory;
	}
	
	public long cleanCache()
	{
		// freeStorage completes asynchronously, so the total reported is the sum the last scan
		// found, not a measured amount.
		freeStorage(context);
		long total = 0;
		for (CacheItem ci : trashItems) {
			total += ci.cacheSize;
		}
		// Clearing the list means a second clean reports 0 until the next scan.
		trashItems.clear();
		if (listener != null) listener.onCleanFinished(total);
		return total;
	}
	
	public static void freeStorage(Context context)
	{
		try {
			PackageManager packageManager = context.getPackageManager();
			Method method = packageManager.getClass().getMethod("freeStorageAndNotify", long.class, IPackageDataObserver.class);
			// Asks for the whole data partition's size minus one byte, more than can ever be free,
			// so the system trims as much app cache as it can.
			Long size = getTotalStorage()-1;
			method.invoke(packageManager, size, new IPackageDataObserver.Stub()
			{
				@Override
				public void onRemoveCompleted(final String packageName, final boolean succeeded)
						throws RemoteException { }
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static long getTotalStorage()
	{
		String path = Environment.getDataDirectory().getPath();
		StatFs st = new StatFs(path);
		long blockSize = st.getBlockSize();
		// Block count times block size gives the partition size in bytes, multiplied as long.
		return st.getBlockCount() * blockSize;
	}
	
	public void killProcesses()
	{
		List<MemInfo> memInfos = AppManagerUtil.getMemoryInfo(context);
		ProcessFilter processFilter = new ProcessFilter(context, ProcessFilter.FLAG_KILL_IGNORE);
		
		for (MemInfo info : memInfos) {
			// Packages held by the filter are skipped.
			if (!processFilter.contains(info.packageName))
				killProcess(info.packageName, info.pid);
		}
	}
	
	private void killProcess(String packageName, int pid)
	{
		// If the named system service is registered, the process is killed by pid through a shell
		// command; otherwise the system kills the package's background processes.
		if (ServiceManager.getService("FoxRootService") != null) {
			NativeManager.exec("kill "+pid, false);
		} else {
			activityManager.killBackgroundProcesses(packageName);
		}
	}
}
