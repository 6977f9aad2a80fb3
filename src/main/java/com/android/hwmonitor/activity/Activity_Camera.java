/*
 * Single camera check: a button opens the camera through TestActions, and the tester stores pass
 * or fail as test 13, with the result painted on the tab button. Views and listeners are bound
 * only when message 1001 reaches the handler that onCreate registers.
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

/**
 * 摄像头测试。
 */
public class Activity_Camera extends Activity implements View.OnClickListener {
	private Context context;

	/**
	 * pass按钮。
	 */
	private Button tab1YesButton;

	/**
	 * fail按钮
	 */
	private Button tab1NoButton;

	/**
	 * 按钮。
	 */
	private Button tab1Button;

	/**
	 * 显示测试结果背景的标签按钮。
	 */
	private Button tab1Background;

	/**
	 * 创建界面。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// The handler field is initialized while the object is constructed, before onCreate runs,
		// so it is already set when added here even though it is declared further down.
		Activity_HWMonitor.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "hwmonitor_activity_camera"));
	}

	/**
	 * 1001: 初始化界面。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				initViews();
			}
		}
	};

	private void initViews() {
		// The result background is the tab's radio button itself, a Button, unlike the ImageView
		// backgrounds of the other test screens.
		tab1Background = (Button) findViewById(R.id.radio_button_tab1);

		tab1Button = (Button) findViewById(R.id.btn_tab1);

		tab1YesButton = (Button) findViewById(R.id.btn_tab1_yes);

		tab1NoButton = (Button) findViewById(R.id.btn_tab1_no);

		// Only these three buttons get listeners; the tab button used as the background takes no
		// clicks.
		tab1Button.setOnClickListener(this);
		tab1YesButton.setOnClickListener(this);
		tab1NoButton.setOnClickListener(this);
	}

	/**
	 * 单击事件处理。测试结果：1 通过，0 失败。
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(tab1Background, true);
			TestResults.setResult(context, 13, 1);
			break;
		case R.id.btn_tab1_no:
			TestActions.setResultBackground(tab1Background, false);
			TestResults.setResult(context, 13, 0);
			break;
		case R.id.btn_tab1:
			TestActions.openCamera(context);
			break;
		default:
			break;
		}
	}
}
