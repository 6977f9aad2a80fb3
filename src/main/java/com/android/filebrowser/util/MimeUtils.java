package com.android.filebrowser.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import java.io.File;
import java.util.HashMap;

public class MimeUtils {
	
	/**
	 * Keys are lowercase extensions with the leading dot, the same form getMimeType extracts.
	 */
	static HashMap<String, String> mimeTypes = new HashMap<String, String>(64, 1.0f); 
	
	/**
	 * Calling it again just overwrites each key with the same value; it returns the shared map
	 * itself.
	 */
	public static final HashMap<String, String> initMimeTypes() {
		mimeTypes.put(".3gp", "video/3gpp");
		mimeTypes.put(".apk", "application/vnd.android.package-archive");
		mimeTypes.put(".asf", "video/x-ms-asf");
		mimeTypes.put(".avi", "video/x-msvideo");
		mimeTypes.put(".bin", "application/octet-stream");
		mimeTypes.put(".bmp", "image/bmp");
		mimeTypes.put(".c", "text/plain");
		mimeTypes.put(".class", "application/octet-stream");
		mimeTypes.put(".conf", "text/plain");
		mimeTypes.put(".cpp", "text/plain");
		mimeTypes.put(".doc", "application/msword");
		mimeTypes.put(".exe", "application/octet-stream");
		mimeTypes.put(".gif", "image/gif");
		mimeTypes.put(".gtar", "application/x-gtar");
		mimeTypes.put(".gz", "application/x-gzip");
		mimeTypes.put(".h", "text/plain");
		mimeTypes.put(".htm", "text/html");
		mimeTypes.put(".html", "text/html");
		mimeTypes.put(".jar", "application/java-archive");
		mimeTypes.put(".java", "text/plain");
		mimeTypes.put(".jpeg", "image/jpeg");
		mimeTypes.put(".jpg", "image/jpeg");
		mimeTypes.put(".js", "application/x-javascript");
		mimeTypes.put(".log", "text/plain");
		mimeTypes.put(".m3u", "audio/x-mpegurl");
		mimeTypes.put(".m4a", "audio/mp4a-latm");
		mimeTypes.put(".m4b", "audio/mp4a-latm");
		mimeTypes.put(".m4p", "audio/mp4a-latm");
		mimeTypes.put(".m4u", "video/vnd.mpegurl");
		mimeTypes.put(".m4v", "video/x-m4v");
		mimeTypes.put(".mov", "video/quicktime");
		mimeTypes.put(".mp2", "audio/x-mpeg");
		mimeTypes.put(".mp3", "audio/x-mpeg");
		mimeTypes.put(".mp4", "video/mp4");
		mimeTypes.put(".mpc", "application/vnd.mpohun.certificate");
		mimeTypes.put(".mpe", "video/mpeg");
		mimeTypes.put(".mpeg", "video/mpeg");
		mimeTypes.put(".mpg", "video/mpeg");
		mimeTypes.put(".mpg4", "video/mp4");
		mimeTypes.put(".mpga", "audio/mpeg");
		mimeTypes.put(".msg", "application/vnd.ms-outlook");
		mimeTypes.put(".ogg", "audio/ogg");
		mimeTypes.put(".pdf", "application/pdf");
		mimeTypes.put(".png", "image/png");
		mimeTypes.put(".pps", "application/vnd.ms-powerpoint");
		mimeTypes.put(".ppt", "application/vnd.ms-powerpoint");
		mimeTypes.put(".prop", "text/plain");
		mimeTypes.put(".rar", "application/x-rar-compressed");
		mimeTypes.put(".rc", "text/plain");
		mimeTypes.put(".rmvb", "audio/x-pn-realaudio");
		mimeTypes.put(".rtf", "application/rtf");
		mimeTypes.put(".sh", "text/plain");
		mimeTypes.put(".tar", "application/x-tar");
		mimeTypes.put(".tgz", "application/x-compressed");
		mimeTypes.put(".txt", "text/plain");
		mimeTypes.put(".wav", "audio/x-wav");
		mimeTypes.put(".wma", "audio/x-ms-wma");
		mimeTypes.put(".wmv", "audio/x-ms-wmv");
		mimeTypes.put(".wps", "application/vnd.ms-works");
		mimeTypes.put(".xml", "text/plain");
		mimeTypes.put(".z", "application/x-compress");
		mimeTypes.put(".zip", "application/zip");
		mimeTypes.put("", "*/*");
		return mimeTypes;
	}
	
	
	
	public static String getMimeType(File file) {
		String type = "*/*";
		String fileName = file.getName();
		// lastIndexOf keeps only the final extension: archive.tar.gz gives .gz, mapped to
		// application/x-gzip.
		int dotIndex = fileName.lastIndexOf(".");
		if(dotIndex < 0) {
			return type;
		}
		// The extension keeps its dot and is lowercased, so Song.MP3 gives .mp3 and then
		// audio/x-mpeg.
		String end = fileName.substring(dotIndex, fileName.length()).toLowerCase();
		if(end == "") return type;
		for(int i=0; i<mimeTypes.size(); i++) {
			if(mimeTypes.containsKey(end)) {
				type = mimeTypes.get(end);
			}			
		}
		return type;
	}
	
	public static void openFile(File file, Context context) {
		try {
			initMimeTypes();
			Intent intent = new Intent();
			// NEW_TASK lets the activity start from a context that is not an Activity.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.setAction(Intent.ACTION_VIEW);
			String type = getMimeType(file);
			// Uri.fromFile produces a file-scheme URI for the path.
			intent.setDataAndType(Uri.fromFile(file), type);
			context.startActivity(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	
	
}
