/*
 * Picture page reporting the "type" extra (0 if absent) through getType; it is read before
 * super.onCreate so getType returns it even there.
 */
package com.android.filebrowser.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

/** 图片分类 **/
public class Activity_Sub_Picture extends Activity_Base_Media {
	private Context context;
	private int fileType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Intent i = getIntent();
		fileType = i.getIntExtra("type", 0);
		super.onCreate(savedInstanceState);
		context = this;
	}

	@Override
	public int getType() {
		return fileType;
	}

}
