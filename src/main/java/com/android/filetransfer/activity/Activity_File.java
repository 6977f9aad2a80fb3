/*
 * Shows a file browser for picking files to transfer. After a 500 ms delay it lists the external
 * storage root. The user can open readable folders, step back up, or tick plain files into a
 * selection kept by Activity_FileTransfer. Every list refresh goes through one Handler, which is
 * registered with Activity_FileTransfer and handed to FileOperationDialog, so rename and delete
 * results from the dialog update fileList and the adapter. A long press on a file animates its row
 * and opens the dialog, remembering the file and its index for the rename reply.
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
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ListView;

import com.android.filetransfer.adapter.FileListAdapter;
import com.android.filetransfer.weight.FileOperationDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.StorageUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.managementmaster.weight.WaitLayout;
import com.b.media.MediaQuery;

import java.io.File;
import java.util.ArrayList;

/**
 * 文件选择界面
 */
public class Activity_File extends Activity {

	private Context context;
	private Button backButton;
	private FileListAdapter adapter;
	private File selectedFile;// 当前长按操作的文件
	private int selectedIndex;// 当前操作的文件Index
	/**
	 * 当前文件位置
	 */
	private File currentDir;
	/**
	 * 当前列表
	 */
	private ArrayList<File> fileList = new ArrayList<File>();
	/**
	 * Row view animated by the last long press; message 1011 clears its animation, so it must be
	 * set before that message arrives.
	 */
	private View animatedView = null;
	private WaitLayout waitLayout;

	/**
	 * Message codes: 1001 starts loading, 1002 lists the root, 1009 redraws, 1010, 9000 and 9002
	 * show messages, 1011 stops the row animation, and 1014 and 1015 apply a delete or a rename.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {

			case 1001:// 初始化
				// Rather than loading at once, 1001 posts 1002 after 500 ms.
				handler.postDelayed(new Runnable() {

					@Override
					public void run() {
						handler.sendEmptyMessage(1002);

					}
				}, 500);
				break;
			case 1002:// 延迟后加载存储根目录
				fileList.clear();
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					currentDir = new File(StorageUtil.getExternalStoragePath());
					// The sorted listing replaces fileList outright and may be null; the null case
					// is handled in 1009.
					fileList = MediaQuery.listFilesSorted(currentDir);
					handler.sendEmptyMessage(1009);
				} else {
					handler.sendEmptyMessage(9000);
				}
				break;
			case 1009:// 刷新列表
				if(fileList==null){
					fileList = new ArrayList<File>(); // the rows go too, so no tap reaches a null list
					adapter.setFiles(fileList);
					// A null listing is also reported with the no-SD-card message, over an empty
					// list.
					handler.sendEmptyMessage(9000);
				}else{
					adapter.setFiles(fileList);
				}
				// The back button stays hidden from onCreate until the first listing is shown.
				backButton.setVisibility(View.VISIBLE);
				waitLayout.hide();
				break;
			case 1010:// 根目录
				ToastUtil.showResToast(context, "norootpath");
				break;
			case 9000:// 初始化失败 没有sd卡
				waitLayout.showLoading("nosdcard");
				break;
			case 1011:// 长按完成
				animatedView.clearAnimation();
				break;
			case 9002:// 文件打开错误
				ToastUtil.showResToast(context, "cantread");
				break;
			case 1015:// 编辑后回调
				String[] renames = (String[]) msg.obj;
				// The renamed file is swapped in only if the callback's old path still matches the
				// long-pressed file; renames[0] is the old path and renames[1] the new one.
				if (selectedFile.getPath().equals(renames[0])) {
					File file = new File(renames[1]);
					// selectedIndex comes from the long press, so the slot must still hold that
					// file when the reply arrives.
					fileList.set(selectedIndex, file);
				}
				adapter.setFiles(fileList);
				break;
			case 1014:// 文件已删除
				// ArrayList.remove uses File.equals, which compares paths, so msg.obj must give
				// the same path string as the listed File.
				fileList.remove(new File(msg.obj.toString()));
				adapter.setFiles(fileList);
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
		// Registering the handler lets Activity_FileTransfer post messages to this tab.
		Activity_FileTransfer.tabHandlers.add(handler);
		this.setContentView(ResUtil.inflateLayout(context, "filetransfer_activity_file"));
		ListView lv = (ListView) findViewById(ResUtil.getIdResource(context, "listView1"));
		waitLayout = (WaitLayout) findViewById(ResUtil.getIdResource(context, "loading"));
		waitLayout.setMaskColor(getResources().getColor(R.color.listbg));
		// The adapter starts with the still-empty list; 1009 later hands it each new list through
		// setFiles.
		adapter = new FileListAdapter(Activity_File.this.context, fileList);

		lv.setAdapter(adapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position indexes fileList, which matches the rows only because every listing
				// change is followed by a 1009 redraw.
				File filetoselect = fileList.get(position);
				if (filetoselect.isDirectory() && filetoselect.canRead()) {
					currentDir = new File(filetoselect.getPath());
					fileList = MediaQuery.listFilesSorted(currentDir);
					handler.sendEmptyMessage(1009);
				} else {
					if (filetoselect.isFile()) {
						CheckBox cbox = (CheckBox) view.findViewById(ResUtil.getIdResource(context, "checkBox1"));
						// toggleSelectedFile's result drives the checkbox, so the box shows
						// whether the file is now selected.
						cbox.setChecked(Activity_FileTransfer.toggleSelectedFile(filetoselect));
						Activity_FileTransfer.connectStatesLayout.updateView(null, null);
					} else {
						// 无法打开
						handler.sendEmptyMessage(9002);
					}
				}
			}

		});
		this.backButton = (Button) findViewById(ResUtil.getIdResource(context, "backprv"));
		backButton.setVisibility(View.GONE);
		backButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					// Going up stops at MediaQuery.rootPath or "/mnt"; for example, from
					// /mnt/sdcard/Music it moves to /mnt/sdcard.
					if (!MediaQuery.rootPath.equals(currentDir.getPath()) && !currentDir.getPath().equals("/mnt")) {
						currentDir = currentDir.getParentFile();
						fileList = MediaQuery.listFilesSorted(currentDir);
						handler.sendEmptyMessage(1009);
					} else {
						handler.sendEmptyMessage(1010);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		lv.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {

			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
				String filepath = fileList.get(position).getPath();
				File file = new File(filepath);
				if (file.isFile()) {
					animatedView = view;
					Animation anim = AnimationUtils.loadAnimation(Activity_File.this.context,
							ResUtil.getAnim(Activity_File.this.context, "anim"));
					anim.reset();
					anim.setFillAfter(true);
					view.startAnimation(anim);
					Intent intent = new Intent();
					intent.setClass(Activity_File.this.context, FileOperationDialog.class);
					intent.putExtra("filePath", fileList.get(position).getPath());
					selectedFile = new File(fileList.get(position).getPath());
					selectedIndex = position;
					Activity_File.this.context.startActivity(intent);
					// The dialog replies to this handler with 1015 for a rename (old and new path)
					// and 1014 for a delete.
					FileOperationDialog.setHandler(handler);// 监听编辑状态
				}
				// Returns true only for files, so a long press on a folder is not consumed.
				return file.isFile();
			}
		});

	}

}
