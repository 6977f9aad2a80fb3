/*
 * Document page reporting the "type" extra (4 if absent) as its file type; it is read before
 * super.onCreate so getFileType returns it even there.
 */
package com.android.filebrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** 文档分类 **/
public class Activity_Sub_Document extends Activity_Base_File {
	private Context context;
	private int fileType = 4;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		fileType = i.getIntExtra("type", 4);
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	public int getFileType() {
		return fileType;
	}
}
