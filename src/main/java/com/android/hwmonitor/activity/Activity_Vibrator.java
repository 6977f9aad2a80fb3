/*
 * Runs a vibration check and records pass or fail in result slot 10. onCreate adds messageHandler
 * to the host activity's static handler list and inflates the layout. The buttons are bound only
 * when message 1001 arrives. The start button vibrates the device for three seconds, and Yes or No
 * colours the tab button and stores the outcome.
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

public class Activity_Vibrator extends Activity implements View.OnClickListener {
	private Context context;
	private Button radioButtonTab1;
	private Button tab1Button;
	private Button yesButton;
	private Button noButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Activity_HWMonitor.handlers.add(messageHandler);
		setContentView(ResUtil.inflateLayout(context,
				"hwmonitor_activity_vibrator"));
	}

	private void bindViews() {
		radioButtonTab1 = (Button) findViewById(R.id.radio_button_tab1);
		tab1Button = (Button) findViewById(R.id.btn_tab1);
		yesButton = (Button) findViewById(R.id.btn_tab1_yes);
		noButton = (Button) findViewById(R.id.btn_tab1_no);

		tab1Button.setOnClickListener(this);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(radioButtonTab1, true);
			// Slot 10 is vibrator_test in TestResults.testNameIds; result 1 maps to the success
			// string and result 0 to the fail string.
			TestResults.setResult(context, 10, 1);
			break;
		case R.id.btn_tab1:
			// The duration is in milliseconds and goes to TestActions.vibrate.
			TestActions.vibrate(context, 3000);
			break;
		case R.id.btn_tab1_no:
			TestActions.setResultBackground(radioButtonTab1, false);
			TestResults.setResult(context, 10, 0);
			break;
		}
	}

	// Views are bound once the host activity posts message 1001
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001)
				bindViews();
		}
	};
}
