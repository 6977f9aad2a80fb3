/*
 * Screen test page with three sub-tests shown one at a time. Each sub-test has a button that opens
 * its test, plus yes and no buttons that mark its background and store results 3, 4 and 5.
 * Answering the first or second sub-test moves on to the next, while the third stays put. The
 * handler joins Activity_HWMonitor.handlers in onCreate, and its 1001 message wires all buttons
 * and shows the first sub-test.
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

public class Activity_Screen extends Activity implements View.OnClickListener {

	private Button radioButton1;
	private Button radioButton2;
	private Button radioButton3;
	private Button tab1Button;
	private Button tab1YesButton;
	private Button tab1NoButton;
	private Button tab2Button;
	private Button tab2YesButton;
	private Button tab2NoButton;
	private Button tab3Button;
	private Button tab3YesButton;
	private Button tab3NoButton;

	/**
	 * Background images that TestActions.setResultBackground marks with each sub-test's outcome.
	 */
	private ImageView tab1Background;
	private ImageView tab2Background;
	private ImageView tab3Background;

	/**
	 * Content of the three sub-tests; for positions 0 to 2, selectTab leaves exactly one of them
	 * visible.
	 */
	private LinearLayout tab1Layout;
	private LinearLayout tab2Layout;
	private LinearLayout tab3Layout;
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
		// Added in onCreate so the handler's index in the shared list matches this page's
		// position, 1.
		Activity_HWMonitor.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context,
		"hwmonitor_activity_screen"));

	}

	/**
	 * Runs once, from the 1001 message on first selection; every id looked up here must exist in
	 * the inflated layout, or the listener calls below fail.
	 */
	private void initViews() {

		tab1Layout = (LinearLayout) findViewById(R.id.ll_tab1);
		tab2Layout = (LinearLayout) findViewById(R.id.ll_tab2);
		tab3Layout = (LinearLayout) findViewById(R.id.ll_tab3);

		radioButton1 = (Button) findViewById(R.id.radio_button_tab1);
		radioButton2 = (Button) findViewById(R.id.radio_button_tab2);
		radioButton3 = (Button) findViewById(R.id.radio_button_tab3);

		tab1Background = (ImageView) findViewById(R.id.bg_tab1);
		tab2Background = (ImageView) findViewById(R.id.bg_tab2);
		tab3Background = (ImageView) findViewById(R.id.bg_tab3);

		tab1Button = (Button) findViewById(R.id.btn_tab1);
		tab1YesButton = (Button) findViewById(R.id.btn_tab1_yes);
		tab1NoButton = (Button) findViewById(R.id.btn_tab1_no);

		tab2Button = (Button) findViewById(R.id.btn_tab2);
		tab2YesButton = (Button) findViewById(R.id.btn_tab2_yes);
		tab2NoButton = (Button) findViewById(R.id.btn_tab2_no);

		tab3Button = (Button) findViewById(R.id.btn_tab3);
		tab3YesButton = (Button) findViewById(R.id.btn_tab3_yes);
		tab3NoButton = (Button) findViewById(R.id.btn_tab3_no);

		tab1Button.setOnClickListener(this);
		tab1YesButton.setOnClickListener(this);
		tab1NoButton.setOnClickListener(this);

		tab2Button.setOnClickListener(this);
		tab2YesButton.setOnClickListener(this);
		tab2NoButton.setOnClickListener(this);

		tab3Button.setOnClickListener(this);
		tab3YesButton.setOnClickListener(this);
		tab3NoButton.setOnClickListener(this);

		radioButton1.setOnClickListener(this);
		radioButton2.setOnClickListener(this);
		radioButton3.setOnClickListener(this);

		// Starts on the first sub-test.
		selectTab(0);
	}

	/**
	 * Hides every layout and resets every selector to unselected, then shows the one for position
	 * and highlights its button; a position outside 0 to 2 leaves all three hidden and unselected.
	 */
	public void selectTab(int position) {

		tab1Layout.setVisibility(View.GONE);
		tab2Layout.setVisibility(View.GONE);
		tab3Layout.setVisibility(View.GONE);

		radioButton1.setBackgroundResource(R.drawable.hwmonitor_unselected);
		radioButton2.setBackgroundResource(R.drawable.hwmonitor_unselected);
		radioButton3.setBackgroundResource(R.drawable.hwmonitor_unselected);

		switch (position) {

		case 0:
			tab1Layout.setVisibility(View.VISIBLE);
			tab2Layout.setVisibility(View.GONE);
			tab3Layout.setVisibility(View.GONE);

			radioButton1.setBackgroundResource(R.drawable.hwmonitor_selected);
			break;

		case 1:
			tab1Layout.setVisibility(View.GONE);
			tab2Layout.setVisibility(View.VISIBLE);
			tab3Layout.setVisibility(View.GONE);

			radioButton2.setBackgroundResource(R.drawable.hwmonitor_selected);
			break;

		case 2:
			tab1Layout.setVisibility(View.GONE);
			tab2Layout.setVisibility(View.GONE);
			tab3Layout.setVisibility(View.VISIBLE);

			radioButton3.setBackgroundResource(R.drawable.hwmonitor_selected);
			break;

		}
	}

	@Override
	public void onClick(View v) {
		// Exceptions from any branch, including starting the test screens, are logged rather than
		// thrown out of the click handler.
		try {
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

			// Yes stores 1 and no stores 0. For sub-test 1, tapping yes marks tab1Background,
			// shows tab2Layout and records result 3 with value 1.
			case R.id.btn_tab1_yes:
				TestActions.setResultBackground(tab1Background, true);
				selectTab(1);
				TestResults.setResult(context, 3, 1);
				break;

			case R.id.btn_tab1_no:
				TestActions.setResultBackground(tab1Background, false);
				selectTab(1);
				TestResults.setResult(context, 3, 0);
				break;

			case R.id.btn_tab2_yes:
				TestActions.setResultBackground(tab2Background, true);
				selectTab(2);
				TestResults.setResult(context, 4, 1);
				break;

			case R.id.btn_tab2_no:
				TestActions.setResultBackground(tab2Background, false);
				selectTab(2);
				TestResults.setResult(context, 4, 0);
				break;

			// The last sub-test records result 5 but does not change the visible sub-test.
			case R.id.btn_tab3_yes:
				TestActions.setResultBackground(tab3Background, true);
				TestResults.setResult(context, 5, 1);
				break;

			case R.id.btn_tab3_no:
				TestActions.setResultBackground(tab3Background, false);
				TestResults.setResult(context, 5, 0);
				break;

			// These buttons only open the tests; the outcome is recorded afterwards by the yes and
			// no buttons.
			case R.id.btn_tab1:
				TestActions.openScreenBadTest(context);
				break;

			case R.id.btn_tab2:
				TestActions.openScreenTouchTest(context);
				break;

			case R.id.btn_tab3:
				TestActions.openMultiTouchTest(context);
				break;

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
