/*
 * Shows a file's name, path, size and last-modified time in a Dialog built from
 * filetransfer_fileattributedialog. All four values are read from the file once in the
 * constructor, so an open dialog does not refresh if the file changes. Each line is a label that
 * ResUtil resolves, followed by the value; the size is formatted by DeviceInfo.formatFileSize and
 * the time by MediaQuery.formatDate.
 */
package com.android.filetransfer.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.b.media.MediaQuery;

import java.io.File;

/**
 * 显示文件属性的对话框
 *
 */

public class FileAttributeDialog {

	private Context context;
	private Dialog dialog;
	private TextView nameText;
	private TextView pathText;
	private TextView sizeText;
	private TextView timeText; 
	private Button okButton;
	
	private String filePath;

	public FileAttributeDialog(Context context, String filePath) {
		this.context = context;
		this.filePath = filePath;
		initViews();
	}

	private void initViews() {
		dialog = new Dialog(context, ResUtil.getStyle(context, "master_dialog"));
		View convertView = ResUtil.inflateLayout(context, "filetransfer_fileattributedialog");
		nameText = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView1"));
		pathText = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView2"));
		sizeText = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView3"));
		timeText = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView4"));
		okButton = (Button) convertView.findViewById(ResUtil.getIdResource(context, "button1"));
		
		// File.length and File.lastModified return 0 for a path that does not exist, so a missing
		// file shows a size and time formatted from 0 instead of failing.
		File file = new File(filePath);
		nameText.setText(ResUtil.getString(context,"fileattribute_name") + file.getName());
		pathText.setText(ResUtil.getString(context,"fileattribute_path") + file.getPath());
		sizeText.setText(ResUtil.getString(context,"fileattribute_size")+ DeviceInfo.formatFileSize(file.length()));
		timeText.setText(ResUtil.getString(context,"fileattribute_time") + MediaQuery.formatDate(file.lastModified()));
		
		dialog.setContentView(convertView);
	}
	
	/**
	 * initViews attaches no listener to okButton, so it closes the dialog only if the listener
	 * given here calls dismiss.
	 */
	public void setOkListener(View.OnClickListener l) {
		okButton.setOnClickListener(l);
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
	
}
