/*
 * Hosts nine hardware test pages in a ViewPager. Each page is the window of a child activity
 * started through a LocalActivityManager, and a scrollable strip of nine radio-button tabs is kept
 * in step with the pager. Page activities add their Handler to the static handlers list when
 * created, so list index i is expected to be the handler of page i. The first time a page is
 * selected, it is sent message 1001 to build its views. Checking a tab moves the pager, selecting
 * a page checks its tab, and the back key sends message 3101 to the page at index 3 before
 * finishing.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.android.filetransfer.weight.WaitDialog;
import com.android.hwmonitor.adapter.ViewPagerAdapter;
import com.android.hwmonitor.display.TestResults;
import com.android.hwmonitor.display.TestActions;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.HeaderView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Activity_HWMonitor extends Activity implements
		CompoundButton.OnCheckedChangeListener, HeaderView.HeaderClickListener {

	/**
	 * Tab buttons in page order; a button's position in this list is the page index that
	 * onPageSelected and initPages use.
	 */
	private ArrayList<RadioButton> tabButtons = new ArrayList<RadioButton>();
	private RadioButton tabButton1;
	private RadioButton tabButton2;
	private RadioButton tabButton3;
	private RadioButton tabButton4;
	private RadioButton tabButton5;
	private RadioButton tabButton6;
	private RadioButton tabButton7;
	private RadioButton tabButton8;
	private RadioButton tabButton9;

	private HorizontalScrollView tabScroll;

	/**
	 * Static and shared with the page activities, which append to it from onCreate; because pages
	 * are started in order 0 to 8, the handler at index i belongs to page i. Being static, it
	 * outlives this activity, which is why resetState clears it.
	 */
	public static LinkedList<Handler> handlers = new LinkedList<Handler>();
	/**
	 * One flag per page, true until that page has been sent its 1001 setup message.
	 */
	public LinkedList<Boolean> pageNeedsSetup = new LinkedList<Boolean>();

	private ViewPager viewPager;
	private List<View> pageViews;

	/**
	 * Width of one tab, a third of the screen, also used as the scroll step for tabScroll.
	 */
	private int tabWidth;
	/**
	 * Updated in onPageSelected; comparing currentPage with previousPage tells whether the user
	 * moved forward or backward, which picks the tab scroll target. previousPage starts at -1,
	 * before any selection.
	 */
	private int currentPage = 0;
	private int previousPage = -1;
	private Context context;
	private WaitDialog waitDialog;

	/**
	 * Runs the page activities inside this one; onCreate, onResume, onPause and onDestroy forward
	 * their lifecycle to it so the children follow this activity's state.
	 */
	private LocalActivityManager localActivityManager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;

		// Screen size is stored before init because initTabs divides DeviceInfo.screenWidth to
		// size the tabs.
		DeviceInfo.screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		DeviceInfo.screenHeight = getWindowManager().getDefaultDisplay()
				.getHeight();

		setContentView(ResUtil.inflateLayout(context,
				"hwmonitor_activity_hwmonitor"));
		// dispatchCreate must come before init, since initPages starts the child activities
		// through this manager; dispatchResume lets those children reach the resumed state as they
		// start.
		localActivityManager = new LocalActivityManager(this, true);
		localActivityManager.dispatchCreate(savedInstanceState);
		localActivityManager.dispatchResume();

		((HeaderView) findViewById(ResUtil.getIdResource(context,
				"master_title"))).setOnHeaderClickListener(this);

		init();

		waitDialog = new WaitDialog(this);
		// Results are cleared on every launch of this screen, after the pages have been created.
		TestResults.resetResults(context);
	}

	@Override
	protected void onResume() {
		super.onResume();
		localActivityManager.dispatchResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		localActivityManager.dispatchPause(isFinishing());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		localActivityManager.dispatchDestroy(isFinishing());
	}
	
	private void init() {
		// resetState must run before initPages, because starting the pages appends their handlers
		// to the list it clears.
		resetState();
		initTabs();
		initPages();
	}

	private void resetState() {
		// Clearing drops handlers from a previous instance, which would otherwise sit at indices 0
		// to 8 and put this instance's pages out of place.
		handlers.clear();
		pageNeedsSetup.clear();
		// true marks a page whose views still have to be set up on first selection
		for (int i = 0; i < 9; i++) {
			pageNeedsSetup.add(i, true);
		}
	}

	private void initTabs() {
		// Three tabs fit across the screen; for example, a width of 1080 gives 360-pixel tabs, so
		// the nine tabs span 3240 pixels and tabScroll pans over them.
		tabWidth = DeviceInfo.screenWidth / 3;
		tabScroll = (HorizontalScrollView) findViewById(ResUtil
				.getIdResource(context, "hsv"));
		tabButton1 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text1"));
		tabButton2 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text2"));
		tabButton3 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text3"));
		tabButton4 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text4"));
		tabButton5 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text5"));
		tabButton6 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text6"));
		tabButton7 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text7"));
		tabButton8 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text8"));
		tabButton9 = (RadioButton) findViewById(ResUtil.getIdResource(context,
				"text9"));

		tabButtons.add(tabButton1);
		tabButtons.add(tabButton2);
		tabButtons.add(tabButton3);
		tabButtons.add(tabButton4);
		tabButtons.add(tabButton5);
		tabButtons.add(tabButton6);
		tabButtons.add(tabButton7);
		tabButtons.add(tabButton8);
		tabButtons.add(tabButton9);

		// Every tab reports to onCheckedChanged, which turns the checked tab into a pager
		// position.
		for (RadioButton button : tabButtons) {
			button.setWidth(tabWidth);
			button.setOnCheckedChangeListener(this);
		}
	}

	private void initPages() {
		viewPager = (ViewPager) findViewById(ResUtil.getIdResource(context,
				"vPager"));

		pageViews = new ArrayList<View>();
		pageViews.clear();

		// Each page is started with a distinct id. The order of these calls sets the page
		// positions and, through each child's onCreate, the handler indices, so it must match the
		// tab order text1 to text9.
		Intent intent = new Intent(context, Activity_Communicate.class);
		pageViews.add(0, startPageActivity("A", intent));

		Intent intent1 = new Intent(context, Activity_Screen.class);
		pageViews.add(1, startPageActivity("B", intent1));

		Intent intent2 = new Intent(context, Activity_GPS.class);
		pageViews.add(2, startPageActivity("C", intent2));

		Intent intent3 = new Intent(context, Activity_Audio.class);
		pageViews.add(3, startPageActivity("D", intent3));

		Intent intent4 = new Intent(context, Activity_Vibrator.class);
		pageViews.add(4, startPageActivity("E", intent4));

		Intent intent5 = new Intent(context, Activity_Headset.class);
		pageViews.add(5, startPageActivity("F", intent5));

		Intent intent6 = new Intent(context, Activity_Keys.class);
		pageViews.add(6, startPageActivity("G", intent6));

		Intent intent7 = new Intent(context, Activity_Camera.class);
		pageViews.add(7, startPageActivity("H", intent7));

		Intent intent8 = new Intent(context, Activity_Sensor.class);
		pageViews.add(8, startPageActivity("I", intent8));

		viewPager.setAdapter(new ViewPagerAdapter(pageViews));
		viewPager.setOnPageChangeListener(new PageChangeListener());

		// The page index comes from the caller's "page" extra (Activity_Main6 passes the grid
		// position) and must be 0 to 8. For any index but 0, checking its tab goes through
		// onCheckedChanged to setCurrentItem, and the resulting page change sends 1001 via
		// onPageSelected.
		int index = getIntent().getIntExtra("page", 0);
		tabButtons.get(index).setChecked(true);
		// Page 0 is already current, so selecting it raises no page change and its setup message
		// has to be sent here, and its flag cleared so returning to page 0 later sends no second 1001.
		if (index == 0) {
			pageNeedsSetup.set(0, false);
			handlers.get(index).sendEmptyMessage(1001);
		}
	}

	private View startPageActivity(final String id, Intent intent) {
		// Returns the child's window decor view, which becomes the pager page for that activity.
		return localActivityManager.startActivity(id, intent).getDecorView();
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only a button becoming checked is handled; unchecking is ignored. Each tab id maps to a
		// fixed page, text1 to page 0 through text9 to page 8. Calling setCurrentItem on the page
		// already shown raises no new selection, which ends the loop back from onPageSelected.
		if (isChecked) {
			if (buttonView.getId() == ResUtil
					.getIdResource(context, "text1")) {
				viewPager.setCurrentItem(0);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text2")) {
				viewPager.setCurrentItem(1);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text3")) {
				viewPager.setCurrentItem(2);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text4")) {
				viewPager.setCurrentItem(3);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text5")) {
				viewPager.setCurrentItem(4);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text6")) {
				viewPager.setCurrentItem(5);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text7")) {
				viewPager.setCurrentItem(6);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text8")) {
				viewPager.setCurrentItem(7);
			} else if (buttonView.getId() == ResUtil
					.getIdResource(context, "text9")) {
				viewPager.setCurrentItem(8);
			}
		}
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(final int position) {

			// The old page is saved before currentPage is overwritten, so the direction of travel
			// can be computed next.
			Activity_HWMonitor.this.previousPage = Activity_HWMonitor.this.currentPage;
			Activity_HWMonitor.this.currentPage = position;

			// Moving forward scrolls so the new tab is leftmost; moving back scrolls so it is the
			// rightmost of the three visible. With 360-pixel tabs, reaching page 5 forward targets
			// 1800 and shows tabs 5 to 7, while reaching it backward targets (5-2)*360 = 1080 and
			// shows tabs 3 to 5. HorizontalScrollView clamps targets below 0 or past the end, and
			// posting defers the scroll to the view's queue.
			if (Activity_HWMonitor.this.currentPage
					- Activity_HWMonitor.this.previousPage > 0) {
				tabScroll.post(new Runnable() {
					public void run() {
						tabScroll.smoothScrollTo(position * tabWidth, 0);
					}
				});
			} else {
				tabScroll.post(new Runnable() {
					public void run() {
						tabScroll.smoothScrollTo((position - 2) * tabWidth, 0);
					}
				});
			}

			// Keeps the tab in step when the page was changed by swiping; a tab that is already
			// checked raises no further callback.
			tabButtons.get(position).setChecked(true);

			// Sends 1001 only on a page's first selection, so its views are wired once. The flag
			// is replaced with false before sending; remove takes an int index here, not an
			// object.
			if (pageNeedsSetup.get(position)) {
				pageNeedsSetup.remove(position);
				pageNeedsSetup.add(position, false);
				handlers.get(position).sendEmptyMessage(1001);
			}
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// On the keys page, highlight the hardware key buttons while they are held
		if (currentPage == 6) {
			if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				TestActions.setToggleBackground(Activity_Keys.menuButton, true);
				// Returning true consumes the key, so the system does not act on menu or volume
				// while the keys page is shown.
				return true;
			}
			if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
					&& event.getAction() == KeyEvent.ACTION_UP) {
				TestActions
						.setToggleBackground(Activity_Keys.menuButton, false);
				return true;
			}

			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				TestActions.setToggleBackground(Activity_Keys.volumeUpButton, true);
				return true;
			}
			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP)
					&& event.getAction() == KeyEvent.ACTION_UP) {
				TestActions
						.setToggleBackground(Activity_Keys.volumeUpButton, false);
				return true;
			}

			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
					&& event.getAction() == KeyEvent.ACTION_DOWN) {
				TestActions.setToggleBackground(Activity_Keys.volumeDownButton, true);
				return true;
			}
			if ((event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
					&& event.getAction() == KeyEvent.ACTION_UP) {
				TestActions
						.setToggleBackground(Activity_Keys.volumeDownButton, false);
				return true;
			}
		}

		// Only the first down event of back is handled, so holding the key does not repeat this.
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			// Message 3101 goes to the handler at index 3, the Activity_Audio page. Any exception,
			// such as fewer than four handlers being registered, is logged so that finish still
			// runs.
			try {
				if (handlers.get(3) != null) {
					handlers.get(3).sendEmptyMessage(3101);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void OnHeaderClick(View headView, int clickId) {
		// Click id 3 closes this screen and id 4 opens the results list.
		switch (clickId) {
		case 3:
			finish();
			break;
		case 4:
			startActivity(new Intent(context, Activity_HWMonitor_Result.class));
			break;
		}
	}
}
