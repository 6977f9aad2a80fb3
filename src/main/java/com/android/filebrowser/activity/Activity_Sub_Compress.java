/*
 * Compressed-file page reporting the "type" extra (3 if absent) as its file type; it is read
 * before super.onCreate so getFileType returns it even there.
 */
package com.android.filebrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** 压缩文件分类 **/
public class Activity_Sub_Compress extends Activity_Base_File {
	private Context context;
	private int fileType = 3;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		fileType = i.getIntExtra("type", 3);
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	public int getFileType() {
		return fileType;
	}
}
