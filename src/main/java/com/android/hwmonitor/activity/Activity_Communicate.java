/*
 * Three communication checks on tabs: each tab has an action button that opens a system screen
 * (the dialer, Bluetooth settings, Wi-Fi settings) and Pass/Fail buttons that store the verdict as
 * tests 0, 1 and 2. onCreate inflates the layout and registers the handler in
 * Activity_HWMonitor.handlers. The views and listeners exist only after message 1001 arrives and
 * initViews runs. onClick then switches tabs through selectTab, which shows one content area and
 * highlights its tab button. After a verdict on either of the first two tabs it moves on to the
 * next tab.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.hwmonitor.display.TestActions;
import com.android.hwmonitor.display.TestResults;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

/**
 * 通信模块测试。
 */
public class Activity_Communicate extends Activity implements View.OnClickListener {
	private Context context;
	/**
	 * Content areas of the three tabs; selectTab keeps at most one of them visible.
	 */
	private LinearLayout tab1Layout, tab2Layout, tab3Layout;

	/**
	 * 横向排列的三个按钮。
	 */
	private Button tab1Button, tab2Button, tab3Button;

	/**
	 * 每个标签的操作按钮及通过/失败按钮。
	 */
	private Button tab1ActionButton, tab1YesButton, tab1NoButton;
	/**
	 * Tabs 2 and 3 use the same trio as tab 1: an action button plus Pass and Fail.
	 */
	private Button tab2ActionButton, tab2YesButton, tab2NoButton;
	private Button tab3ActionButton, tab3YesButton, tab3NoButton;

	/**
	 * 背景图片放置。
	 */
	private ImageView tab1Background, tab2Background, tab3Background;
	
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

	/**
	 * 通信模块界面，有3个标签，每个标签3个按钮。
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Until the handler gets 1001 no listener is attached, so the screen does not react to
		// clicks.
		Activity_HWMonitor.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "hwmonitor_activity_communicate"));
	}

	/**
	 * 各种view初始化。
	 */
	private void initViews() {
		tab1Layout = (LinearLayout) findViewById(R.id.ll_tab1);
		tab2Layout = (LinearLayout) findViewById(R.id.ll_tab2);
		tab3Layout = (LinearLayout) findViewById(R.id.ll_tab3);

		tab1Button = (Button) findViewById(R.id.radio_button_tab1);
		tab2Button = (Button) findViewById(R.id.radio_button_tab2);
		tab3Button = (Button) findViewById(R.id.radio_button_tab3);

		tab1Background = (ImageView) findViewById(R.id.bg_tab1);
		tab2Background = (ImageView) findViewById(R.id.bg_tab2);
		tab3Background = (ImageView) findViewById(R.id.bg_tab3);

		tab1ActionButton = (Button) findViewById(R.id.btn_tab1);
		tab1YesButton = (Button) findViewById(R.id.btn_tab1_yes);
		tab1NoButton = (Button) findViewById(R.id.btn_tab1_no);

		tab2ActionButton = (Button) findViewById(R.id.btn_tab2);
		tab2YesButton = (Button) findViewById(R.id.btn_tab2_yes);
		tab2NoButton = (Button) findViewById(R.id.btn_tab2_no);

		tab3ActionButton = (Button) findViewById(R.id.btn_tab3);
		tab3YesButton = (Button) findViewById(R.id.btn_tab3_yes);
		tab3NoButton = (Button) findViewById(R.id.btn_tab3_no);

		tab1ActionButton.setOnClickListener(this);
		tab1YesButton.setOnClickListener(this);
		tab1NoButton.setOnClickListener(this);

		tab2ActionButton.setOnClickListener(this);
		tab2YesButton.setOnClickListener(this);
		tab2NoButton.setOnClickListener(this);

		tab3ActionButton.setOnClickListener(this);
		tab3YesButton.setOnClickListener(this);
		tab3NoButton.setOnClickListener(this);

		tab1Button.setOnClickListener(this);
		tab2Button.setOnClickListener(this);
		tab3Button.setOnClickListener(this);

		// The first tab is shown only after all listeners are attached.
		selectTab(0);		
	}

	/**
	 * 标签选择。
	 */
	public void selectTab(int id) {
		// All three tabs are cleared first, so an id from 0 to 2 leaves only the chosen tab
		// visible and highlighted, and any other id leaves every tab hidden.
		tab1Layout.setVisibility(View.GONE);
		tab2Layout.setVisibility(View.GONE);
		tab3Layout.setVisibility(View.GONE);
		tab1Button.setBackgroundResource(R.drawable.hwmonitor_unselected);
		tab2Button.setBackgroundResource(R.drawable.hwmonitor_unselected);
		tab3Button.setBackgroundResource(R.drawable.hwmonitor_unselected);

		switch (id) {

		case 0:
			tab1Layout.setVisibility(View.VISIBLE);
			tab2Layout.setVisibility(View.GONE);
			tab3Layout.setVisibility(View.GONE);
			tab1Button.setBackgroundResource(R.drawable.hwmonitor_selected);
			break;
		case 1:
			tab1Layout.setVisibility(View.GONE);
			tab2Layout.setVisibility(View.VISIBLE);
			tab3Layout.setVisibility(View.GONE);
			tab2Button.setBackgroundResource(R.drawable.hwmonitor_selected);
			break;
		case 2:
			tab1Layout.setVisibility(View.GONE);
			tab2Layout.setVisibility(View.GONE);
			tab3Layout.setVisibility(View.VISIBLE);
			tab3Button.setBackgroundResource(R.drawable.hwmonitor_selected);
			break;
		default:
			break;
		}
	}

	/**
	 * 页面的各种按钮。测试结果：1 通过，0 失败。
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.radio_button_tab1:
			selectTab(0);
			break;
		case R.id.radio_button_tab2:
			selectTab(1);
			break;
		case R.id.radio_button_tab3:
			selectTab(2);
			break;
		// A verdict on tab 1 paints its background, jumps to tab 2 and stores the result as test
		// 0; tab 2 does the same as test 1 and jumps to tab 3.
		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(tab1Background, true);
			selectTab(1);
			TestResults.setResult(context, 0, 1);
			break;
		case R.id.btn_tab1_no:
			TestActions.setResultBackground(tab1Background, false);
			selectTab(1);
			TestResults.setResult(context, 0, 0);
			break;

		case R.id.btn_tab2_yes:
			TestActions.setResultBackground(tab2Background, true);
			selectTab(2);
			TestResults.setResult(context, 1, 1);
			break;
		case R.id.btn_tab2_no:
			TestActions.setResultBackground(tab2Background, false);
			selectTab(2);
			TestResults.setResult(context, 1, 0);
			break;

		// Tab 3 is the last, so its verdict is stored as test 2 without switching tabs.
		case R.id.btn_tab3_yes:
			TestActions.setResultBackground(tab3Background, true);
			TestResults.setResult(context, 2, 1);
			break;
		case R.id.btn_tab3_no:
			TestActions.setResultBackground(tab3Background, false);
			TestResults.setResult(context, 2, 0);
			break;

		// Action buttons only open the system screen; the tester judges what happens there and
		// reports it with Pass or Fail.
		case R.id.btn_tab1:
			TestActions.launchDialer(context);
			break;
		case R.id.btn_tab2:
			TestActions.openBluetoothSettings(context);
			break;
		case R.id.btn_tab3:
			TestActions.openWifiSettings(context);
			break;
		default:
			break;
		}
	}
}
