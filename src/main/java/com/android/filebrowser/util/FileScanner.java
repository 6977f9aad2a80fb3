/*
 * Walks directory trees on background threads to find files by name, size or extension, to find
 * app data left behind by packages that are not installed, and to rebuild a file index database.
 * Each public scan starts its own thread and reports back only through the given Handler, either
 * with one message per hit or with a closing message chosen by foundCount. The static fields
 * cancelled, scanning, results and foundCount are shared by every scan, so starting a scan resets
 * them and cancel() stops all running walks. Overlapping scans share the same counts and results.
 */
package com.android.filebrowser.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.android.managementmaster.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FileScanner {

	/**
	 * Filled only by collectByName and sent to the handler as the message object itself, so the
	 * next searchByName clears the very list a receiver may still hold.
	 */
	public static ArrayList<File> results = new ArrayList<File>();

	public static boolean cancelled = false;
	public static boolean scanning = false;
	
	/**
	 * Used as a set of installed package names; every value is true.
	 */
	public static HashMap<String,Boolean> installedPackages = new HashMap<String,Boolean>();

	public static String[] volumePaths = null;
	public static int foundCount = 0;

	public static void searchByName(final String name, final String topDir,
			final Handler handler) {
		Thread thread = new Thread() {
			public void run() {
				try {
					cancelled = false;
					results.clear();
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {

						scanning = true;
						// An empty name skips the walk, but a 3090 message with the empty list is
						// still sent.
						if (!name.equals("")) {
							collectByName(name, new File(topDir));
						}
						Message msg = new Message();
						// 3092 replaces 3090 when cancel() cut the walk short, so the list may be
						// partial.
						if (cancelled) {
							msg.what = 3092;
						} else {
							msg.what = 3090;
						}
						msg.obj = results;
						handler.sendMessage(msg);
						scanning = false;
					} else {
						handler.sendEmptyMessage(9000);
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(3091);
				}

			}
		};
		thread.start();

	}

	public static void searchBySize(final long size, final String topDir,
			final Handler handler) {
		// Reset on the calling thread before the worker starts, so the finally block below counts
		// only this scan's hits unless another scan runs at the same time.
		foundCount = 0;
		Thread thread = new Thread() {
			public void run() {
				try {
					cancelled = false;
					results.clear();
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						scanning = true;
						if (size > 0) {
							collectBySize(size, new File(topDir), handler);
						}
						scanning = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(9000);
				} finally {
					// Also runs when storage is not mounted or size is not positive, which then
					// yields 9000; otherwise 3014 follows all the per-file 3007 messages.
					if (foundCount == 0) {
						handler.sendEmptyMessage(9000);
					} else {
						handler.sendEmptyMessage(3014);
					}
				}

			}
		};
		thread.start();

	}
	
	
	public static void scan(final String[] extensions,
			final String[] topDirs, final Handler handler) {
		foundCount = 0;
		Thread thread = new Thread() {
			public void run() {
				try {
					cancelled = false;
					if (Environment.getExternalStorageState().equals(
							Environment.MEDIA_MOUNTED)) {
						scanning = true;
						// Each top directory is walked in turn with the same extension list, and
						// hits from all of them add to one foundCount.
						for(int i=0; i<topDirs.length; i++) {
							if (!extensions.equals("")) {
								collectByExtension(extensions, new File(topDirs[i]), handler);
							}
						}
						scanning = false;
					}
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(9000);
				} finally {
					if (foundCount == 0) {
						handler.sendEmptyMessage(9000);
					} else {
						handler.sendEmptyMessage(3014);
					}
				}

			}
		};
		thread.start();

	}

	public static void collectByName(String name, File dir) {
		// Checked once per directory: after cancel() the files left in the current listing are
		// still tested, but no deeper directory is opened.
		if (cancelled) {
			return;
		}
		// listFiles gives null for unreadable paths or non-directories, which quietly ends that
		// branch.
		File[] list = dir.listFiles();
		if (list != null) {
			for (int i = 0, count = list.length; i < count; i++) {
				File file = list[i];
				// Case-sensitive substring test; a matching directory is both added and searched.
				if (file.getName().contains(name)) {
					results.add(file);
				}
				if (file.isDirectory()) {
					collectByName(name, file);
				}
			}
		}
	}

	public static void collectByExtension(String[] extensions, File dir, Handler handler) {
		if (cancelled) {
			return;
		}
		File[] list = dir.listFiles();
		if (list != null) {
			for (int i = 0, count = list.length; i < count; i++) {
				File file = list[i];
				if (file.isDirectory()) {
					collectByExtension(extensions, file, handler);
				} else {
					for(int j=0; j<extensions.length; j++) {
						// Only the file name is lowercased, so extensions must be given in
						// lowercase: Photo.JPG matches .jpg. A name ending in two listed suffixes
						// is counted and reported once per suffix.
						if (file.getName().toLowerCase().endsWith(extensions[j])) {
							foundCount++;
							Message msg = new Message();
							msg.what = 3090;
							msg.obj = file.getPath();
							handler.sendMessage(msg);
						}
					}
				}
			}
		}
	}

	public static void collectBySize(long size, File dir, Handler handler) {
		if (cancelled) {
			return;
		}
		File[] list = dir.listFiles();
		if (list != null) {
			for (int i = 0, count = list.length; i < count; i++) {
				File file = list[i];
				if (file.isDirectory()) {
					collectBySize(size, file, handler);
				} else if (file.length() > size) {
					foundCount++;
					Message msg = new Message();
					msg.what = 3007;
					msg.obj = file.getPath();
					handler.sendMessage(msg);
				}
			}
		}
	}
	
	
	public static void scanLeftovers(Context context, Handler handler) {
		// Cleared on the calling thread before the worker starts, so the package set is rebuilt
		// for this scan.
		results.clear();
		installedPackages.clear();
		foundCount = 0;
		Thread thread = new Thread() {
			public void run() {				
				try {
					cancelled = false;
					// Packages must be loaded before the database check, because an empty set
					// would make every existing entry look left over.
					loadInstalledPackages(context);
					findLeftoverData(context, handler);					
				} catch (Exception e) {
					e.printStackTrace();
					handler.sendEmptyMessage(9000);
				} finally {
					if (foundCount == 0) {
						handler.sendEmptyMessage(9000);
					} else {
						handler.sendEmptyMessage(3014);
					}
				}

			}
		};
		thread.start();

	}


	protected static void loadInstalledPackages(Context context) {
		PackageManager pm = context.getPackageManager();
		final List<PackageInfo> packages = pm.getInstalledPackages(0);
		for (int i = 0; i < packages.size(); i++) {
			PackageInfo p = packages.get(i);
			installedPackages.put(p.packageName, true);
		}		
	}


	// Reports entries whose data still exists on storage while their package is not installed.
	public static void findLeftoverData(Context context, Handler handler) {
		try {
			LeftoverDatabase ldb = new LeftoverDatabase(context);
			for(LeftoverDatabase.Entry entry: ldb.getEntries()) {
				// Plain string concatenation, so the separator between the two parts must come
				// from one of them.
				File file = new File(StorageUtil.getExternalStoragePath() + entry.relativePath);
				if(file.exists() && ! installedPackages.containsKey(entry.packageName)) {	
					foundCount++;
					Message msg = new Message();
					msg.what = 3009;
					msg.obj = entry;
					handler.sendMessage(msg);
				}
			}
			ldb.close();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	// Suffixes of index types 1 to 6: music, video, pictures, archives, documents and APKs, as the
	// storage page draws them.
	static final String[][] indexSuffixes = {
			{ ".mp3", ".wav", ".wma", ".ogg", ".m4a", ".amr" },
			{ ".mp4", ".3gp", ".avi", ".rmvb", ".mkv", ".wmv" },
			{ ".jpg", ".jpeg", ".png", ".gif", ".bmp" },
			{ ".rar", ".zip", ".7z" },
			{ ".txt", ".xml", ".java", ".html", ".properties", ".css" },
			{ ".apk" } };

	/**
	 * Rebuilds fileindex.db on its own thread from the files of each volume; a row's storage is
	 * the index of its volume in volumes.
	 */
	public static void indexFiles(final Context context, final String[] volumes) {
		Thread thread = new Thread() {
			public void run() {
				FileIndexDb db = new FileIndexDb(context);
				try {
					// Cleared first so that rows from an earlier run don't remain beside the new
					// ones.
					db.clearIndex();
					for (int i = 0; i < volumes.length; i++) {
						indexDirectory(db, new File(volumes[i]), i);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after the catch, so the database is closed whether or not indexing
				// threw.
				db.close();
			}
		};
		thread.start();
	}

	/**
	 * Unlike the collect methods, this walk never checks cancelled.
	 */
	static void indexDirectory(FileIndexDb db, File dir, int storage) {
		File[] list = dir.listFiles();
		if (list != null) {
			for (File file : list) {
				if (file.isDirectory()) {
					indexDirectory(db, file, storage);
				} else {
					String name = file.getName().toLowerCase();
					// type is 1-based while the array is 0-based: clip.mkv matches .mkv in row 1
					// and is stored as type 2.
					for (int type = 1; type <= indexSuffixes.length; type++) {
						for (String suffix : indexSuffixes[type - 1]) {
							if (name.endsWith(suffix)) {
								db.addIndexedFile(file.getPath(), file.length(), type, storage);
							}
						}
					}
				}
			}
		}
	}


	public static void cancel() {
		// Only sets the flag; running walks see it at their next directory, and the next scan
		// clears it again.
		cancelled = true;
	}
	
	public static boolean isScanning() {
		return scanning;
	}

}
