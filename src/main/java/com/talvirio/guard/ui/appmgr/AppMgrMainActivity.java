/*
 * Shows the app-management grid and opens Activity_AppMgrMain with a page extra for the chosen
 * cell. Start-up runs in stages through its own handler: onCreate sends 1001, which after 500 ms
 * sends 1012. That step reads the stored update count, builds the grid, sets a listener that sends
 * 1013, and starts ApkUpdateList.initNativeData on a background thread. 1013 reloads the count
 * from the database and 1002 redraws the grid cells. The handler is added to
 * Activity_Main.handlers in onCreate and removed in onDestroy.
 */
package com.talvirio.guard.ui.appmgr;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.GridView;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.activity.Activity_Main;
import com.android.managementmaster.util.ResUtil;
import com.talvirio.guard.CheckshotObserver;
import com.talvirio.guard.util.appmgr.update.ApkUpadteDB;
import com.talvirio.guard.util.appmgr.update.ApkUpdateList;

public class AppMgrMainActivity extends Activity implements
		OnItemClickListener
{
	/**
	 * These values are both grid positions and the page extra sent for them.
	 */
	private static final int APP_UPDATE = 0;
	private static final int APP_INSTALLED = 1;
	private static final int APKS_MANAGER = 2;
	private static final int APP_MOVE = 3;
	private GridView gridView;
	private Adapter_ApksMgrMain adapter;
	private int updateCount;
	private ApkUpadteDB dbManger;

	private Handler handler = new Handler()
	{

		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1001 :
					/* 延迟初始化View */
					handler.postDelayed(new Runnable()
					{

						@Override
						public void run()
						{
							handler.sendEmptyMessage(1012);

						}
					}, 500);
					break;
				case 1012 :
					dbManger = ApkUpadteDB.getInstance(AppMgrMainActivity.this);
					// The database is read only while the count is still zero, so a non-zero count
					// from an earlier 1012 is kept.
					if (updateCount == 0)
					{
						updateCount = dbManger.getCount();
					}
					initView();
					// The count goes to the adapter as a string, for example 3 becomes "3".
					adapter.updateCount(updateCount + "");
					CheckshotObserver.getInstance(AppMgrMainActivity.this).setListener(new CheckshotObserver.CheckshotListener()
					{
						public void onCheckshotListener(int status)
						{
							handler.sendEmptyMessage(1013);
						}
					});

					// Runs at background thread priority and is handed the handler, so its results
					// can come back here as messages.
					new Thread()
					{

						@Override
						public void run()
						{
							android.os.Process
									.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
							new ApkUpdateList(AppMgrMainActivity.this)
									.initNativeData(handler);

						}
					}.start();
					break;
				case 1013 :
					adapter.updateCount(ApkUpadteDB
							.getInstance(AppMgrMainActivity.this).getCount()
							+ "");
					adapter.notifyDataSetChanged();
					break;
				case 1002 :
					gridView.invalidateViews();
					break;

				default :
					break;
			}
		};
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Activity_Main.handlers.add(handler);
		this.setContentView(R.layout.appmgr_main);

		handler.sendEmptyMessage(1001);
	}

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Activity_Main.handlers.remove(handler);
	}

	private void initView()
	{
		gridView = (GridView) this.findViewById(R.id.appmgr_main_list);
		adapter = new Adapter_ApksMgrMain(AppMgrMainActivity.this);
		gridView.setAdapter(adapter);
		gridView.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		// Tapping position 5 does nothing. A position above 5 matches no case below and starts the
		// activity with no page extra.
		if (position == 5)
		{
			return;
		}

		Intent intent = new Intent();
		intent.setClass(this, Activity_AppMgrMain.class);

		switch (position)
		{
			case APP_UPDATE :
				intent.putExtra("page", 0);
				TextView textView = (TextView) view.findViewById(ResUtil
						.getIdResource(this, "textView1"));
				String text = textView.getText().toString();

				// The update page opens only when that cell's text has at least five characters;
				// shorter text returns without starting anything.
				if (text.length() < 5)
				{
					return;
				}

				break;
			case APP_INSTALLED :
				intent.putExtra("page", 1);
				break;
			case APKS_MANAGER :
				intent.putExtra("page", 2);

				break;
			case APP_MOVE :
				intent.putExtra("page", 3);
				break;
			case 4 :
				intent.putExtra("page", 4);
				break;
		}
		startActivity(intent);
	}
}
