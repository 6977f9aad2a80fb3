/*
 * Lists the user's installed apps so their package files can be picked for transfer. The handler
 * registered in Activity_FileTransfer.tabHandlers drives loading. Message 1001 waits half a second
 * and posts 1002. 1002 queries the apps and posts either 1008 to fill the list or 9000 to show the
 * empty notice. A tap toggles the app's sourceDir file in the shared selection, and a long press
 * animates the row and opens FileOperationDialog, which is handed the same handler so that it can
 * post 1011 back to stop the animation.
 */
package com.android.filetransfer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.filetransfer.adapter.AppListAdapter;
import com.android.filetransfer.weight.FileOperationDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Application extends Activity
{
	private View listItemView = null;
	private Context context;
	private WaitLayout waitLayout;
	private AppListAdapter adapter;
	/**
	 * The adapter is built on this list, and message 1002 later replaces it with a fresh query
	 * result.
	 */
	private List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
	
	private Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
				case 1001:
					handler.postDelayed(new Runnable()
					{
						@Override
						public void run()
						{
							handler.sendEmptyMessage(1002);
						}
					}, 500);
					break;
				case 1002:
					// Clearing first empties the list the adapter still holds, before the
					// reference is swapped for the new query result.
					apps.clear();
					apps = MediaQuery.getUserApps(context);
					if (apps.size() <= 0)
					{
						handler.sendEmptyMessage(9000);
					}
					else
					{
						handler.sendEmptyMessage(1008);
					}
					break;
				case 1008:
					// Hands the newly queried list to the adapter, because the reassignment above
					// does not reach the adapter's own reference.
					adapter.setApps(apps);
					waitLayout.hide();
					break;
				case 9000:
					waitLayout.showLoading("noapplication");
					break;
				case 1011:
					// listItemView is the row stored by the last long press, whose animation was
					// started with fill-after so that it stays in its end state until cleared
					// here.
					listItemView.clearAnimation();
					break;
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		context = this;
		Activity_FileTransfer.tabHandlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "filetransfer_activity_application"));

		ListView listView = (ListView) findViewById(ResUtil.getIdResource(context, "listView1"));
		adapter = new AppListAdapter(context, apps);
		listView.setAdapter(adapter);
		
		waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(context, "loading"));
		waitLayout.setMaskColor(getResources().getColor(R.color.listbg));
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				CheckBox checkBox = (CheckBox) view.findViewById(ResUtil.getIdResource(context, "checkBox1"));
				// The selection is keyed by the app's package file path, taken by list position
				// from the current apps list.
				String filePath = apps.get(position).sourceDir;
				// The value toggleSelectedFile returns is used directly as the checkbox state, so
				// the box follows the shared selection.
				checkBox.setChecked(Activity_FileTransfer.toggleSelectedFile(new File(filePath)));
				Activity_FileTransfer.connectStatesLayout.updateView(null, null);
			}
		});
		
		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener()
		{
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id)
			{
				listItemView = view;
				Animation animation = AnimationUtils.loadAnimation(context, ResUtil.getAnim(context, "anim"));
				animation.reset();
				// Keeps the row in the animation's final state after it ends, until message 1011
				// clears it.
				animation.setFillAfter(true);
				view.startAnimation(animation);
				Intent intent = new Intent();
				intent.setClass(context, FileOperationDialog.class);
				intent.putExtra("filePath", apps.get(position).sourceDir);
				intent.putExtra("type", 1);
				context.startActivity(intent);
				// startActivity returns before the dialog is created, so setting the handler right
				// after still precedes the dialog's use of it.
				FileOperationDialog.setHandler(handler);
				// Returning true consumes the long press, so the item click toggle does not also
				// fire.
				return true;
			}
		});
	}
}
