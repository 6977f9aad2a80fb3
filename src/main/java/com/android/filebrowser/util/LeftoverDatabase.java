/*
 * Turns each row from the inherited getSoftDetails into an Entry for display. It adds the current
 * on-disk size of the leftover path under external storage, recomputed on every call by walking
 * the path with FileDeleter.getFileSize, so large leftover folders make this call slow.
 */
package com.android.filebrowser.util;

import android.content.Context;

import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;

/**
 * 卸载残留：filepath.db 的 softdetail 表(SoftDetailDb)，每行一个软件的残余路径。
 */
public class LeftoverDatabase extends SoftDetailDb {

	public LeftoverDatabase(Context context) {
		super(context);
	}

	public ArrayList<Entry> getEntries() {
		ArrayList<Entry> result = new ArrayList<Entry>();
		for (SoftDetailEntry detail : getSoftDetails()) {
			Entry entry = new Entry();
			entry.relativePath = detail.trashFilePath;
			entry.packageName = detail.packageName;
			entry.name = detail.softEnglishName;
			// relativePath is appended directly to the storage root, so it needs its leading "/".
			// A path that no longer exists is not a directory and has length 0, so it shows as
			// size 0.
			entry.sizeText = DeviceInfo.formatFileSize(FileDeleter.getFileSize(
					new File(StorageUtil.getExternalStoragePath() + entry.relativePath)));
			result.add(entry);
		}
		return result;
	}

	public static class Entry {
		public String relativePath = "";	//残余文件路径(相对外部存储，以 "/" 开头)
		public String packageName = "";
		public String name = "";			//软件名
		public String sizeText = "";		//残余文件大小
	}
}
