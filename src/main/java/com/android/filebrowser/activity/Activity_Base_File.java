/*
 * Lists either archive or document files found on storage, with the kind chosen by fileType, and
 * lets the user open, delete, favourite or otherwise manage them. The handler drives the scan:
 * 1001 waits 500 ms, empties files and sends 3002 for archives (type 3) or 3003 for documents
 * (type 4). FileScanner then reports each path with 3090 and the end of the scan with 3014, when
 * the adapter is refreshed. A long press records selectedFile and selectedIndex and opens
 * FileOperationDialog with the same handler, whose 1011, 1014 and 1015 messages clear the
 * animation and apply a delete or rename to that row. onClick handles select-all, clear, delete
 * and favourite over the adapter's selected positions.
 */
package com.android.filebrowser.activity;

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
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.filebrowser.adapter.FileListAdapter;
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

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class Activity_Base_File extends Activity {
	private Context context;
	private FileListAdapter adapter;
	private WaitLayout waitLayout;
	private File selectedFile;
	private RelativeLayout selectedBar;
	private Button selectButton, unselectButton;
	private TextView selectedCountView;
	private View selectedView = null;// 当前长按的项，用于清除其动画

	/**
	 * Shared with the adapter; 3090 messages append to it and every refresh passes the same list
	 * back through setFiles.
	 */
	private ArrayList<File> files = new ArrayList<File>();
	private int selectedIndex = 0;
	/**
	 * 3 means archives (.rar, .zip, .7z) and 4 means text-like documents; any other value starts
	 * no scan on 1001 and shows no empty-list text on 9000.
	 */
	private int fileType = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// getFileType is public and not final, so a subclass can supply the type; the version
		// shown returns this field, which is still 0 here.
		fileType = getFileType();
		Activity_FileBrowser.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "filebrowser_activity_file"));
		ListView listview = (ListView) findViewById(ResUtil.getIdResource(context, "listView1"));
		// The adapter gets the type as well as the list, and it shares the files list with this
		// activity.
		adapter = new FileListAdapter(this, files, fileType);
		listview.setAdapter(adapter);

		waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(context, "loading"));
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				MimeUtils.openFile(files.get(position), context);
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
				// The file and its position are stored because the dialog reports back later
				// through the handler rather than through this callback.
				selectedFile = files.get(position);
				selectedIndex = position;
				Intent intent = new Intent();
				intent.setClass(context, FileOperationDialog.class);
				intent.putExtra("filePath", files.get(position).getPath());
				context.startActivity(intent);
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

	public int getFileType() {
		return fileType;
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
			// The selection is captured before the switch, so the confirm listener deletes the
			// positions that were selected when the delete button was pressed.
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

							// Removal by object shrinks files, but the copy keeps every selected
							// position pointing at its original entry; with [a,b,c] and selection
							// [0,2], a is removed, then allFile.get(2) still yields c.
							List<File> allFile = new ArrayList<File>();
							allFile.addAll(files);
							if (selectedItems != null) {
								for (Integer index : selectedItems) {
									String path = allFile.get(index).getAbsolutePath();
									FileDeleter.deleteFile(new File(path), context);
									files.remove(allFile.get(index.intValue()));
								}
								adapter.setFiles(files);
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
						FavoriteHelper.addFavorite(files.get(index).getPath(), context);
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
			if (msg.what == 1001) {
				Activity_Base_File.this.handler.postDelayed(
				new Runnable() {
                    @Override
					public void run() {
						files.clear();
						// Any type other than 3 or 4 leaves the list empty and sends no scan
						// message.
						if (fileType == 3) {
							Activity_Base_File.this.handler.sendEmptyMessage(3002);// 开始扫描
						} else if (fileType == 4) {
							Activity_Base_File.this.handler.sendEmptyMessage(3003);// 开始扫描
						}
					}
				}, 500);
			} else if (msg.what == 3002) {// 扫描压缩文件，未设置扫描目录时使用 /sdcard
				String[] suffixes = { ".rar", ".zip", ".7z" };
				// Without configured volume paths the scan falls back to /sdcard alone.
				if (FileScanner.volumePaths == null) {
					FileScanner.scan(suffixes, new String[] { "/sdcard" }, Activity_Base_File.this.handler);
				} else {
					FileScanner.scan(suffixes, FileScanner.volumePaths, Activity_Base_File.this.handler);
				}
			} else if (msg.what == 3003) {// 扫描文档文件，未设置扫描目录时使用 /sdcard
				String[] suffixes = { ".txt", ".xml", ".java", ".html", ".properties", ".css" };
				if (FileScanner.volumePaths == null) {
					FileScanner.scan(suffixes, new String[] { "/sdcard" }, Activity_Base_File.this.handler);
				} else {
					FileScanner.scan(suffixes, FileScanner.volumePaths, Activity_Base_File.this.handler);
				}
			} else if (msg.what == 3090) {// 扫描到一个文件
				String filePath = (String) msg.obj;
				// Each reported path becomes a File entry, kept in the order the scanner reports
				// them.
				File file = new File(filePath);
				if (file != null) {
					files.add(file);
				}
			} else if (msg.what == 3014) {// 扫描结束，刷新列表
				waitLayout.hide();
				// The list reaches the adapter only once the scan has finished.
				adapter.setFiles(files);
			}else if (msg.what == 9000) {
				// The empty-result text depends on the type, and any other type shows nothing.
				if (fileType == 3) {
					waitLayout.showLoading("nocompress");
				} else if (fileType == 4) {
					waitLayout.showLoading("nodocument");
				}
			}  else if (msg.what == 1011) {
				selectedView.clearAnimation();
			} else if (msg.what == 1014) {// 文件已删除
				// Paths are compared with getPath, the same form sent to the dialog as filePath,
				// so the deleted path must match that form for the row to be removed.
				if (selectedFile.getPath().equals(msg.obj.toString())) {
					files.remove(selectedFile);
				}
				adapter.setFiles(files);
			} else if (msg.what == 1015) {// 文件已重命名：旧路径、新路径
				String[] paths = (String[]) msg.obj;
				if (selectedFile.getPath().equals(paths[0])) {
					// A File cannot change its path, so the row is replaced with a new object;
					// selectedFile itself still holds the old path.
					File newFile = new File(paths[1]);
					files.set(selectedIndex, newFile);
				}
				adapter.setFiles(files);
			}
		}
	};
}
