/*
 * A LinearLayout that inflates filetransfer_connectstatelayout into itself and switches between a
 * button panel and a connected-user panel according to an integer state. setState stores the state
 * and calls updateView, which also remembers the last non-null picture name and user name so that
 * later calls can pass null. The buttons report to a Handler that must be supplied through
 * setHandler before they are tapped. The primary button hands that handler to
 * Activity_ConnectManager and starts that activity, and the other two send fixed message codes.
 */
package com.android.filetransfer.weight;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.android.filetransfer.activity.Activity_ConnectManager;
import com.android.filetransfer.activity.Activity_FileTransfer;
import com.android.managementmaster.util.ResUtil;

public class ConnectStatesLayout extends LinearLayout {
	/**
	 * Set by setState; updateView handles 0 to 3 and leaves the views unchanged for any other
	 * value.
	 */
	private int state;
	private Context context;
	private RelativeLayout stateLayout;
	private RelativeLayout userLayout;
	private Button primaryButton;
	private Button secondaryButton;
	private Button tertiaryButton;
	private ImageView headPic;
	private TextView userName;
	private Handler handler;

	/**
	 * Fallbacks for updateView; each non-null argument overwrites them, so they hold the last
	 * values passed in rather than fixed defaults.
	 */
	private String defaultUserName = "visitor";
	private String defaultHeadPic = "filetransfer_headpic_7";

	public ConnectStatesLayout(Context context, AttributeSet attrs) {
		super(context,attrs);
		this.context = context;
		initViews();
	}

	private void initViews() {
		View convertView=ResUtil.inflateLayout(context, "filetransfer_connectstatelayout");
		addView(convertView);

		stateLayout = (RelativeLayout) convertView
				.findViewById(ResUtil.getIdResource(context, "rl1"));
		userLayout = (RelativeLayout) convertView
				.findViewById(ResUtil.getIdResource(context, "rl2"));
		headPic = (ImageView) convertView
				.findViewById(ResUtil.getIdResource(context, "imageView1"));
		userName = (TextView) convertView
				.findViewById(ResUtil.getIdResource(context, "textView1"));
		secondaryButton = (Button) convertView
				.findViewById(ResUtil.getIdResource(context, "button3"));
		tertiaryButton = (Button) convertView
				.findViewById(ResUtil.getIdResource(context, "button2"));
		primaryButton = (Button) convertView
				.findViewById(ResUtil.getIdResource(context, "button1"));

		primaryButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// The handler goes into a static field of Activity_ConnectManager before the
				// activity starts, so the activity can send messages back to whoever owns this
				// layout.
				Activity_ConnectManager.fileTransferHandler = handler;
				Intent intent = new Intent();
				intent.setClass(context, Activity_ConnectManager.class);
				context.startActivity(intent);

			}
		});

		secondaryButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Sends message code 2009 with no payload; what it does is decided by the
				// Handler's owner.
				handler.sendEmptyMessage(2009);
			}
		});

		tertiaryButton.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Sends message code 2023 with no payload, in the same way as the secondary
				// button.
				handler
						.sendEmptyMessage(2023);
			}
		});
	}

	public void setState(int state, String headPicStr, String userName) {
		this.state = state;
		updateView(headPicStr, userName);
	}

	/**
	 * Public so it can refresh the views under the current state without changing it, for example
	 * to update the selected-file count in state 0. For example, setState(3, "a", "user1")
	 * followed by updateView(null, null) still shows picture a and the name user1.
	 */
	public void updateView(String headPicStr, String userName) {

		if (headPicStr == null) {
			headPicStr = defaultHeadPic;
		} else {
			defaultHeadPic = headPicStr;
		}
		if (userName == null) {
			userName = defaultUserName;
		} else {
			defaultUserName = userName;
		}

		switch (state) {
		// Example: with 3 selected files the label becomes the file_transfer string followed by
		// "(3)"; with none it is the bare string.
		case 0:
			// transfer button enabled, shows the number of selected files
			stateLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
			primaryButton.setEnabled(true);
			if (Activity_FileTransfer.selectedFiles.size() > 0)
				primaryButton.setText(ResUtil.getString(context,"file_transfer") + "("
						+ Activity_FileTransfer.selectedFiles.size() + ")");
			else
				primaryButton
						.setText(ResUtil.getString(context,"file_transfer"));
			break;
		// States 1 and 2 disable the primary button and show the createaping or createaped string
		// as its label.
		case 1:
			stateLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
			primaryButton.setEnabled(false);
			primaryButton.setText(ResUtil.getString(context,"createaping"));
			break;
		case 2:
			stateLayout.setVisibility(View.VISIBLE);
			userLayout.setVisibility(View.GONE);
			primaryButton.setEnabled(false);
			primaryButton.setText(ResUtil.getString(context, "createaped"));
			break;
		// headPicStr is resolved as a drawable name by ResUtil. This state leaves the primary
		// button's enabled flag and text as they were.
		case 3:
			// shows the connected user's picture and name
			stateLayout.setVisibility(View.GONE);
			userLayout.setVisibility(View.VISIBLE);
			headPic.setImageDrawable(ResUtil.getDrawable(context, headPicStr));
			this.userName.setText(userName);
			break;
		}
	}

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Returns whatever the name view holds, which only state 3 writes, so in other states this is
	 * the last name shown or the layout's initial text.
	 */
	public String getUserName() {
		return userName.getText().toString();
	}

	public int getState() {
		return state;
	}
}
