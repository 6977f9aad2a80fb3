/*
 * Downloads a file over HTTP on this thread into the external storage root and reports through the
 * given Handler. Message what 1 carries the percent done as a Long, what 2 means the file was
 * written, and what 3 means any exception along the way. installApk rebuilds the same path from
 * the same fileName through getFile, so both calls must be given matching names.
 */
package com.quatenex.stat.utils;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到SD卡，通过handler报告进度(1,百分比)、完成(2)、失败(3)
 */
public class DownloadThread extends Thread {
	private Handler handler;
	private String url;
	private String fileName;

	public DownloadThread(Context context, Handler handler, String url, String fileName) {
		this.handler = handler;
		this.url = url;
		this.fileName = fileName;
	}

	@Override
	public void run() {
		try {
			HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
			// Any status other than 200, redirects included, becomes an exception so that the
			// failure branch sends message 3.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new Exception("HTTP " + conn.getResponseCode());
			}
			// getContentLength gives -1 when the server sends no length; total is then not
			// positive and every progress message carries 0.
			long total = conn.getContentLength();
			long done = 0;
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(getFile(fileName));
			byte[] buf = new byte[8192];
			for (int n; (n = in.read(buf)) > 0; ) {
				out.write(buf, 0, n);
				done += n;
				// Percent is done*100/total in long arithmetic, e.g. 4096 of 8192 bytes gives 50;
				// one message goes out per chunk read.
				handler.obtainMessage(1, total > 0 ? done * 100 / total : 0L).sendToTarget();
			}
			out.close();
			in.close();
			handler.sendEmptyMessage(2);
		} catch (Exception e) {
			e.printStackTrace();
			handler.sendEmptyMessage(3);
		}
	}

	/**
	 * Only the last name segment of fileName is kept, so "a/b/app.apk" and "app.apk" both resolve
	 * to app.apk in the external storage root.
	 */
	private static File getFile(String fileName) {
		return new File(Environment.getExternalStorageDirectory(), new File(fileName).getName());
	}

	/**
	 * 调用系统安装程序安装下载的apk
	 */
	public static void installApk(String fileName, Context context) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setDataAndType(Uri.fromFile(getFile(fileName)), "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}
}
