/*
 * Lists the device's audio files in a tab and lets the user pick or act on them. The handler
 * drives loading: 1001 waits 500 ms and sends 1002, which clears the list and asks MediaQuery to
 * post one 1007 message per song, or a null one that brings up the empty view. A tap toggles the
 * file in Activity_FileTransfer's shared selection. A long press records the selection and opens
 * FileOperationDialog with this handler, which later receives 1011, 1014 and 1015.
 */
package com.android.filetransfer.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.filetransfer.adapter.MusicListAdapter;
import com.android.filetransfer.weight.FileOperationDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.b.media.MediaItem;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;

/**
 * 音乐页
 * 
 */
public class Activity_Music extends Activity {
	private Context context;
	private MusicListAdapter adapter;
	/**
	 * The adapter holds this same list instance, so edits made here appear once setSongs is
	 * called.
	 */
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	private WaitLayout loadingView;
	/**
	 * The selected fields are set together on each long press and read back by the 1011, 1014 and
	 * 1015 cases.
	 */
	private int selectedPosition;
	private File selectedFile;
	private View selectedView = null;
	private MediaItem selectedItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Adds the handler to the static list in Activity_FileTransfer so messages sent there can
		// reach this tab.
		Activity_FileTransfer.tabHandlers.add(handler);

		setContentView(ResUtil.inflateLayout(context,
				"filetransfer_activity_application"));
		ListView listView = (ListView) findViewById(ResUtil.getIdResource(
				context, "listView1"));

		adapter = new MusicListAdapter(context, items);
		listView.setAdapter(adapter);

		loadingView = (WaitLayout) findViewById(ResUtil.getIdResource(context,
				"loading"));
		loadingView.setMaskColor(getResources().getColor(R.color.listbg));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox check = (CheckBox) view.findViewById(ResUtil
						.getIdResource(context, "checkBox1"));
				String path = items.get(position).getPath();
				File file = new File(path);
				// The toggle's return value is the new checked state, so the row's box mirrors the
				// shared selection.
				boolean isChecked = Activity_FileTransfer
						.toggleSelectedFile(file);
				check.setChecked(isChecked);
				Activity_FileTransfer.connectStatesLayout.updateView(null,
						null);

			}
		});

		listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long id) {
				selectedView = view;
				Animation animation = AnimationUtils.loadAnimation(context,
						ResUtil.getAnim(context, "anim"));
				animation.reset();
				// With fillAfter the row keeps the animation's last frame until 1011 calls
				// clearAnimation.
				animation.setFillAfter(true);
				view.startAnimation(animation);
				selectedItem = items.get(position);
				Intent intent = new Intent();
				intent.setClass(context, FileOperationDialog.class);
				intent.putExtra("filePath", items.get(position).getPath());
				selectedFile = new File(items.get(position).getPath());
				selectedPosition = position;
				context.startActivity(intent);
				// startActivity only queues the launch, so the handler is set before the dialog's
				// code runs on this thread.
				FileOperationDialog.setHandler(handler);
				return true;
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String[] renames;
			switch (msg.what) {
			case 9000:
				loadingView.showLoading("nomusic");
				break;
			case 1001:
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(1002);
					}
				}, 500);
				break;
			case 1002:
				// Clearing first means a reload replaces the list instead of appending duplicates.
				items.clear();
				MediaQuery.loadAudios(context, handler, 1007);
				break;
			case 1007:
				MediaItem song = (MediaItem)msg.obj;
				if(song == null)
				{
					// A null item queues 9000 and hide() below runs now, so the empty view shown
					// by 9000 comes last and stays up.
					handler.sendEmptyMessage(9000);
				}
				else
				{
					items.add(song);
					adapter.setSongs(items);
				}
				loadingView.hide();
				break;
			case 1011:
				selectedView.clearAnimation();
				break;
			case 1014:
				// The item is removed only when the path in msg.obj matches the long-pressed item;
				// the adapter is refreshed either way.
				if (selectedItem.getPath().equals(msg.obj.toString()))
					items.remove(selectedItem);
				adapter.setSongs(items);
				break;
			case 1015:
				// msg.obj holds the old path at index 0 and the new one at 1; e.g.
				// {"/a.mp3","/b.mp3"} with selectedFile "/a.mp3" rewrites the entry at
				// selectedPosition.
				renames = (String[]) msg.obj;
				if (selectedFile.getPath().equals(renames[0])) {
					MediaItem item = items.get(selectedPosition);
					item.setPath(renames[1]);
					items.set(selectedPosition, item);
				}
				adapter.setSongs(items);
				break;
			}
		}
	};
}
