/*
 * Shows eight file-category pages in one ViewPager, each page being the window of a child activity
 * started through a LocalActivityManager, with a scrollable row of eight radio-button tabs kept in
 * step with the pager in both directions. Pages are reached through the static handlers list by
 * page position: onPageSelected sends message 1001 to the handler at the selected index when that
 * page's pageNeedsLoad flag is true, so the child activities are expected to register their
 * handlers in the order the pages are started. onCreate must clear handlers and reset the flags
 * before the children start, which initViews does before initPagerViewer.
 */
package com.android.filebrowser.activity;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.HorizontalScrollView;
import android.widget.RadioButton;

import com.android.filebrowser.adapter.GuidePagerAdapter;
import com.android.filetransfer.weight.WaitDialog;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.HeaderView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Activity_FileBrowser extends Activity implements
		CompoundButton.OnCheckedChangeListener, HeaderView.HeaderClickListener{

	/**
	 * Static, so every page and dialog in the process sees one selection; it is emptied when this
	 * activity is created and when it is destroyed.
	 */
	public static ArrayList<File> selectedFiles = new ArrayList<File>();
	/**
	 * Filled by the page activities as they start; index i is treated as the handler of page i.
	 */
	public static LinkedList<Handler> handlers = new LinkedList<Handler>();

	private ViewPager pager;
	private HorizontalScrollView tabScroll;
	private RadioButton tabButton1, tabButton2, tabButton3, tabButton4,
			tabButton5, tabButton6, tabButton7, tabButton8;

	private List<View> pageViews;
	/**
	 * One third of the screen width, so three tabs fit on screen; also the step used when
	 * scrolling the tab strip.
	 */
	private int tabWidth;
	private WaitDialog waitDialog;
	private ArrayList<RadioButton> tabButtons = new ArrayList<RadioButton>();
	/**
	 * One flag per page, indexed like the pager; true means the next selection of that page sends
	 * 1001.
	 */
	public LinkedList<Boolean> pageNeedsLoad = new LinkedList<Boolean>();

	/**
	 * previousPage only serves to tell whether the last selection moved right or left.
	 */
	private int currentPage = 0, previousPage = -1;
	private Context context;
	private LocalActivityManager activityManager = null;

	/**
	 * Message 3080 marks every page as needing a load again, so each one is sent 1001 on its next
	 * selection.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3080:
				pageNeedsLoad.clear();
				for (int i = 0; i < 8; i++) {
					pageNeedsLoad.add(i, true);
				}
				break;
			default:
				break;
			}
		}
	};
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		Activity_FileBrowser.selectedFiles.clear();

		// Screen size is stored before findView, which derives tabWidth from
		// DeviceInfo.screenWidth.
		DeviceInfo.screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		DeviceInfo.screenHeight = getWindowManager().getDefaultDisplay()
				.getHeight();

		setContentView(ResUtil.inflateLayout(context,
				"filebrowser_activity_filebrowser"));
		// Child activities get their lifecycle from this manager, so it is created and resumed
		// before initPagerViewer starts any of them.
		activityManager = new LocalActivityManager(this, true);
		activityManager.dispatchCreate(savedInstanceState);
		activityManager.dispatchResume();
		HeaderView headerView = (HeaderView) findViewById(ResUtil
				.getIdResource(context, "master_title"));
		headerView.setOnHeaderClickListener(Activity_FileBrowser.this);
		initViews();
		waitDialog = new WaitDialog(this);
	}

	private void initViews() {
		initData();
		findView();
		initPagerViewer();
	}

	private void initData() {
		// Clearing here, before any child starts, leaves only this instance's page handlers in the
		// list, in start order.
		handlers.clear();
		pageNeedsLoad.clear();
		for (int i = 0; i < 8; i++) {
			pageNeedsLoad.add(i, true);
		}
	}

	private void findView() {
		// For example, a 1080 px wide screen gives tabs 360 px wide.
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

		tabButtons.add(tabButton1);
		tabButtons.add(tabButton2);
		tabButtons.add(tabButton3);
		tabButtons.add(tabButton4);
		tabButtons.add(tabButton5);
		tabButtons.add(tabButton6);
		tabButtons.add(tabButton7);
		tabButtons.add(tabButton8);

		for (RadioButton button : tabButtons) {
			button.setWidth(tabWidth);
			button.setOnCheckedChangeListener(this);
		}
	}

	private void initPagerViewer() {
		pager = (ViewPager) findViewById(ResUtil.getIdResource(context,
				"vPager"));
		pageViews = new ArrayList<View>();

		pageViews.clear();
		// Each page runs under its own manager id and its decor view is inserted at the position
		// its tab maps to; the "type" extra is not the page number (documents get 4 on page 4,
		// compressed files 3 on page 5).
		Intent pictureIntent = new Intent(context, Activity_Sub_Picture.class);
		pictureIntent.putExtra("type", 0);
		View pictureView = startSubActivity("A", pictureIntent);
		pageViews.add(0, pictureView);

		Intent apkIntent = new Intent(context, Activity_Application.class);
		View apkView = startSubActivity("B", apkIntent);
		pageViews.add(1, apkView);

		Intent videoIntent = new Intent(context, Activity_Sub_Vedio.class);
		videoIntent.putExtra("type", 1);
		View videoView = startSubActivity("C", videoIntent);
		pageViews.add(2, videoView);

		Intent musicIntent = new Intent(context, Activity_Sub_Music.class);
		musicIntent.putExtra("type", 2);
		View musicView = startSubActivity("D", musicIntent);
		pageViews.add(3, musicView);

		Intent documentIntent = new Intent(context, Activity_Sub_Document.class);
		documentIntent.putExtra("type", 4);
		View documentView = startSubActivity("E", documentIntent);
		pageViews.add(4, documentView);

		Intent compressIntent = new Intent(context, Activity_Sub_Compress.class);
		compressIntent.putExtra("type", 3);
		View compressView = startSubActivity("F", compressIntent);
		pageViews.add(5, compressView);

		Intent favoriteIntent = new Intent(context, Activity_Favorite.class);
		View favoriteView = startSubActivity("G", favoriteIntent);
		pageViews.add(6, favoriteView);

		Intent statusIntent = new Intent(context, Activity_Status.class);
		View statusView = startSubActivity("I", statusIntent);
		pageViews.add(7, statusView);

		pager.setAdapter(new GuidePagerAdapter(pageViews));
		pager.setOnPageChangeListener(new PageChangeListener());

		// The "page" extra, expected in 0 to 7, picks the first tab; checking it calls
		// onCheckedChanged, which moves the pager there and, for a nonzero page, leads to
		// onPageSelected and its load message.
		Intent intent = getIntent();
		int index = intent.getIntExtra("page", 0);
		tabButtons.get(index).setChecked(true);
		// Page 0 is already current, so no page change and no onPageSelected follow; the load
		// message is sent here instead.
		if (index == 0) {
			handlers.get(index).sendEmptyMessage(1001);
		}
	}

	/**
	 * Returns the child window's decor view, which the pager shows as a page.
	 */
	private View startSubActivity(String id, Intent intent) {
		return activityManager.startActivity(id, intent).getDecorView();
	}

	public class PageChangeListener implements ViewPager.OnPageChangeListener {
		@Override
		public void onPageSelected(final int position) {
			previousPage = currentPage;
			currentPage = position;
			// Moving right scrolls so the new tab sits at the left edge; moving left puts it at
			// the right edge of the three visible tabs. With tabWidth 360 and position 5, right
			// gives x = 1800 and left gives (5 - 2) * 360 = 1080, showing tabs 3 to 5;
			// smoothScrollTo clamps the negative x from positions 0 and 1 to 0.
			if (currentPage - previousPage > 0) {
				tabScroll.post(new Runnable() {
					@Override
					public void run() {
						tabScroll.smoothScrollTo(position * tabWidth, 0);
					}
				});
			} else {
				tabScroll.post(new Runnable() {
					@Override
					public void run() {
						tabScroll.smoothScrollTo((position - 2) * tabWidth, 0);
					}
				});
			}

			// Keeps the tab in step after a swipe; the resulting onCheckedChanged asks the pager
			// for the page it is already on.
			tabButtons.get(position).setChecked(true);

			// Each page loads its content only once, except the favorites page
			if (pageNeedsLoad.get(position)) {
				// Removing and re-adding at the same index replaces the flag; page 6 keeps true,
				// so it is sent 1001 on every selection.
				if (position != 6) {
					pageNeedsLoad.remove(position);
					pageNeedsLoad.add(position, false);
				}
				// Fails with an index error if fewer than position + 1 handlers have registered.
				handlers.get(position).sendEmptyMessage(1001);
			}

		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageScrollStateChanged(int state) {
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Only the newly checked tab acts; the uncheck of the previous one is ignored. Ids are
		// resolved by resource name on each call.
		if (isChecked) {
			if (buttonView.getId() == ResUtil.getIdResource(context, "text1")) {
				pager.setCurrentItem(0);
			} else if (buttonView.getId() == ResUtil.getIdResource(context,
					"text2")) {
				pager.setCurrentItem(1);
			} else if (buttonView.getId() == ResUtil.getIdResource(context,
					"text3")) {
				pager.setCurrentItem(2);
			} else if (buttonView.getId() == ResUtil.getIdResource(context,
					"text4")) {
				pager.setCurrentItem(3);
			} else if (buttonView.getId() == ResUtil.getIdResource(context,
					"text5")) {
				pager.setCurrentItem(4);
			} else if (buttonView.getId() == ResUtil.getIdResource(context,
					"text6")) {
				pager.setCurrentItem(5);
			} else if (buttonView.getId() == ResUtil.getIdResource(context,
					"text7")) {
				pager.setCurrentItem(6);
			} else if (buttonView.getId() == ResUtil.getIdResource(context,
					"text8")) {
				pager.setCurrentItem(7);
			}
		}
	}
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the first down event of a back press finishes; repeats and the key-up go to the
		// default dispatch.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void OnHeaderClick(View view, int buttonIndex) {
		// Header button 3 closes the browser; other indexes do nothing here.
		switch(buttonIndex){
		case 3:
			finish();
			break;
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// dispatchDestroy passes isFinishing so the children are told whether this is a final
		// destroy.
		Activity_FileBrowser.selectedFiles.clear();
		activityManager.dispatchDestroy(isFinishing());
	}
	
	
	@Override
	protected void onStop() {
		super.onStop();
	}
}
