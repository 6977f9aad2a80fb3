/*
 * Lists the device's images in a tab, with the same load, select and file-operation flow as the
 * music tab, plus a scroll listener that tells the adapter which rows are on screen. Handler
 * message 1001 schedules 1002 after 500 ms. 1002 empties the list and has MediaQuery post each
 * picture as a 1005 message. A null 1005 leads to the empty view. Long press stores the chosen
 * item, file and position, then opens FileOperationDialog with this handler, whose 1011, 1014 and
 * 1015 messages undo the row animation, drop a deleted item or apply a rename.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.filetransfer.adapter.PictureListAdapter;
import com.android.filetransfer.weight.FileOperationDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.b.media.MediaItem;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;

/**
 * 图片页
 * 
 */
public class Activity_Picture extends Activity {
	private Context context;
	private PictureListAdapter adapter;
	/**
	 * The adapter is built on this same list, so each setPictures call refreshes from the current
	 * contents.
	 */
	private ArrayList<MediaItem> items = new ArrayList<MediaItem>();
	private WaitLayout loadingView;
	private int selectedPosition;
	private File selectedFile;
	private View selectedView = null;
	/**
	 * Written only by the long-press listener; the handler's dialog cases compare against these
	 * values.
	 */
	private MediaItem  selectedItem = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Registers the handler in Activity_FileTransfer's static list so messages routed there
		// reach this tab.
		Activity_FileTransfer.tabHandlers.add(handler);

		setContentView(ResUtil.inflateLayout(context,
				"filetransfer_activity_application"));
		ListView listView = (ListView) findViewById(ResUtil.getIdResource(
				context, "listView1"));
		adapter = new PictureListAdapter(context, items);
		listView.setAdapter(adapter);

		loadingView = (WaitLayout) findViewById(ResUtil.getIdResource(context,
				"loading"));
		loadingView.setMaskColor(getResources().getColor(R.color.listbg));

		listView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				if (scrollState == SCROLL_STATE_IDLE) {
					// 如果拖动停止了，重新设置一下列表显示，以便用户能看到已经加载出来的图片。
					adapter.notifyDataSetChanged();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// The end of the range is capped at the item count, e.g. first 10, visible 8,
				// total 15 gives (10, 15), while first 0, visible 8, total 40 gives (0, 8).
				if (firstVisibleItem + visibleItemCount >= totalItemCount) {
					adapter.setVisibleRange(firstVisibleItem, totalItemCount);
				} else {

					adapter.setVisibleRange(firstVisibleItem, firstVisibleItem
							+ visibleItemCount);
				}
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				CheckBox check = (CheckBox) view.findViewById(ResUtil
						.getIdResource(context, "checkBox1"));
				String path = items.get(position).getPath();
				File file = new File(path);
				// Toggling returns the new selected state, which the checkbox then copies, so row
				// and shared selection agree.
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
				// fillAfter leaves the row in its final animated state until message 1011 clears
				// it.
				animation.setFillAfter(true);
				view.startAnimation(animation);
				selectedItem = items.get(position);
				Intent intent = new Intent();
				intent.setClass(context, FileOperationDialog.class);
				intent.putExtra("filePath", selectedItem.getPath());
				selectedFile = new File(items.get(position).getPath());
				selectedPosition = position;
				context.startActivity(intent);
				// The launch is only queued by startActivity, so the dialog gets this handler
				// before its own code runs.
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
				loadingView.showLoading("nopicture");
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
				// Clearing before the query keeps a reload from stacking copies of the same
				// pictures.
				items.clear();
				MediaQuery.loadImages(context, handler, 1005);
				break;
			case 1005:
				MediaItem picture = (MediaItem)msg.obj;
				if(picture == null)
				{
					// 9000 is only queued, so hide() below runs first and the "nopicture" view
					// shown afterwards stays visible.
					handler.sendEmptyMessage(9000);
				}
				else
				{
					items.add(picture);
					adapter.setPictures(items);
				}
				loadingView.hide();
				break;
			case 1011:
				selectedView.clearAnimation();
				break;
			case 1014:
				// Removal happens only when the path in msg.obj equals the long-pressed item's
				// path; the list is pushed to the adapter in every case.
				if (selectedItem.getPath().equals(msg.obj.toString()))
					items.remove(selectedItem);
				adapter.setPictures(items);
				break;
			case 1015:
				// The array holds the old path then the new one; if the old one matches
				// selectedFile, the item at selectedPosition gets the new path.
				renames = (String[]) msg.obj;
				if (selectedFile.getPath().equals(renames[0])) {
					MediaItem item = items.get(selectedPosition);
					item.setPath(renames[1]);
					items.set(selectedPosition, item);
				}
				adapter.setPictures(items);
				break;
			}
		}
	};
}
