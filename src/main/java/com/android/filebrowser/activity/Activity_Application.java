/*
 * Lists installable .apk packages found on storage and lets the user open, delete, favourite or
 * otherwise manage them. The handler drives the work: a 1001 message waits 500 ms, empties the
 * list and starts a FileScanner run. The scanner then reports each found path with 3090 and the
 * end of the scan with 3014, when the adapter is refreshed from apps. A long press records
 * selectedApp and selectedIndex and opens FileOperationDialog with the same handler; its later
 * 1011, 1014 and 1015 messages clear the shake animation and apply a delete or rename to that
 * recorded item. The buttons handled in onClick act on the adapter's selected positions.
 */
package com.android.filebrowser.activity;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.filebrowser.adapter.ApplicationAdapter;
import com.android.filebrowser.util.FavoriteHelper;
import com.android.filebrowser.util.FileDeleter;
import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.MimeUtils;
import com.android.filetransfer.weight.ConfirmDialog;
import com.android.filetransfer.weight.FileOperationDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Application extends Activity {
	private Context context;
	private ApplicationAdapter adapter;
	private WaitLayout waitLayout;
	/**
	 * The app chosen by the last long press; the 1014 and 1015 branches compare message paths
	 * against it, so a long press must happen before those messages arrive.
	 */
	private ApplicationInfo selectedApp;
	private RelativeLayout selectedBar;
	private Button selectButton, unselectButton;
	private TextView selectedCountView;
	private View selectedView = null;// 当前长按的项，用于清除其动画

	/**
	 * Backing list shared with the adapter; 3090 messages fill it, and it is handed to
	 * adapter.setApplications on 3014 and after each delete or rename.
	 */
	private List<ApplicationInfo> apps = new ArrayList<ApplicationInfo>();
	private int selectedIndex = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Adding the handler here and removing it in onDestroy keeps it in
		// Activity_FileBrowser.handlers only while this activity exists.
		Activity_FileBrowser.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "filebrowser_activity_file"));
		ListView listview = (ListView) findViewById(ResUtil.getIdResource(context, "listView1"));
		adapter = new ApplicationAdapter(this, apps);
		listview.setAdapter(adapter);

		waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(context, "loading"));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MimeUtils.openFile(new File(apps.get(position).sourceDir), context);
			}
		});
		listview.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			// 注意这里需要返回一个布尔值，如果为true系统就不会去执行点击事件了
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				selectedView = view;
				/*
				 * 选中时添加动画
				 */
				Animation shake = AnimationUtils.loadAnimation(context, ResUtil.getAnim(context, "anim"));
				shake.reset();
				shake.setFillAfter(true);
				view.startAnimation(shake);
				// Both the item and its position are kept because the dialog answers later through
				// the handler, not through this callback.
				selectedApp = apps.get(position);
				selectedIndex = position;
				Intent intent = new Intent();
				intent.setClass(context, FileOperationDialog.class);
				intent.putExtra("filePath", apps.get(position).sourceDir);
				context.startActivity(intent);
				// The dialog is given this handler so that its rename, delete and animation
				// messages come back to the branches below.
				FileOperationDialog.setHandler(handler);
				return true;
			}
		});
		selectedBar = (RelativeLayout) findViewById(R.id.rl_selected);
		selectButton = (Button) findViewById(R.id.btn_selected);
		unselectButton = (Button) findViewById(R.id.btn_unselected);
		selectedCountView = (TextView) findViewById(R.id.tv_selected);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		Activity_FileBrowser.handlers.remove(handler);
	}

	/** 设置选中数量的显示 */
	public void showSelectedCount(int count) {
		selectedBar.setVisibility(View.VISIBLE);
		String text = String.format(context.getResources().getString(R.string.multi_selected_item), count);
		selectedCountView.setText(text);
	}

	public void hideSelectedBar() {
		selectedBar.setVisibility(View.GONE);
	}

	public void onClick(View v) {
		try {
			// Positions are read once, before the switch, so the delete listener below works on
			// the selection as it stood when the delete button was pressed.
			final List<Integer> selectedItems = adapter.getSelectedItems();
			switch (v.getId()) {
			case R.id.btn_selected:
				unselectButton.setVisibility(View.VISIBLE);
				selectButton.setVisibility(View.GONE);
				adapter.selectAll();
				showSelectedCount(adapter.getSelectedCount());
				break;
			case R.id.btn_unselected:
				unselectButton.setVisibility(View.GONE);
				selectButton.setVisibility(View.VISIBLE);
				adapter.clearSelection();
				hideSelectedBar();
				break;
			case R.id.btn_delete:
				final ConfirmDialog dialog = new ConfirmDialog(context);
				dialog.setTitle("delete");
				dialog.setMessage("query_delete_file");
				dialog.setPositiveListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						try {

							// The copy keeps the original positions usable while apps shrinks:
							// with apps [A,B,C,D] and selection [1,3], B is removed first, leaving
							// [A,C,D], yet allApp.get(3) still gives D, which is then removed by
							// object.
							List<ApplicationInfo> allApp = new ArrayList<ApplicationInfo>();
							allApp.addAll(apps);
							if (selectedItems != null) {
								for (Integer index : selectedItems) {
									String path = allApp.get(index).sourceDir;
									FileDeleter.deleteFile(new File(path), context);
									apps.remove(allApp.get(index.intValue()));
								}
								adapter.setApplications(apps);
								adapter.clearSelection();
								hideSelectedBar();
							}
						} catch (Exception ex) {
							ex.printStackTrace();
						}
						dialog.dismiss();
					}
				});
				dialog.setNegativeListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});
				dialog.show();
				break;
			case R.id.btn_favorite:
				if (selectedItems != null) {
					for (Integer index : selectedItems) {
						FavoriteHelper.addFavorite(apps.get(index).sourceDir, context);
					}
					ToastUtil.showResToast(context, "favorite_success");
					adapter.clearSelection();
					hideSelectedBar();
				}
				break;
			}
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}

	private Handler handler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
			// 1001 only schedules the work; the clear and rescan run 500 ms later as a separate
			// pass through the message queue.
			if (msg.what == 1001) {
				Activity_Application.this.handler.postDelayed(
				new Runnable() {
                    @Override
					public void run() {
						// Cleared before the scan starts, so a rescan does not append duplicates.
						apps.clear();
						Activity_Application.this.handler.sendEmptyMessage(3001);// 开始扫描
					}
				}, 500);
			} else if (msg.what == 3001) {// 扫描 .apk 文件，未设置扫描目录时使用 /sdcard
				String[] suffixes = { ".apk" };
				// When no volume paths have been set, only /sdcard is searched.
				if (FileScanner.volumePaths == null) {
					FileScanner.scan(suffixes, new String[] { "/sdcard" }, Activity_Application.this.handler);
				} else {
					FileScanner.scan(suffixes, FileScanner.volumePaths, Activity_Application.this.handler);
				}
			} else if (msg.what == 3090) {// 扫描到一个文件
				String apkPath = (String) msg.obj;
				// A path whose package info cannot be read gives null and is skipped, so apps can
				// hold fewer entries than the scanner found.
				ApplicationInfo apk = MediaQuery.getApkInfo(context, apkPath);
				if (apk != null) {
					// sourceDir is replaced with the scanned path, so opening, deleting and
					// favouriting all use the file that was found.
					apk.sourceDir = apkPath;
					apps.add(apk);
				}
			} else if (msg.what == 3014) {// 扫描结束，刷新列表
				waitLayout.hide();
				// The adapter is refreshed once at the end of the scan rather than after each
				// found file.
				adapter.setApplications(apps);
			}else if (msg.what == 9000) {
				waitLayout.showLoading("noapplication");
			}  else if (msg.what == 1011) {
				selectedView.clearAnimation();
			} else if (msg.what == 1014) {// 文件已删除
				// Only the long-pressed app is removed, and only when its path matches the deleted
				// one; the adapter is refreshed in either case.
				if (selectedApp.sourceDir.equals(msg.obj.toString())) {
					apps.remove(selectedApp);
				}
				adapter.setApplications(apps);
			} else if (msg.what == 1015) {// 文件已重命名：旧路径、新路径
				String[] paths = (String[]) msg.obj;
				if (selectedApp.sourceDir.equals(paths[0])) {
					selectedApp.sourceDir = paths[1];
					// The same object is written back at selectedIndex, which relies on the list
					// not having been reordered since the long press.
					apps.set(selectedIndex, selectedApp);
				}
				adapter.setApplications(apps);
			}
		}
	};
}
