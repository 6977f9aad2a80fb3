/*
 * Keys test page: the menu, volume-up and volume-down buttons are kept in static fields, so
 * Activity_HWMonitor's key handling can highlight them while the keys are pressed. The yes and no
 * buttons record result 12. Views are looked up only when the handler, registered in onCreate,
 * receives 1001, so the static buttons stay null until the page is first selected.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.android.hwmonitor.display.TestActions;
import com.android.hwmonitor.display.TestResults;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

public class Activity_Keys extends Activity implements View.OnClickListener {

	private Button radioButton;
	/**
	 * Static so the host activity can reach them; they refer to the views of the most recently
	 * set-up instance.
	 */
	public static Button menuButton;
	public static Button volumeUpButton;
	public static Button volumeDownButton;
	public static Button yesButton;
	public static Button noButton;
	private Context context;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			switch (msg.what) {

			case 1001:
				initViews();
				break;

			default:
				break;
			}
		}
	};

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Activity_HWMonitor.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context,
				"hwmonitor_activity_keys"));
	}

	private void initViews() {

		radioButton = (Button) findViewById(R.id.radio_button_tab1);

		menuButton = (Button) findViewById(R.id.btn_tab1_1);
		volumeUpButton = (Button) findViewById(R.id.btn_tab1_2);
		volumeDownButton = (Button) findViewById(R.id.btn_tab1_3);

		yesButton = (Button) findViewById(R.id.btn_tab1_yes);
		noButton = (Button) findViewById(R.id.btn_tab1_no);

		menuButton.setOnClickListener(this);
		volumeUpButton.setOnClickListener(this);
		volumeDownButton.setOnClickListener(this);

		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);

	}

	@Override
	public void onClick(final View v) {
		// Only yes and no have cases here; clicks on the three key buttons reach no branch and
		// have no effect.
		switch (v.getId()) {

		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(radioButton, true);
			TestResults.setResult(context, 12, 1);

			break;

		case R.id.btn_tab1_no:
			TestActions.setResultBackground(radioButton, false);
			TestResults.setResult(context, 12, 0);

			break;

		}
	}

}
