/*
 * Splash activity that shows its layout and finishes itself 2000 ms later through a main-thread
 * Handler, revealing the activity beneath it.
 */
package com.android.managementmaster.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.android.managementmaster.R;

/**
 * 启动画面，显示两秒后关闭，露出主界面
 */
public class Activity_Welcome extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.managementmaster_activity_welcome);
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				finish();
			}
		}, 2000);
	}
}
