/*
 * A progress Dialog built from filetransfer_sendprogressbar, with a bar whose maximum is set up
 * front. Callers show the current item's name, size and icon through updateInfo and advance the
 * bar with incrementProgress. Progress changes are posted to the bar's view, so they can be
 * requested from a background thread. The cancel button sends message 2024 to the Handler given by
 * setHandler and closes the dialog, and reset zeroes the bar and closes it as well.
 */
package com.android.filetransfer.weight;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;

/**
 * 显示进度条的对话框
 * 
 */

public class SendProgressDialog {

	private Context context;

	private Dialog dialog;

	private Button cancelButton;
	private ProgressBar progressBar;
	private TextView nameText;
	private TextView sizeText;
	private ImageView icon;

	private Handler handler;

	public SendProgressDialog(Context context, String titleStr, int max) {
		this.context = context;
		initViews(titleStr, max);
	}

	public void setMax(String title, long max) {
		// ProgressBar takes an int maximum, so a long above Integer.MAX_VALUE is clamped to it;
		// for example, 3,000,000,000 becomes 2,147,483,647.
		progressBar.setMax((int) Math.min(max, Integer.MAX_VALUE));
	}

	private void initViews(String title, int max) {
		dialog = new Dialog(context, ResUtil.getStyle(context, "master_dialog"));
		View convertView = ResUtil.inflateLayout(context, "filetransfer_sendprogressbar");
		nameText = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView3"));
		sizeText = (TextView) convertView.findViewById(ResUtil.getIdResource(context, "textView4"));
		icon = (ImageView) convertView.findViewById(ResUtil.getIdResource(context, "imageView1"));
		progressBar = (ProgressBar) convertView.findViewById(ResUtil.getIdResource(context, "progressBar1"));
		cancelButton = (Button) convertView.findViewById(ResUtil.getIdResource(context, "button1"));
		
		progressBar.setMax(max);

		cancelButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				handler.sendEmptyMessage(2024);
				dialog.dismiss();
			}
		});

		dialog.setContentView(convertView);
	}

	public void updateInfo(String name, long size, Drawable drawable) {
		nameText.setText(name);
		sizeText.setText(DeviceInfo.formatFileSize(size));
		// A null drawable keeps the icon from the previous item or from the layout.
		if (drawable != null) {
			icon.setImageDrawable(drawable);
		}
	}

	/**
	 * The addition runs on the UI thread when the posted runnable executes and reads the bar's
	 * progress at that moment, so calls from a worker thread add up instead of overwriting each
	 * other.
	 */
	public void incrementProgress(final int step) {
		progressBar.post(new Runnable() {

			public void run() {
				progressBar.setProgress(progressBar.getProgress()+step);
			}
		});

	}

	public void show() {
		dialog.show();
	}


	/**
	 * Zeroing the bar lets the same dialog be shown again starting from empty; the zeroing is
	 * posted, while dismiss runs at once.
	 */
	public void reset() {
		progressBar.post(new Runnable() {

			public void run() {
				progressBar.setProgress(0);
			}
		});
		dialog.dismiss();
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Disabling also hides the button with GONE, so it leaves no empty space in the layout.
	 */
	public void setCancelEnabled(boolean enable) {
		cancelButton.setEnabled(enable);
		if (enable)
			cancelButton.setVisibility(View.VISIBLE);
		else
			cancelButton.setVisibility(View.GONE);
	}

}
