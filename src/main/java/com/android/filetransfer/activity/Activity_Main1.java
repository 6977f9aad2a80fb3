/*
 * Shows the main grid and opens the matching transfer page or the connection manager when an entry
 * is tapped. The handler is added to Activity_Main.handlers for the activity's lifetime, and the
 * grid is built by sending itself 1001. Each tap first checks that external storage is mounted; if
 * not, it posts 2028, which shows a toast.
 */
package com.android.filetransfer.activity;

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

import com.android.filetransfer.adapter.MainGridAdapter;
import com.android.managementmaster.activity.Activity_Main;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;

public class Activity_Main1 extends Activity {
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		context = this;
		// Added here and removed in onDestroy, so the shared list does not keep this handler after
		// the activity is destroyed.
		Activity_Main.handlers.add(handler);
		
		this.setContentView(ResUtil.inflateLayout(context, "filetransfer_activity_main1"));
		
		handler.sendEmptyMessage(1001);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Activity_Main.handlers.remove(handler);
	}
	
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				GridView gridView = (GridView) findViewById(ResUtil.getIdResource(context, "gridView1"));
				MainGridAdapter adapter = new MainGridAdapter(context);
				gridView.setAdapter(adapter);
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					
					@Override
					public void onItemClick(AdapterView<?> parent, View view,
							int position, long id) {
						if (!Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							handler.sendEmptyMessage(2028);
						} else {
							Intent intent = new Intent();
							// the first five items open the matching transfer page
							if (position < 5) {
								intent.setClass(context, Activity_FileTransfer.class);
								
								// Activity_FileTransfer.initPages reads this extra as the tab to
								// select; position 2 opens page 2.
								intent.putExtra("page", position);
							} else {
								// Positions 5 and up open the connection manager instead.
								intent.setClass(context, Activity_ConnectManager.class);
							}
							startActivity(intent);
						}
					}
				});
				
				break;
				
			case 2028:
				ToastUtil.showResToast(context, "no_sdcard");
				
				break;
			}
		};
	};
}
