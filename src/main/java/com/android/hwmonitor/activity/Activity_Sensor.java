/*
 * Runs an accelerometer check and lets the user record pass or fail in result slot 14. onCreate
 * adds messageHandler to the host's shared handler list and inflates the layout. The views and
 * click listeners are bound only when message 1001 arrives, so until then the buttons react to
 * nothing. The start button registers an accelerometer listener that turns each reading into a
 * direction label in the status view. onDestroy unregisters that listener.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hwmonitor.display.TestActions;
import com.android.hwmonitor.display.TestResults;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

public class Activity_Sensor extends Activity implements View.OnClickListener {
	SensorManager sensorManager;
	Sensor sensor;
	private Context context;
	private Button radioButtonTab1;
	private Button tab1Button;
	private Button yesButton;
	private Button noButton;
	private TextView statusView;

	/**
	 * Latest accelerometer reading per axis in m/s², overwritten on every sensor event.
	 */
	float axisX = 0;
	float axisY = 0;
	float axisZ = 0;
	float tilt = 0;

	int state = 0;
	String lastMessage = null;
	String lastText = null;
	boolean active = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The static list is how Activity_HWMonitor reaches this screen's handler and delivers the
		// 1001 message that calls bindViews.
		Activity_HWMonitor.handlers.add(messageHandler);
		setContentView(ResUtil.inflateLayout(context,
				"hwmonitor_activity_sensor"));
	}

	/**
	 * Must run after setContentView has inflated the layout. The sensor listener writes to
	 * statusView, and it can only be registered through a button wired here, so statusView is
	 * always bound before any sensor event arrives.
	 */
	private void bindViews() {
		radioButtonTab1 = (Button) findViewById(R.id.radio_button_tab1);
		tab1Button = (Button) findViewById(R.id.btn_tab1);
		yesButton = (Button) findViewById(R.id.btn_tab1_yes);
		noButton = (Button) findViewById(R.id.btn_tab1_no);
		statusView = (TextView) findViewById(R.id.tv_status);

		tab1Button.setOnClickListener(this);
		yesButton.setOnClickListener(this);
		noButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(radioButtonTab1, true);
			// Slot 14 is sensor_test in TestResults.testNameIds, and result 1 maps to the success
			// string.
			TestResults.setResult(context, 14, 1);
			break;
		case R.id.btn_tab1:
			// Each tap registers the listener again; onDestroy unregisters it.
			sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
			sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
			sensorManager.registerListener(sensorListener, sensor,
					SensorManager.SENSOR_DELAY_NORMAL);
			break;
		case R.id.btn_tab1_no:
			TestActions.setResultBackground(radioButtonTab1, false);
			// Result 0 maps to the fail string for the same slot.
			TestResults.setResult(context, 14, 0);
			break;
		}
	}

	@Override
	protected void onDestroy() {
		((SensorManager) getSystemService(Context.SENSOR_SERVICE)).unregisterListener(sensorListener);
		super.onDestroy();
	}

	// Views are bound once the host activity posts message 1001
	private Handler messageHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001)
				bindViews();
		}
	};

	SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor arg0, int arg1) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			Log.v("sensor", "onSensorChanged");
			String direction = null;
			axisX = event.values[0];
			axisY = event.values[1];
			axisZ = event.values[2];

			Log.v("gsensor", "direction: x = " + axisX);
			Log.v("gsensor", "direction: y = " + axisY);
			Log.v("gsensor", "direction: z = " + axisZ);

			// Gravity is about 9.8 m/s², so a value between 8 and 11 on one axis means the device
			// rests on that side. For example, x = 9.6 gives "sensor_left". X is tested before Y,
			// so a reading that matches both uses X. If nothing matches, direction stays null and
			// the label is cleared.
			if (axisX > 8 && axisX < 11) {
				direction = ResUtil.getString(context, "sensor_left");
			} else if (axisX > -11 && axisX < -8) {
				direction = ResUtil.getString(context, "sensor_right");
			} else if (axisY > 8 && axisY < 11) {
				direction = ResUtil.getString(context, "sensor_up");
			} else if (axisY > -11 && axisY < -8) {
				direction = ResUtil.getString(context, "sensor_down");
			}

			statusView.setText(direction);
		}
	};
}
