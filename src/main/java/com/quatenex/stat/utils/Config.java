/*
 * Reads update and statistics settings from an XML properties asset named config.xml into public
 * static fields that other classes read directly. loadConfig must run before those fields are
 * used. Until then, or after a failed load, the fields keep their previous values, which start as
 * empty strings.
 */
package com.quatenex.stat.utils;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.InputStream;
import java.util.Properties;

public class Config {
	public static String serverAddress = "";
	public static String jsonUrl = "";
	public static String fileUrl = "";
	public static String packageName = "";
	public static String channelId = "";
	public static String installStatUrl = "";
	public static String startStatUrl = "";
	public static String alarmStatUrl = "";
	public static String comments = "";
	private Context context;
	
	public Config(Context context) {
		this.context = context;
	}
	
	public void loadConfig() {
		try {
			AssetManager am = context.getResources().getAssets();
			InputStream in = am.open("config.xml");
			// The order of these keys fixes the indexes read below.
			String[] keys = readProperties(in, new String[] {"update_server", "update_json", "update_file", "update_packagename", "channle_id", "stat_install", "stat_start", "stat_alarm", "comments"});
			serverAddress = keys[0];
			jsonUrl = keys[1];
			fileUrl = keys[2];
			packageName = keys[3];
			channelId = keys[4];
			installStatUrl = keys[5];
			startStatUrl = keys[6];
			alarmStatUrl = keys[7];
			comments = keys[8];
			in.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private String[] readProperties(InputStream in, String[] keys) throws Exception {
		Properties pro =new Properties();
		pro.loadFromXML(in);
		for(int i = 0; i < keys.length; i++) {
			// Replaces each key in the caller's array with its value in place, and a missing key
			// gives an empty string.
			keys[i] = pro.getProperty(keys[i], "");
		}
		in.close();
		return keys;
	}
	
}
