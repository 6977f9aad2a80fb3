/*
 * A waiting Dialog built from master_waitlayout with one text label; show and dismiss pass
 * straight through to the wrapped Dialog.
 */
package com.android.filetransfer.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

/**
 * 显示等待的对话框
 * 
 */

public class WaitDialog {

	private Context context;
	private Dialog dialog;
	
	private TextView loadingText;

	public WaitDialog(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		dialog = new Dialog(context, ResUtil.getStyle(context, "master_dialog"));
		View convertView = ResUtil.inflateLayout(context, "master_waitlayout");
		loadingText = (TextView) convertView.findViewById(R.id.tv_loading);
		dialog.setContentView(convertView);
	}
	
	public void show() {
		if (dialog != null) {
			dialog.show();
		}
	}
	
	public void dismiss() {
		if (dialog != null) {
			dialog.dismiss();
		}
	}
	
	/**
	 * A null or empty message clears the label; any other value is looked up through ResUtil as a
	 * string resource name.
	 */
	public void setMessage(String message) {
		if (message == null || message.equals(""))
			loadingText.setText("");
		else
			loadingText.setText(ResUtil.getString(context,message));
	}

}
