/*
 * Activity shown as a dialog for a long-pressed file whose path comes in the "filePath" intent
 * extra. Open finishes at once, while the other icons open a second dialog whose buttons finish
 * the activity. Results reach the caller only through the static handler installed with
 * setHandler, which every instance shares; if none is set, messages are dropped. onPause sends the
 * close message, so 1011 arrives whenever the activity leaves the foreground, including after a
 * rename or delete.
 */
package com.android.filetransfer.weight;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;

import com.android.filebrowser.util.FavoriteHelper;
import com.android.filebrowser.util.FileDeleter;
import com.android.filebrowser.util.MimeUtils;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;

import java.io.File;

/**
 * 长按文件后的操作窗口：打开、属性、重命名、删除。
 * 结果发给 setHandler 设置的 Handler：1011 关闭，1014 已删除(obj 为路径)，1015 已改名(obj 为 {旧路径, 新路径})。
 * type 为 1 (已安装应用的 APK) 时只有打开和属性。
 */
public class FileOperationDialog extends Activity {
	private Context context;
	private String filePath = null;
	/**
	 * Static, so the handler set last serves every instance and outlives the activity that set it.
	 */
	private static Handler sharedHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		View view = ResUtil.inflateLayout(context, "filetransfer_fileoperation");
		setContentView(view);
		filePath = getIntent().getStringExtra("filePath");
		if (getIntent().getIntExtra("type", 0) == 1) {
			view.findViewById(ResUtil.getIdResource(context, "operation_ll")).setVisibility(View.GONE);
		}

		// Views are found by resource name at runtime. A name missing from the layout yields id 0
		// and a null view here, which the compiler cannot catch.
		ImageView imgOpen = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView1"));
		ImageView imgAtt = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView2"));
		ImageView imgRename = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView3"));
		ImageView imgDel = (ImageView) view.findViewById(ResUtil.getIdResource(context, "imageView4"));

		imgOpen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				MimeUtils.openFile(new File(filePath), context);
				finish();
			}
		});

		imgAtt.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The activity finishes only when OK is pressed, not when the attribute dialog is
				// merely shown.
				final FileAttributeDialog fileAttributeDialog = new FileAttributeDialog(context, filePath);
				fileAttributeDialog.setOkListener(new View.OnClickListener() {
					public void onClick(View v) {
						fileAttributeDialog.dismiss();
						finish();
					}
				});
				fileAttributeDialog.show();
			}
		});

		imgRename.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final File file = new File(filePath);
				final EditDialog editDialog = new EditDialog(context, file.getName());
				editDialog.setTitle("rename");
				editDialog.setPositiveListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The new name is resolved inside the same parent folder, so a rename
						// never moves the file elsewhere.
						File newFile = new File(file.getParentFile(), editDialog.getInput());
						// Empty input and an existing target are rejected before renameTo runs, so
						// an existing file is never overwritten. Favorites are updated and 1015 is
						// sent only after the rename succeeded.
						if (editDialog.getInput().length() > 0 && !newFile.exists() && file.renameTo(newFile)) {
							FavoriteHelper.updateFavorite(file.getPath(), newFile.getPath(), context);
							send(1015, new String[] { file.getPath(), newFile.getPath() });
							ToastUtil.showResToast(context, "rename_success");
						} else {
							ToastUtil.showResToast(context, "rename_fail");
						}
						editDialog.dismiss();
						finish();
					}
				});
				editDialog.setNegativeListener(new View.OnClickListener() {
					public void onClick(View v) {
						editDialog.dismiss();
						finish();
					}
				});
				editDialog.show();
			}
		});

		imgDel.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				final ConfirmDialog confirmDialog = new ConfirmDialog(context);
				confirmDialog.setTitle("delete");
				confirmDialog.setMessage("query_delete_file");
				confirmDialog.setPositiveListener(new View.OnClickListener() {
					public void onClick(View v) {
						// deleteFile returns nothing, so success is judged by whether the path
						// still exists. A partly deleted folder shows delete_fail and sends no
						// 1014.
						File file = new File(filePath);
						FileDeleter.deleteFile(file, context);
						if (file.exists()) {
							ToastUtil.showResToast(context, "delete_fail");
						} else {
							send(1014, filePath);
							ToastUtil.showResToast(context, "delete_success");
						}
						confirmDialog.dismiss();
						finish();
					}
				});
				confirmDialog.setNegativeListener(new View.OnClickListener() {
					public void onClick(View v) {
						confirmDialog.dismiss();
						finish();
					}
				});
				confirmDialog.show();
			}
		});
	}

	/**
	 * obtainMessage fills in what and obj. The message is queued to the handler's own thread.
	 */
	private void send(int what, Object obj) {
		if (sharedHandler != null) {
			Message msg = sharedHandler.obtainMessage(what, obj);
			sharedHandler.sendMessage(msg);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		// 关闭时通知调用者停止长按动画
		send(1011, null);
	}

	public static void setHandler(Handler handler) {
		sharedHandler = handler;
	}
}
