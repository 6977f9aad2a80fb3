/*
 * Downloads application packages over HTTP, keyed by package name, with resume from a byte offset,
 * and reports progress to a callback on the main thread. startDownload records a DownloadThreadRun
 * in mThreads and submits it to a one-thread executor, so downloads run one at a time and later
 * ones wait in the queue. Each runnable writes into a file in mDownloadDir starting at its resume
 * offset, and checks a lock-guarded stop flag after every chunk. stopDownload, cancelStopDownload
 * and stopAllDownload only toggle that flag. Events go through sendDownloadEvent, which posts them
 * to the main looper, drops finished or failed entries from mThreads and calls AllPause once the
 * table is empty.
 */
package com.talvirio.guard.util.appmgr.update;

import android.content.Context;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.util.Log;

import com.talvirio.guard.BufferedRandomAccessFile;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Hashtable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpClient;

public class MultiDownloadItemUpdate {
    
    /** 下载线程最大个数*/
    private static final int DOWNLOAD_MAX_COUNT = 5;
    
    private static final String TAG = "MultiDownloadItem";
    // 下载开始
    private static final int DOWNLOAD_START = 1;
    // 下载更新
    private static final int DOWNLOAD_UPDATE = 2;
    // 下载结束
    private static final int DOWNLOAD_FINISH = 3;
    // 下载失败
    private static final int DOWNLOAD_ERROR = 4;
    // 刷新
    private static final int DOWNLOAD_REFRESH = 1;
    // 下载暂停
    private static final int DOWNLOAD_PAUSE = 5;
    // 开启的下载线程个数
    private static final int THREAD_NUMMBER = 1;
    

    /**
     * 下载信息类
     */
    static class DownloadInfo {
        // 名字
        public String mDownloadInfoName = null;
        // Url地址
        public String mDownloadInfoUrl = null;
        // 下载线程
        public Thread mDownloadInfoThread = null;
        // 下载类
        public DownloadThreadRun mDownloadInfoThreadRun = null;

        /**
         * startDownload passes null for the thread because the executor owns the threads; only the
         * runnable is used later to pause or resume.
         */
        public DownloadInfo(String name, String url, Thread thread, DownloadThreadRun run) {
            mDownloadInfoName = name;
            mDownloadInfoUrl = url;
            mDownloadInfoThread = thread;
            mDownloadInfoThreadRun = run;
        }
    }

    // 是否开始下载
    private boolean isBegin;
    // 下载线程和下载信息的Hash
    private Hashtable<String, DownloadInfo> mThreads = new Hashtable<String, DownloadInfo>();
    // 下载文件夹
    private File mDownloadDir = null;
    // 上下文环境
    private Context mContext;
    // 主线程的Handler
    private Handler mMainHandler = null;
    // 默认的回调对象
    DownloadItemCb mCb = null;
  //线程池
	private ExecutorService mExecutorService = null;

    /**
     * 构造函数
     * 
     * @param c  上下文参数
     * @param cb 回调
     */
    public MultiDownloadItemUpdate(Context c,DownloadItemCb cb) {
        mContext = c;
        // Bound to the main looper, so every callback runs on the UI thread, whichever worker
        // sends it.
        mMainHandler = new Handler(Looper.getMainLooper());
        mCb = cb;
        // With THREAD_NUMMBER at 1, the pool runs one download at a time. Queued tasks are still
        // counted in mThreads.
        mExecutorService  = Executors.newFixedThreadPool(THREAD_NUMMBER);
    }

    /**
     * 是否可以继续下载
     * 
     * @return true 可以
     */
    public boolean canDownload() {
        // Queued and running entries both count, so with a maximum of 5 this returns false only
        // once 6 or more entries exist.
        if (mThreads.size() > DOWNLOAD_MAX_COUNT) {
            return false;
        }

        return true;
    }

    /**
     * 开始下载文件
     * 
     * @param pkgname 包名
     * @param appName 应用名
     * @param verName 版本名
     * @param url URL地址
     * @param cb 回调函数
     * @param startPosition 下载起始位置
     */
    public boolean startDownload(String pkgname, String appName, String verName, String url, DownloadItemCb cb,
            long startPosition) {
        // 如果已经存在该线程,则取消暂停
        if (mThreads.containsKey(pkgname)) {
            // An existing entry is resumed instead of starting a second task, and the url, cb and
            // startPosition passed in are ignored. Hashtable rejects null values, so di is null
            // only if another thread removed the entry after containsKey.
            DownloadInfo di = mThreads.get(pkgname);
            if (null == di) {
                Log.v(TAG,"startDownload di == null");
                return false;
            }
            // 取消暂停该线程
            di.mDownloadInfoThreadRun.cancelStopDownload();
            return true;
        }

    	// Downloads need mounted external storage. mkdir creates only the last element of
    	// UpdateConstantUpdate.DOWNLOAD_FILE.
    	if(Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED))
    	{
    		mDownloadDir = new File(UpdateConstantUpdate.DOWNLOAD_FILE);
            if (!mDownloadDir.exists()) {
                mDownloadDir.mkdir();
            } else if (mDownloadDir.exists()) {
                // A plain file sitting at the directory path aborts the start.
                if (!mDownloadDir.isDirectory()) {
                    Log.v(TAG,"startDownload download dir error");
                    return false;
                }
            }
    		
    	}else{
    		Log.v(TAG,"startDownload SDCARD remove");
    		return false;
    	}

        DownloadInfo di = null;
        // isBegin is a single field shared by all downloads, so it holds the value from the most
        // recent call.
        if (startPosition == 0) {
            isBegin = true;
        } else {
            isBegin = false;
        }
        // 启动线程下载Url文件
        DownloadThreadRun runnable = new DownloadThreadRun(pkgname, appName, verName, url, cb, startPosition);
        // The task is submitted before its map entry is put. The pause branch in run checks
        // containsKey before removing for this reason.
        mExecutorService.execute(runnable);
        di = new DownloadInfo(pkgname, url, null, runnable);
        mThreads.put(pkgname, di);

        return true;
    }

    /**
     * 暂停下载
     * 
     * @param pkgname 包名
     */
    public void stopDownload(String pkgname) {
        // 没有此线程
        if (!mThreads.containsKey(pkgname)) {
            Log.v(TAG,"stopDownload mThreads.contains(name)");
            return;
        }

        DownloadInfo di = mThreads.get(pkgname);

        // 没有此线程
        if (null == di) {
            Log.v(TAG,"stopDownload di == null");
            return;
        }
        Log.v(TAG,"stopDownload");

        // 停止该线程
        di.mDownloadInfoThreadRun.stopDownload();
        // The entry is removed at once, so a later startDownload for the same package creates a
        // new runnable rather than resuming this one, and cancelStopDownload finds nothing. If the
        // task is still queued when stopped, it later runs, writes one chunk, then sends
        // DOWNLOAD_PAUSE.
        mThreads.remove(pkgname);
    }

    /**
     * 取消暂停标志
     * 
     * @param pkgname 包名
     */
    public void cancelStopDownload(String pkgname) {
        // 没有此线程
        if (!mThreads.containsKey(pkgname)) {
            Log.v(TAG,"cancelStopDownload mThreads.contains(name)");
            return;
        }

        DownloadInfo di = mThreads.get(pkgname);

        // 没有此线程
        if (null == di) {
            Log.v(TAG,"cancelStopDownload di == null");
            return;
        }
        Log.v(TAG,"cancelStopDownload");

        // 取消暂停该线程
        di.mDownloadInfoThreadRun.cancelStopDownload();
    }
    /**
     * 停止所有线程下载
     */
    public void stopAllDownload() {
        // Only the flags are set here. Each entry is removed by its own runnable when it reaches
        // the pause check.
        for (String name : mThreads.keySet()) {
            DownloadInfo di = mThreads.get(name);

            // 没有此线程
            if (null == di) {
                continue;
            }

            // 停止此线程
            di.mDownloadInfoThreadRun.stopDownload();
        }
    }
    /**
     * 下载线程类
     */
    class DownloadThreadRun implements Runnable {
        // 包名
        private String mDownloadThreadName = null;
        // 应用名
        private String mDownloadAPPName = null;
        // 版本名
        private String mDownloadVerName = null;

        // 下载Url
        private String mDownloadThreadUrl = null;
        // 下载的回调
        private DownloadItemCb mDownloadThreadCb = null;
        // 是否暂停下载
        private boolean mDownloadThreadStop = false;
        // 用于同步锁
        private Object mDownloadThreadStopLock = new Object();
        // 下载文件的起始位置
        private long mDownloadThreadStartPosition = 0;

        // 下载的本地文件
        private File mDownloadThreadFile = null;
        // 下载的本地文件大小
        private long mDownloadThreadFileSize = 0;
        // 已经下载了多少
        private long mDownloadThreadDownloadSize = 0;
        /**
         * 构造函数
         * 
         * @param pkgName 包名
         * @param appName 应用名
         * @param verName 版本名
         * @param url Url路径
         * @param cb 回调
         * @param startPosition 下载起始位置
         */
        public DownloadThreadRun(String pkgName, String appName, String verName, String url, DownloadItemCb cb,
                long startPosition) {
            mDownloadThreadName = pkgName;
            mDownloadAPPName = appName;
            mDownloadVerName = verName;
            mDownloadThreadUrl = url;
            mDownloadThreadCb = cb;
            mDownloadThreadStartPosition = startPosition;
        }
        /**
         * 暂停下载
         */
        public void stopDownload() {
            // The flag is read under the same lock after every chunk and at end of stream, so a
            // change takes effect on the next chunk.
            synchronized (mDownloadThreadStopLock) {
                mDownloadThreadStop = true;
            }
        }

        /**
         * 取消暂停下载
         */
        public void cancelStopDownload() {
            synchronized (mDownloadThreadStopLock) {
                mDownloadThreadStop = false;
            }
        }

        @Override
        public void run() {
            // Background priority keeps the network and disk work from competing with the UI
            // thread.
            Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);
            InputStream inputStream = null;
            HttpClient httpClient = null;
            BufferedRandomAccessFile threadfile = null;
            boolean exists = false;
            String realApkName = null;

            realApkName = UpdateConstantUpdate.getRealApkName(mDownloadAPPName, mDownloadVerName);
            mDownloadThreadFile = new File(mDownloadDir, realApkName);
            // Existence is captured before the file is opened, because opening it for writing
            // creates it.
            exists = mDownloadThreadFile.exists();

            try {  // 启动Http连接
                // Canonical resolution makes a name such as "../x.apk" fail here. The resulting
                // IOException is reported as DOWNLOAD_ERROR like any other failure.
                if (!isInsideDir(mDownloadDir, mDownloadThreadFile)) {
                    throw new IOException("invalid apk name: " + realApkName);
                }
                URL url = new URL(mDownloadThreadUrl);
                // conn is used only to learn the full length. conn2 makes the ranged GET. For a
                // length of 1000 and a resume offset of 400, the header is "bytes=400-999".
                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                HttpURLConnection conn2 = (HttpURLConnection) url.openConnection();
                mDownloadThreadFileSize = conn.getContentLength();

                conn2.setReadTimeout(12 * 1000);
                conn2.setRequestMethod("GET");
                conn2.setRequestProperty("Range", "bytes=" + mDownloadThreadStartPosition + "-"
                        + (mDownloadThreadFileSize - 1));
                conn2.connect();
                // A 206 reply keeps the resume offset. For a status of 400 or above,
                // getInputStream throws, which ends in DOWNLOAD_ERROR.
                if (conn2.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    mDownloadThreadStartPosition = 0; // the server ignored the Range and sends the whole file
                }
                inputStream = conn2.getInputStream();
                threadfile = new BufferedRandomAccessFile(mDownloadThreadFile, "rwd");
                // Only a new file is sized to the full length. A partial file from an earlier run
                // keeps its bytes, and writing continues after them.
                if (!exists) {
                    threadfile.setLength(mDownloadThreadFileSize);

                }
                // Writing starts at the resume offset, which must match where the server's content
                // starts.
                threadfile.seek(mDownloadThreadStartPosition);
                // offset counts bytes since the last progress event. mDownloadThreadDownloadSize
                // counts all bytes in the file, including those from before a resume.
                int offset = 0;
                mDownloadThreadDownloadSize = mDownloadThreadStartPosition;

                // Reads go through a 5 KB buffer, and each read is written before the stop flag is
                // checked.
                byte[] buf = new byte[1024 * 5];

                // 按块下载
                while (true) {
                    int readSize = inputStream.read(buf);

                    if (readSize != -1) {
                        threadfile.write(buf, 0, readSize);
                    } else {
                        // End of stream reports DOWNLOAD_FINISH only if no pause was requested.
                        // The map entry is removed later, on the main thread.
                        synchronized (mDownloadThreadStopLock) {
                            if (false == mDownloadThreadStop) {
                                sendDownloadEvent(mDownloadThreadCb, DOWNLOAD_FINISH, mDownloadThreadName, mDownloadAPPName, 0, 0);
                            }
                        }
                        break;
                    }
                    offset = offset + readSize;
                    mDownloadThreadDownloadSize = mDownloadThreadDownloadSize + readSize;

                    // 通知进度
                    int per = (int)((offset * 100) / mDownloadThreadFileSize);
                    // An update is sent only after more than 1% new data has arrived. For a
                    // 1,000,000-byte file, four 5120-byte reads give offset 20480, so per is 2 and
                    // the total percentage is sent. A zero length makes the division throw, which
                    // ends in DOWNLOAD_ERROR.
                    if (per > 1) {
                        per = (int)((mDownloadThreadDownloadSize * 100) / mDownloadThreadFileSize);
                        sendDownloadEvent(mDownloadThreadCb, DOWNLOAD_UPDATE, mDownloadThreadName, mDownloadAPPName, per, 0);
                        offset = 0;
                    }

                    // On pause, the total written so far goes out as the position. A caller can
                    // pass it back as startPosition to resume.
                    synchronized (mDownloadThreadStopLock) {
                        if (true == mDownloadThreadStop) {
                            if (mThreads.containsKey(mDownloadThreadName)) {
                                mThreads.remove(mDownloadThreadName);
                            }
                            sendDownloadEvent(mDownloadThreadCb, DOWNLOAD_PAUSE, mDownloadThreadName, mDownloadAPPName, 0,
                                    mDownloadThreadDownloadSize);

                            break;
                        }
                    }
                }
            } catch (Exception e) {
                // 下载失败
                e.printStackTrace();
                // Any failure, from a bad URL to a rejected file name, is reported. The handler
                // then drops the entry.
                sendDownloadEvent(mDownloadThreadCb, DOWNLOAD_ERROR, mDownloadThreadName, mDownloadAPPName, 0, 0);
                Log.v("MultiDownloadItem1",e.toString());
            } finally {
                try {
                    if (inputStream != null) {
                        inputStream.close();
                    }
                    if (threadfile != null) {
                        threadfile.close();
                    }
                } catch (IOException e) {
                    // 下载失败
                    e.printStackTrace();
                    // A close failure reports an error even after a normal finish, so a caller can
                    // receive DOWNLOAD_FINISH followed by DOWNLOAD_ERROR.
                    sendDownloadEvent(mDownloadThreadCb, DOWNLOAD_ERROR, mDownloadThreadName, mDownloadAPPName, 0, 0);
                    Log.v("MultiDownloadItem2",e.toString());
                }

                if (null != httpClient) {
                    httpClient.getConnectionManager().shutdown();
                }
            }
        }
    }
    
    /**
     * Canonical paths resolve "..", and the appended separator stops "/data/dl" from matching
     * "/data/dl2/x.apk".
     */
    private static boolean isInsideDir(File dir, File file) throws IOException {
        String base = dir.getCanonicalPath();
        String target = file.getCanonicalPath();
        String prefix = base.endsWith(File.separator) ? base : base + File.separator;
        return target.startsWith(prefix);
    }

    /***
     * 发送下载事件给回调函数
     * 
     * @param cb
     * @param which
     * @param pkgname
     * @param appname
     * @param progress
     * @param position
     */
    private void sendDownloadEvent(DownloadItemCb cb, int which, String pkgname, String appname, int progress,
            long position) {

        // Every event is posted, so callbacks and the map removals below run on the main thread in
        // the order the events were posted. A non-null cb given to startDownload takes precedence
        // over the constructor's mCb.
        synchronized (mMainHandler) {
            // 使用主线程更新UI
            mMainHandler.post(new Runnable() {
                @Override
                public void run() {
                    switch (which) {
                        case DOWNLOAD_START:
                            if (null != cb) {
                                cb.DownloadStart(pkgname, appname);
                            } else if (null != mCb) {
                                mCb.DownloadStart(pkgname, appname);
                            }

                            break;
                        case DOWNLOAD_UPDATE:
                            if (null != cb) {
                                cb.DownloadUpdate(pkgname, appname, progress);
                            } else if (null != mCb) {
                                mCb.DownloadUpdate(pkgname, appname, progress);
                            }
                            break;
                        case DOWNLOAD_FINISH:

                            if (null != cb) {
                                cb.DownloadFinish(pkgname, appname);
                            } else if (null != mCb) {
                                mCb.DownloadFinish(pkgname, appname);
                            }
                            // FINISH and ERROR remove the entry here. PAUSE does not, because the
                            // worker has already removed it.
                            mThreads.remove(pkgname);

                            break;
                        case DOWNLOAD_ERROR:
                            if (null != cb) {
                                cb.DownloadError(pkgname, appname);
                            } else if (null != mCb) {
                                mCb.DownloadError(pkgname, appname);
                            }
                            mThreads.remove(pkgname);

                            break;
                        case DOWNLOAD_PAUSE:
                            if (null != cb) {
                                cb.DownloadPause(pkgname, appname, position);
                            } else if (null != mCb) {
                                mCb.DownloadPause(pkgname, appname, position);
                            }
                            break;
                        default:
                            break;
                    }

                    // 没有下载任务时通知
                    if (mThreads.size() == 0) {
                        if (cb != null) {
                            cb.AllPause();
                        } else if (mCb != null) {
                            mCb.AllPause();
                        }
                    }
                }
            });
        }

    }
    /**
     * All methods are called on the main thread. endPosition in DownloadPause is the total number
     * of bytes in the local file.
     */
    public interface DownloadItemCb {
        public void DownloadStart(String pkgname, String appName);

        public void DownloadUpdate(String pkgname, String appName, int percent);

        public void DownloadFinish(String pkgname, String appName);
 
        public void DownloadError(String pkgname, String appName);

        public void DownloadPause(String pkgname, String appName, long endPosition);
         
        public void AllPause();

    }

}
