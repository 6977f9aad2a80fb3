/*
 * Sends usage reports as HTTP POSTs on background threads, to addresses that Config loads in the
 * constructor. start reports the install until one such POST succeeds, reports every launch, and
 * schedules a daily repeating alarm aimed at AlermReceiver. send and sendFeedback post the
 * periodic report and a feedback text. Every request carries package name, channel, version code
 * and device model as query parameters.
 */
package com.quatenex.stat.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * 统计：安装(只报一次)、启动、定时(AlermReceiver)，以及意见反馈；地址来自assets/config.xml
 */
public class AlarmStatTask {
	private Context context;

	public AlarmStatTask(Context context) {
		this.context = context;
		// The Config fields are read statically, so loading them here makes them ready before any
		// post reads them.
		new Config(context).loadConfig();
	}

	/**
	 * 程序启动时调用
	 */
	public void start() {
		// The install report is repeated on every start until a POST returns 200 and sets
		// "installed".
		if (!Prefs.getBoolean(context, "installed", false)) {
			post(Config.installStatUrl, null, "installed");
		}
		post(Config.startStatUrl, null, null);
		Intent intent = new Intent(context, AlermReceiver.class);
		// The same request code and intent give the same PendingIntent on each start, so
		// setRepeating replaces the earlier alarm rather than adding another.
		PendingIntent pi = PendingIntent.getBroadcast(context, 0, intent, 0);
		AlarmManager am = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC does not wake the device. The first run is one day from now, then once a day.
		am.setRepeating(AlarmManager.RTC, System.currentTimeMillis() + AlarmManager.INTERVAL_DAY,
				AlarmManager.INTERVAL_DAY, pi);
	}

	/**
	 * 定时统计
	 */
	public void send() {
		post(Config.alarmStatUrl, null, null);
	}

	public void sendFeedback(String content) {
		post(Config.comments, content, null);
	}

	/**
	 * 后台POST；成功后把doneKey记为true
	 */
	private void post(final String url, final String body, final String doneKey) {
		new Thread() {
			@Override
			public void run() {
				try {
					String query = "?packagename=" + URLEncoder.encode(Config.packageName, "UTF-8")
							+ "&channel=" + URLEncoder.encode(Config.channelId, "UTF-8")
							+ "&version=" + context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode
							+ "&model=" + URLEncoder.encode(Build.MODEL, "UTF-8");
					HttpURLConnection conn = (HttpURLConnection) new URL(url + query).openConnection();
					conn.setDoOutput(true);
					OutputStream out = conn.getOutputStream();
					// An empty body is still written, so the request is sent as a POST with a
					// zero-length body.
					out.write(body == null ? new byte[0] : body.getBytes("UTF-8"));
					out.close();
					// doneKey is stored only on HTTP 200. Any exception, including a failed
					// connection, is printed and the request is not retried.
					if (conn.getResponseCode() == HttpURLConnection.HTTP_OK && doneKey != null) {
						Prefs.putBoolean(context, doneKey, true);
					}
					conn.disconnect();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
	}
}
