/*
 * Shows the category grid and opens the file browser on the matching page. It adds its handler to
 * Activity_Main.handlers while alive and sends itself 1001, which binds a CategoryAdapter to the
 * grid and sets the click handling.
 */
package com.android.filebrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.filebrowser.adapter.CategoryAdapter;
import com.android.managementmaster.activity.Activity_Main;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;

public class Activity_Main2 extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		Activity_Main.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "filebrowser_activity_main"));
		// Queued after setContentView, so the grid is in place when the handler looks it up.
		handler.sendEmptyMessage(1001);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Activity_Main.handlers.remove(handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				GridView gridView = (GridView) findViewById(ResUtil.getIdResource(context, "gridView1"));
				CategoryAdapter categoryAdapter = new CategoryAdapter(context);
				gridView.setAdapter(categoryAdapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						// The mount state is checked on every click; without mounted external
						// storage only a toast is shown.
						if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
							ToastUtil.showResToast(context, "no_sdcard");
						} else {
							// Positions 0 to 7 map straight to Activity_FileBrowser pages through
							// the "page" extra; any higher position opens Activity_Sdcards.
							if (position < 8) {
								Intent intent = new Intent();
								intent.setClass(context, Activity_FileBrowser.class);
								intent.putExtra("page", position);
								startActivity(intent);
							} else {
								Intent intent = new Intent();
								intent.setClass(context, Activity_Sdcards.class);
								startActivity(intent);
							}
						}
					}
				});
				break;
			}
		}

	};
}
