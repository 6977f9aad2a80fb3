/*
 * Registers its handler in Activity_FileBrowser.handlers so the pager can send it 1001 when its
 * page is selected. That message waits 500 ms and then sends 3005, which rebuilds the rows from
 * current byte counts. Each row is a FileEntry whose modifiedTime field carries available bytes
 * and whose size field carries total bytes, so MemoryStatusAdapter has to read them in that sense.
 */
package com.android.filebrowser.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.filebrowser.adapter.MemoryStatusAdapter;
import com.android.filebrowser.util.FileEntry;
import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.StorageSizes;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * Storage page: one row for internal storage, then either the primary card or every path in
 * FileScanner.volumePaths.
 */
public class Activity_Status extends Activity {
	/**
	 * The same list object is handed to the adapter and refilled on each 3005.
	 */
	private ArrayList<FileEntry> items = new ArrayList<FileEntry>();
	private MemoryStatusAdapter adapter;
	private WaitLayout loadingView;
	private Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Activity_FileBrowser.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context,
				"filebrowser_activity_status"));
		ListView listView = (ListView) findViewById(ResUtil.getIdResource(
				context, "listView1"));
		adapter = new MemoryStatusAdapter(context, items);
		listView.setAdapter(adapter);
		loadingView = (WaitLayout) findViewById(ResUtil.getIdResource(context,
				"loading"));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Removed on destroy so the browser stops reaching this instance through the shared list.
		Activity_FileBrowser.handlers.remove(handler);
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3005:
				try {
					// Cleared first so a repeated 3005 does not add the rows a second time.
					items.clear();

					long phoneAvail = StorageSizes.getAvailableInternalBytes();
					long phoneTotal = StorageSizes.getTotalInternalBytes();
					FileEntry phoneDevice = new FileEntry();
					phoneDevice.setName(ResUtil.getString(context, "incard"));
					phoneDevice.setModifiedTime(phoneAvail);
					phoneDevice.setSize(phoneTotal);
					items.add(phoneDevice);
					// The internal row is shown and the loading view hidden before any external
					// size is read, so that row appears even if a later step throws.
					adapter.setItems(items);
					loadingView.hide();

					// With no volume paths, only the primary external storage is shown, and
					// only when mounted.
					if (FileScanner.volumePaths == null) {
						if (Environment.getExternalStorageState().equals(
								Environment.MEDIA_MOUNTED)) {
							long sdcardAvail = StorageSizes
									.getAvailableBytes(Environment
											.getExternalStorageDirectory()
											.getPath());
							long sdcardTotal = StorageSizes
									.getTotalBytes(Environment
											.getExternalStorageDirectory()
											.getPath());
							FileEntry sdcardDevice = new FileEntry();
							sdcardDevice.setName(ResUtil.getString(context,
									"sdcard"));
							sdcardDevice.setModifiedTime(sdcardAvail);
							sdcardDevice.setSize(sdcardTotal);
							items.add(sdcardDevice);
						}
					} else {
						// One slot per volume path, filled in the loop below.
						long[] otgAvail = new long[FileScanner.volumePaths.length];
						long[] otgTotal = new long[FileScanner.volumePaths.length];

						for (int i = 0; i < FileScanner.volumePaths.length; i++) {
							otgAvail[i] = StorageSizes
									.getAvailableBytes(FileScanner.volumePaths[i]);
							otgTotal[i] = StorageSizes
									.getTotalBytes(FileScanner.volumePaths[i]);

							// The row name is the last path segment, for example
							// "/mnt/usb_storage" gives "usb_storage"; split drops trailing empty
							// strings, so "/mnt/usb/" gives "usb".
							String[] path = FileScanner.volumePaths[i]
									.split(File.separator);
							FileEntry otgDevice = new FileEntry();
							otgDevice.setName(path[path.length - 1]);
							otgDevice.setModifiedTime(otgAvail[i]);
							otgDevice.setSize(otgTotal[i]);
							items.add(otgDevice);
						}
					}

					adapter.setItems(items);
				} catch (Exception e) {
					e.printStackTrace();
				}
				loadingView.hide();
				break;
			// The actual refresh is deferred by 500 ms through a second message.
			case 1001:
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {
						handler.sendEmptyMessage(3005);
					}
				}, 500);
				break;
			}
		}
	};

}
