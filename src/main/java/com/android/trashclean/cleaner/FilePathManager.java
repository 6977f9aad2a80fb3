/*
 * Keeps the local filepath.db database current. It is either copied once from a raw resource or
 * replaced by a newer copy downloaded from an update server. checkForUpdate reads a small XML
 * version file on a background thread and compares its version with the one stored in Prefs. When
 * the remote version is greater, it downloads the new file and saves that version only after the
 * download succeeds. The static databasePath is reset to the app's database directory before each
 * use.
 */
package com.android.trashclean.cleaner;

import android.content.Context;
import android.util.Xml;

import com.android.managementmaster.R;
import com.android.managementmaster.util.Prefs;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.xmlpull.v1.XmlPullParser;

public class FilePathManager
{
	Context context;
	public static String databasePath = "/data/data/com.filebrowser.bean/databases/";
	public FilePathManager(Context context)
	{
		this.context = context;
		
	}
	
	public void checkForUpdate()
	{
		// Runs on its own thread because it does network and file I/O.
		new Thread() {
			public void run()
			{
				try {
					databasePath = context.getDatabasePath("filepath.db").getParent()+"/";
					// The update address can be set through a system property, with a built-in
					// fallback.
					URL url = new URL(System.getProperty("trashclean.filepath.url", "https://update.example/master/filepathVersion.xml"));
					HttpURLConnection conn = (HttpURLConnection) url.openConnection();
					conn.setConnectTimeout(20000);
					InputStream is = conn.getInputStream();
					VersionInfo versionInfo = parseVersionXml(is);
					int version = Prefs.getInt(context, "version", 0);
					// A missing or non-numeric version makes parseInt throw, and the catch below
					// swallows it, leaving the file unchanged.
					if (Integer.parseInt(versionInfo.version) > version) {
						File file = new File(databasePath+"filepath.db");
						if (downloadFile(versionInfo.url, file)) {
							// The stored version changes only after a complete download and
							// rename, so a failed download is retried on the next check.
							Prefs.putInt(context, "version", Integer.parseInt(versionInfo.version));
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}
	
	public boolean downloadFile(String address, File file) throws Exception
	{
		HttpClient client = new DefaultHttpClient();
		HttpGet get = new HttpGet(address);
		get.setHeader("Accept", "*/*");
		get.setHeader("Accept-Language", "zh-tw, zh-cn, en");
		get.setHeader("Charset", "utf-8, utf-16, iso-8859-1, iso-10646-ucs-2, GB2312, windows-1252, us-ascii");
		get.setHeader("Connection", "Keep-Alive");
		HttpResponse response = client.execute(get);
		// Any status other than 200 returns false without touching the file.
		if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
			response.getEntity().getContentLength();
			InputStream is = response.getEntity().getContent();
			// The data goes to a ".part" file that is renamed at the end, so filepath.db is only
			// ever replaced by a complete download.
			File part = new File(file.getPath() + ".part");
			FileOutputStream fs = new FileOutputStream(part);
			byte[] buffer = new byte[5*1024];
			int len = 0;
			int sum = 0;
			while ((len = is.read(buffer)) != -1) {
				sum += len;
				fs.write(buffer, 0, len);
			}  
			fs.flush();
			fs.close();
			is.close();
			return part.renameTo(file);
		}
		return false;
	}
	
	private VersionInfo parseVersionXml(InputStream is) throws Exception
	{
		XmlPullParser parser = Xml.newPullParser();
		parser.setInput(is, "utf-8");
		int type = parser.getEventType();
		VersionInfo versionInfo = new VersionInfo();
		// Walks the pull-parser events and takes the text of version, url and description tags; a
		// repeated tag overwrites the earlier value, and missing tags stay null.
		while (type != XmlPullParser.END_DOCUMENT) {
			switch (type) {
			case XmlPullParser.START_TAG:
				if ("version".equals(parser.getName()))
					versionInfo.version = parser.nextText();
				else if("url".equals(parser.getName()))
					versionInfo.url = parser.nextText();
				else if("description".equals(parser.getName()))
					versionInfo.description = parser.nextText();
				break;
			default:
				break;
			}
			type = parser.next();
		}
		
		return versionInfo;
	}
	
	public void copyDatabaseIfNeeded()
	{
		// The flag is read on the calling thread, and the copy then runs on a new thread.
		if (!Prefs.getBoolean(context, "copied", false)) {
			new Thread() {
				public void run()
				{
					copyDatabaseFromRaw();
				};
			}.start();
		}
	}
	
	public void copyDatabaseFromRaw()
	{
		 databasePath = context.getDatabasePath("filepath.db").getParent()+"/";
		 String filename = databasePath + "filepath.db";
			 File dir = new File(databasePath);
			 if (!dir.exists()) dir.mkdir();
			 FileOutputStream os = null;
			try {
				os = new FileOutputStream(filename);
			} catch (FileNotFoundException e) {
				e.printStackTrace();
				return;
			}
			 InputStream is = context.getResources().openRawResource(R.raw.filepath);
			 byte[] buffer = new byte[8192];
			 int count = 0;
			try {
				// "copied" is set only when the whole resource has been copied without an
				// IOException, so a failed copy is retried on a later call.
				while ((count = is.read(buffer)) > 0) {
					os.write(buffer, 0, count);
					os.flush();
				}
				Prefs.putBoolean(context, "copied", true);
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				is.close();
				os.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
	}
	
	public static class VersionInfo {
		public String version;
		public String url;
		public String description;
	}
}
