/*
 * Headset test page: the play button sounds a resource through AudioTester when a headset is
 * plugged in and otherwise shows a toast, and the yes and no buttons record result 11. The page
 * registers its handler with Activity_HWMonitor on creation. Its buttons are wired only when that
 * handler receives 1001, on the page's first selection.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;

import com.android.hwmonitor.display.AudioTester;
import com.android.hwmonitor.display.TestActions;
import com.android.hwmonitor.display.TestResults;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;

public class Activity_Headset extends Activity implements View.OnClickListener {

	private Button radioButton;
	private Button tab1Button;
	private Button tab1YesButton;
	private Button tab1NoButton;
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
		// The handler is added in onCreate, while Activity_HWMonitor starts its pages in order, so
		// its list index matches this page's position.
		Activity_HWMonitor.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context,
		"hwmonitor_activity_headset"));

	}

	private void initViews() {
		radioButton = (Button) findViewById(R.id.radio_button_tab1);
		tab1Button = (Button) findViewById(R.id.btn_tab1);
		tab1YesButton = (Button) findViewById(R.id.btn_tab1_yes);
		tab1NoButton = (Button) findViewById(R.id.btn_tab1_no);
		tab1Button.setOnClickListener(this);
		tab1YesButton.setOnClickListener(this);
		tab1NoButton.setOnClickListener(this);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {

		case R.id.btn_tab1:
			AudioTester audioTester = new AudioTester(context);
			if (audioTester.isHeadsetPlugged()) {
				audioTester.playResourceSound(1);
			} else {
				ToastUtil.showResToast(context, "insert_headset");
			}
			break;

		// Yes stores 1 and no stores 0 for result 11, and the marker button shows the outcome.
		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(radioButton, true);
			TestResults.setResult(context, 11, 1);
			break;

		case R.id.btn_tab1_no:
			TestActions.setResultBackground(radioButton, false);
			TestResults.setResult(context, 11, 0);
			break;
		}
	}

}
