/*
 * Paints the test layout in one solid colour after another on each tap, and closes the screen once
 * the colours run out. The toast "screen_test" is shown when the screen opens.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;

public class Activity_Screen_Bad extends Activity implements View.OnClickListener {
	private Context context;
	private LinearLayout layout;
	private int colors[] = {R.color.white,R.color.black,R.color.red,R.color.green,R.color.blue};
	private int colorIndex = 0;
	
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResUtil.inflateLayout(context, "hwmonitor_activity_screen_test"));

		layout = (LinearLayout) findViewById(R.id.ll_test);
		layout.setOnClickListener(this);
		ToastUtil.showResToast(context, "screen_test");
		// Starting at 1 skips white (colors[0]), so the first four taps show black, red, green and
		// blue, and the fifth tap finishes.
		colorIndex = 1;
	}

	@Override
	public void onClick(View v) {
		// 5 equals colors.length, so closing here stops the index before it runs past the array.
		if (colorIndex == 5) {
			finish();
		} else {
			layout.setBackgroundColor(ResUtil
					.getColor(context, colors[colorIndex]));
			colorIndex++;
		}
	}
}
