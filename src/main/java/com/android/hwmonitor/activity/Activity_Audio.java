/*
 * Runs three sound checks on separate tabs: record five seconds from the microphone and play it
 * back, then play two sounds through the AudioTester, with the tester marking each as pass or
 * fail. onCreate only inflates the layout and registers the handler in
 * Activity_HWMonitor.handlers. The views, the listeners and the AudioTester are set up only when
 * message 1001 reaches that handler. Every button click then goes through onClick, which drives
 * the tester, stores the verdict through TestResults as tests 7, 8 and 9, and moves to the next
 * tab. Message 3101, any Pass or Fail click and the Back key all stop playback.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.android.hwmonitor.display.AudioTester;
import com.android.hwmonitor.display.TestActions;
import com.android.hwmonitor.display.TestResults;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;

/**
 * 声音录制测试。
 */
public class Activity_Audio extends Activity implements View.OnClickListener {
	private Context context;
	/**
	 * 1. 录制声音按钮；2. 播放按钮；3. 第二个标签上的播放按钮；4. 第三个标签上的播放按钮。
	 */
	public static Button startRecordButton, playButton, secondTabPlayButton,
			thirdTabPlayButton;
	/**
	 * 标签1，标签2，标签3，实际上为LinearLayout类型。
	 */
	private LinearLayout tab1Layout, tab2Layout, tab3Layout;
	/**
	 * 各标签的通过/失败按钮。
	 */
	public static Button tab1YesButton, tab1NoButton;
	/**
	 * Pass/Fail buttons of the second and third tabs; a click on either stores the verdict and
	 * stops playback.
	 */
	public static Button tab2YesButton, tab2NoButton, tab3YesButton,
			tab3NoButton;
	/**
	 * 按钮1，按钮2，按钮3。
	 */
	private Button tab1Button, tab2Button, tab3Button;
	/**
	 * 背景图片。
	 */
	private ImageView tab1Background, tab2Background, tab3Background;
	/**
	 * 声音录制类对象。
	 */
	private AudioTester recorder;

	/**
	 * handler事件处理：1001 初始化界面，3101 停止播放。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Any exception while building the tester or the views is printed and dropped, so a
			// failure during 1001 leaves initialization unfinished instead of ending the activity.
			try {
				if (msg.what == 1001) {
					// The tester is built before initViews, so it already exists when the click
					// listeners that call it are attached.
					recorder = new AudioTester(context);
					initViews();
				} else if (msg.what == 3101) {
					// Message 3101 stops playback; it relies on the recorder from an earlier 1001,
					// and if none has come yet the exception is caught above.
					recorder.stopPlayback();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// Registering the handler lets code holding Activity_HWMonitor.handlers send it 1001 to
		// build the screen and 3101 to stop playback.
		Activity_HWMonitor.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "hwmonitor_activity_audio"));
	}

	/**
	 * 初始化界面。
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
		startRecordButton = (Button) findViewById(R.id.btn_tab1_1);
		playButton = (Button) findViewById(R.id.btn_tab1_2);
		secondTabPlayButton = (Button) findViewById(R.id.btn_tab2_1);
		thirdTabPlayButton = (Button) findViewById(R.id.btn_tab3_1);
		tab1YesButton = (Button) findViewById(R.id.btn_tab1_yes);
		tab1NoButton = (Button) findViewById(R.id.btn_tab1_no);
		tab2YesButton = (Button) findViewById(R.id.btn_tab2_yes);
		tab2NoButton = (Button) findViewById(R.id.btn_tab2_no);
		tab3YesButton = (Button) findViewById(R.id.btn_tab3_yes);
		tab3NoButton = (Button) findViewById(R.id.btn_tab3_no);
		startRecordButton.setOnClickListener(this);
		playButton.setOnClickListener(this);
		secondTabPlayButton.setOnClickListener(this);
		thirdTabPlayButton.setOnClickListener(this);
		tab1YesButton.setOnClickListener(this);
		tab1NoButton.setOnClickListener(this);
		tab2YesButton.setOnClickListener(this);
		tab2NoButton.setOnClickListener(this);
		tab3YesButton.setOnClickListener(this);
		tab3NoButton.setOnClickListener(this);
		tab1Button.setOnClickListener(this);
		tab2Button.setOnClickListener(this);
		tab3Button.setOnClickListener(this);

		// Play stays disabled until the first five-second recording has finished, so nothing can
		// be played before a recording exists.
		playButton.setEnabled(false);
		
		// The screen opens on the recording tab.
		selectTab(0);
	}

	/**
	 * 单独标签的激活和终止。
	 * 
	 * @param id
	 *            标签id。
	 */
	public void selectTab(int id) {
		// All tabs are hidden and unselected first, so an id from 0 to 2 shows exactly one tab and
		// any other id leaves every tab hidden.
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
	 * 单击事件处理。测试结果：1 通过，0 失败。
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
		case R.id.btn_tab1_1:
			// Both record and play are locked while recording, so a second recording cannot start
			// until the delayed task below stops this one after 5000 ms and unlocks them.
			recorder.startRecording();
			startRecordButton.setEnabled(false);
			playButton.setEnabled(false);
			startRecordButton.setText(R.string.recording);

			// The task is posted to this activity's handler, which was created on the thread that
			// built the activity, so it can change the buttons directly.
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					recorder.stopRecording();
					startRecordButton.setText(R.string.record_finish);
					startRecordButton.setEnabled(true);
					playButton.setEnabled(true);
				}
			}, 5000);
			break;
		case R.id.btn_tab1_2:
			recorder.playRecording();
			break;
		// Pass and Fail on the first two tabs paint the tab's background, advance to the next tab,
		// store the result and stop playback; test 7 is the recording check and test 8 the second
		// tab.
		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(tab1Background, true);
			selectTab(1);
			TestResults.setResult(context, 7, 1);
			recorder.stopPlayback();
			break;
		case R.id.btn_tab1_no:
			TestActions.setResultBackground(tab1Background, false);
			selectTab(1);
			TestResults.setResult(context, 7, 0);
			recorder.stopPlayback();
			break;
		case R.id.btn_tab2_1:
			// Plays sound index 0 through the tester; the third tab uses index 1.
			recorder.playResourceSound(0);
			break;
		case R.id.btn_tab2_yes:
			TestActions.setResultBackground(tab2Background, true);
			selectTab(2);
			TestResults.setResult(context, 8, 1);
			recorder.stopPlayback();
			break;
		case R.id.btn_tab2_no:
			TestActions.setResultBackground(tab2Background, false);
			selectTab(2);
			TestResults.setResult(context, 8, 0);
			recorder.stopPlayback();
			break;
		case R.id.btn_tab3_1:
			recorder.playResourceSound(1);
			break;
		// The third tab is the last, so its verdict does not switch tabs.
		case R.id.btn_tab3_yes:
			TestActions.setResultBackground(tab3Background, true);
			TestResults.setResult(context, 9, 1);
			recorder.stopPlayback();
			break;
		case R.id.btn_tab3_no:
			TestActions.setResultBackground(tab3Background, false);
			TestResults.setResult(context, 9, 0);
			recorder.stopPlayback();
			break;
		default:
			break;
		}
	}

	/**
	 * 按下事件处理。
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back stops any playback first, and the key still goes on to the default handling.
			recorder.stopPlayback();
		}
		return super.onKeyDown(keyCode, event);
	}
}
