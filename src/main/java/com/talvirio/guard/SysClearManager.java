/*
 * Scans installed apps for cache size, clears app caches and background processes, and reports
 * memory figures, all through one shared instance created by init. getAppCacheInfo asks the
 * PackageManager for each app's stats. Every answer, or failure, becomes a GET_PKG_SIZE message,
 * and mHandler adds nonzero entries to mAppCacheList and reports progress to the observer.
 * cacheClear and oneKeyCacheClear then read and empty that same list, so they only see apps found
 * by the last scan. The memory methods read ActivityManager and /proc/meminfo and keep no state.
 */
package com.talvirio.guard;

import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.IPackageStatsObserver;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.os.ServiceManager;
import android.util.Log;

import com.talvirio.guard.support.NativeManager;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class SysClearManager {

    /**
     * Service name whose registration with ServiceManager decides, in doKillApp, whether a process
     * is killed by pid or through ActivityManager.
     */
    private static final String FOX_ROOT_SERVICE = "FoxRootService";

    /**
     * Command template; %s receives the cache directory path built in cacheClear.
     */
    private static final String RM_CMD = "rm -r %s";

    /**
     * Message code for one app's scan result on mHandler.
     */
    private static final int GET_PKG_SIZE = 0;
    private static SysClearManager sInstance;
    /** 缓存的app列表 */
    private List<AppCacheInfo> mAppCacheList = new ArrayList<AppCacheInfo>();
    /**
     * Number of apps in the current scan and the divisor for progress, so percent reaches 100 only
     * once mAppCheck equals it.
     */
    private int mAppCount = 0;
    /**
     * Results handled so far in the current scan, including apps with zero cache; reset by each
     * getAppCacheInfo call.
     */
    private int mAppCheck = 0;
    private Context mContext;
    private ActivityManager mAm;
    private PackageManager mPm;

    private CacheInfoObserver mCacheObserver;

    private SysClearManager(Context context) {
        mContext = context;
        mAm = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        mPm = context.getPackageManager();
    }

    /**
     * Returns null until init has been called.
     */
    public static SysClearManager getInstance(){
        return sInstance;
    }
    
    /**
     * Only the first call creates the instance; later calls keep the first Context. It must run on
     * a thread with a Looper, since mHandler is built with the no-argument Handler constructor
     * while the instance is constructed.
     */
    public static void init(Context context){
        if (sInstance == null) {
            sInstance = new SysClearManager(context);
        }
    }
    
    /**
     * 获取缓存文件的列表
     * 
     * @return
     */
    public List<AppCacheInfo> getAppCacheInfoList() {
        return mAppCacheList;
    }

    /**
     * 获取缓存列表
     * 
     * @param cacheInfoObserver
     */
    public void getAppCacheInfo(CacheInfoObserver cacheInfoObserver) {
        // Counters and list are reset before any query starts, so results from a previous scan do
        // not mix into the new count.
        mAppCheck = 0;
        mAppCacheList.clear();
        mCacheObserver = cacheInfoObserver;
        List<ApplicationInfo> apps = AppManagerUtil.getInstalledApps(mContext);
        mAppCount = apps.size();
        for (ApplicationInfo info : apps) {
            try {
                // getPackageSizeInfo is looked up by reflection on the PackageManager's runtime
                // class. An app whose query fails still counts toward progress, as one with no
                // cache, and the loop moves on to the next app.
                Method getSizeInfo = mPm.getClass().getMethod("getPackageSizeInfo", String.class,
                        IPackageStatsObserver.class);
                // The result comes back later through PkgSizeObserver, so this loop returns before
                // the list is filled; the end of the scan is signalled by onCompletion.
                getSizeInfo.invoke(mPm, info.packageName, new PkgSizeObserver(mPm, info));
            } catch (Exception ignored) {
                mHandler.obtainMessage(GET_PKG_SIZE,
                        new AppCacheInfo().setPackageName(info.packageName)).sendToTarget();
            }
        }
    }

    private class PkgSizeObserver extends IPackageStatsObserver.Stub {
        private PackageManager mPm;
        private ApplicationInfo mInfo;

        public PkgSizeObserver(PackageManager pm, ApplicationInfo info) {
            this.mPm = pm;
            this.mInfo = info;
        }

        @Override
        public void onGetStatsCompleted(PackageStats pStats, boolean succeeded) {
            // Icon and label are loaded here, inside the callback, once for each app whose stats
            // arrive.
            Drawable d = mInfo.loadIcon(mPm);
            String name = mInfo.loadLabel(mPm).toString();
            // Only a nonnegative cache size posts a message; a negative one adds nothing to
            // mAppCheck for that app.
            if (pStats.cacheSize >= 0) {
                AppCacheInfo cacheInfo = new AppCacheInfo().setIcon(d).setName(name).setSize(pStats.cacheSize)
                        .setPackageName(mInfo.packageName);
                // The callback may run on a binder thread, so the entry is handed to mHandler,
                // which changes the list and counters on its own thread.
                Message msg = mHandler.obtainMessage(GET_PKG_SIZE);
                msg.obj = cacheInfo;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * 获取内存使用率
     * 
     * @return
     */
    public int getMemUsedPercent() {
        // Percent of memory in use, truncated: with 2048 MB total and 512 MB available, (2048 -
        // 512) / 2048 = 0.75, giving 75.
        long totalMemory = getTotalMemory();
        return (int) (((double) (totalMemory - getAvailMemory()) / totalMemory) * 100);
    }

    /**
     * 获取可用的内存
     * 
     * @return
     */
    public long getAvailMemory() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        mAm.getMemoryInfo(info);
        // availMem is in bytes, the same unit getTotalMemory returns.
        return info.availMem;
    }

    /**
     * 获取总共的内存
     * 
     * @return
     */
    public long getTotalMemory() {
        long totalMemSize = 0;
        String path = "/proc/meminfo";
        String firstLine = null;
        long totalRam = 0;
        // Only the first line is read, and its second whitespace-separated field is taken as
        // kilobytes: "MemTotal:  2048000 kB" splits into MemTotal:, 2048000 and kB, giving 2048000
        // * 1024 bytes.
        try {
            FileReader fileReader = new FileReader(path);
            BufferedReader bufferedReader = new BufferedReader(fileReader);
            firstLine = bufferedReader.readLine();
            String[] arrayOfString = firstLine.split("\\s+");
            totalMemSize = Long.valueOf(arrayOfString[1]).longValue();
            totalRam = totalMemSize * 1024;
            fileReader.close();
            bufferedReader.close();
        } catch (IOException e) {
        }
        // Stays 0 if an IOException is thrown before the value is computed.
        return totalRam;
    }

    /**
     * 根据包名列表清除缓存
     * 
     * @param packages
     * @return
     */
    public int cacheClear(List<String> packages) {
        final List<AppCacheInfo> delList = new ArrayList<AppCacheInfo>();
        long size = 0;
        // Only entries from the last scan are matched; a package missing from mAppCacheList is
        // ignored even if it is in packages.
        for (final AppCacheInfo info : mAppCacheList) {
            if (packages.contains(info.mPackageName)) {
                size += info.mSize;
                final String cmd = String.format(RM_CMD, "/data/data/" + info.mPackageName + "/cache");
                Log.d("fortester", cmd);
                // Each delete runs on its own thread and is not awaited, so the method returns and
                // reports the size before the files may be gone.
                new Thread(new Runnable() {

                    @Override
                    public void run() {
                        NativeManager.exec(cmd,false);
                    }
                }).start();
                delList.add(info);
            }
        }
        // Removal waits until after the loop because removing from an ArrayList while iterating it
        // with for-each throws ConcurrentModificationException.
        mAppCacheList.removeAll(delList);
        if (mCacheObserver != null) {
            // The reported size is the sum of the scanned mSize values of matched entries,
            // narrowed from long to int.
            mCacheObserver.onClear((int) size);
        }
        return (int) size;
    }

    /**
     * 一键清理缓存
     * 
     * @return
     */
    public int oneKeyCacheClear() {
        // Long.MAX_VALUE asks the system to free as much cache as it can; with a null observer no
        // completion callback is received.
        mPm.freeStorageAndNotify(Long.MAX_VALUE, null);
        int size = 0;
        // The reported size is the total from the last scan's list, not a measurement of what
        // freeStorageAndNotify released.
        for (AppCacheInfo info : mAppCacheList) {
            size += info.mSize;
        }
        mAppCacheList.clear();
        if (mCacheObserver != null) {
            mCacheObserver.onClear(size);
        }
        return size;
    }

    public void oneKeyProcessClear() {
        List<MemInfo> list = AppManagerUtil.getMemoryInfo(mContext);
        // Packages the filter contains are skipped; every other package in the memory list is
        // killed.
        ProcessFilter filter = new ProcessFilter(mContext, ProcessFilter.FLAG_KILL_IGNORE);
        for (MemInfo info : list) {
            if (!filter.contains(info.packageName)) {
                doKillApp(info.packageName, info.pid);
            }
        }
    }

    private void doKillApp(String packageName, int pid) {
        if (ServiceManager.getService(FOX_ROOT_SERVICE) != null) {// 有root权限时，直接使用kill来杀进程
            NativeManager.exec("kill " + pid, false);
        } else {// 没有权限，直接调用系统方法来杀进程
            mAm.killBackgroundProcesses(packageName);
        }
    }

    /**
     * Runs on the Looper of the thread that created the instance, so every list and counter update
     * from scan results happens on that one thread.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case GET_PKG_SIZE:
                    AppCacheInfo info = (AppCacheInfo) msg.obj;
                    mAppCheck++;
                    // Apps with zero cache are counted for progress and passed to onUpdate but
                    // kept out of the list.
                    if (info.mSize != 0) {
                        mAppCacheList.add(info);
                    }
                    if (mCacheObserver != null) {
                        // Progress is truncated: after 3 of 40 apps, 3 / 40 * 100 = 7.5 gives 7.
                        // onCompletion fires when the count equals mAppCount.
                        int percent = (int) (((double) mAppCheck / mAppCount) * 100);
                        mCacheObserver.onUpdate(info, percent);
                        if (percent == 100) {
                            mCacheObserver.onCompletion();
                        }
                    }
                    break;
                default:
                    break;
            }
        };
    };

    /** 缓存扫描与清理的回调 */
    public interface CacheInfoObserver {
        /**
         * Called for each handled scan result, with the running percent.
         */
        void onUpdate(AppCacheInfo info, int percent);

        void onCompletion();

        /**
         * Receives the cleared size, computed by cacheClear or oneKeyCacheClear from the scanned
         * mSize values.
         */
        void onClear(int size);
    }
}
