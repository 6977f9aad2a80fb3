/*
 * Shows a grid whose item clicks open Activity_HWMonitor at the clicked position, passed as the
 * "page" extra, so the grid order has to follow the monitor's page order 0 to 8. The handler is
 * listed in Activity_Main.handlers while this activity exists and is removed in onDestroy.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.android.hwmonitor.adapter.GridAdapter;
import com.android.managementmaster.activity.Activity_Main;
import com.android.managementmaster.util.ResUtil;

public class Activity_Main6 extends Activity {

	private Context context;

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {
			case 1001:
				GridView gridView = (GridView) findViewById(ResUtil
						.getIdResource(context, "gridView1"));
				gridView.setAdapter(new GridAdapter(context));
				gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					public void onItemClick(AdapterView<?> arg0, View arg1,
							int position, long arg3) {
						Intent intent = new Intent();
						intent.setClass(context, Activity_HWMonitor.class);
						intent.putExtra("page", position);
						startActivity(intent);
					}
				});
				break;

			default:
				break;
			}
		}
	};


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Activity_Main.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "hwmonitor_activity_main"));
		// Sending 1001 to itself defers the grid setup to the main thread's queue, so it runs
		// after onCreate returns.
		handler.sendEmptyMessage(1001);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Activity_Main.handlers.remove(handler);
	}


}
