/*
 * Wraps an Android Dialog built from the filetransfer_confirmdialog layout, with a title, a
 * message and two buttons that callers set up before calling show. The constructor inflates the
 * layout and caches every view once, so each setter only changes text, visibility or listeners on
 * those cached views. Text passed to setTitle, setMessage, setPositiveText and setNegativeText is
 * a resource name that ResUtil resolves, while setMessageText shows its argument as given.
 */
package com.android.filetransfer.weight;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.managementmaster.util.ResUtil;

public class ConfirmDialog {

	private Context context;
	private Dialog dialog;
	private LinearLayout titleLayout;
	private LinearLayout messageLayout;
	private TextView titleText;
	private TextView messageText;
	private Button positiveButton;
	private Button negativeButton;

	public ConfirmDialog(Context context) {
		this.context = context;
		initViews();
	}

	private void initViews() {
		dialog = new Dialog(context, ResUtil.getStyle(context, "master_dialog"));
		View convertView = ResUtil.inflateLayout(context, "filetransfer_confirmdialog");
		titleText = (TextView) convertView
				.findViewById(ResUtil.getIdResource(context, "textView1"));
		messageText = (TextView) convertView
				.findViewById(ResUtil.getIdResource(context, "textView2"));
		positiveButton = (Button) convertView
				.findViewById(ResUtil.getIdResource(context, "button1"));
		negativeButton = (Button) convertView
				.findViewById(ResUtil.getIdResource(context, "button2"));
		// Until setNegativeListener replaces it, the negative button just dismisses the dialog, so
		// a caller that only sets a positive listener still has a working way to close it.
		negativeButton.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		// setTitle and setMessage make these wrappers visible; until they are called, the wrappers
		// keep whatever visibility the layout resource gives them.
		titleLayout = (LinearLayout) convertView.findViewById(ResUtil.getIdResource(context, "linearLayout1"));
		messageLayout = (LinearLayout) convertView.findViewById(ResUtil.getIdResource(context, "linearLayout2"));

		dialog.setContentView(convertView);
	}

	public void setTitle(String title) {
		titleLayout.setVisibility(View.VISIBLE);
		titleText.setText(ResUtil.getString(context,title));
	}

	public void setMessage(String message) {
		messageLayout.setVisibility(View.VISIBLE);
		messageText.setText(ResUtil.getString(context,message));
	}
	
	/**
	 * Unlike setMessage, the argument is displayed literally and is not looked up as a resource
	 * name.
	 */
	public void setMessageText(String message) {
		messageLayout.setVisibility(View.VISIBLE);
		messageText.setText(message);
	}

	/**
	 * A null listener hides the button with GONE, so it takes no space; a non-null one shows the
	 * button again and replaces any earlier listener.
	 */
	public void setPositiveListener(View.OnClickListener l) {
		if (l == null) {
			positiveButton.setVisibility(View.GONE);
		} else {
			positiveButton.setVisibility(View.VISIBLE);
			positiveButton.setOnClickListener(l);
		}
	}

	/**
	 * Same rule as setPositiveListener, but passing a listener here replaces the default dismiss
	 * action, so the new listener must dismiss the dialog itself if that is wanted.
	 */
	public void setNegativeListener(View.OnClickListener l) {
		if (l == null) {
			negativeButton.setVisibility(View.GONE);
		} else {
			negativeButton.setVisibility(View.VISIBLE);
			negativeButton.setOnClickListener(l);
		}
	}
	
	public void setPositiveText(String positiveText) {
		positiveButton.setText(ResUtil.getString(context,positiveText));
	}
	
	public void setNegativeText(String negativeText) {
		negativeButton.setText(ResUtil.getString(context, negativeText));
	}
	
	public void show() {
		dialog.show();
	}
	
	public void dismiss() {
		dialog.dismiss();
	}
	
}
