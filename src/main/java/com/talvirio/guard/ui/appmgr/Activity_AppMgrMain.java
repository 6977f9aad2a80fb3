/*
 * Hosts five child activities as pages of a ViewPager, with five RadioButtons in a horizontal
 * scroll strip acting as tabs. Each child is started through a LocalActivityManager, and its decor
 * view becomes a page. Checking a button moves the pager. Selecting a page checks its button and
 * scrolls the strip, and on the page's first visit it sends message 1001 to that page's Handler in
 * the static handlers list. When the activity comes back from a pause, 1002 goes to the current
 * page's Handler if that page was already visited.
 */
package com.talvirio.guard.ui.appmgr;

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

import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.HeaderView;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class Activity_AppMgrMain extends Activity implements
		CompoundButton.OnCheckedChangeListener, HeaderView.HeaderClickListener {

	private Context mContext;
	private ViewPager mPager;

	private List<View> listViews;

	private int textWidth;

	private HorizontalScrollView hsv;

	private RadioButton t1;
	private RadioButton t2;
	private RadioButton t3;
	private RadioButton t4;
	private RadioButton t5;
	
	private ArrayList<RadioButton> radioButtons = new ArrayList<RadioButton>();

	/**
	 * Public and static; onPageSelected and onResume index it by page position, so it must hold a
	 * Handler for a page before that page is selected, or get throws IndexOutOfBoundsException.
	 */
	public static LinkedList<Handler> handlers = new LinkedList<Handler>();
	/**
	 * One flag per page: true until the page is first selected, then false for good.
	 */
	public LinkedList<Boolean> isFirstList = new LinkedList<Boolean>();

	/**
	 * Becomes true at the first pause, so onResume skips the refresh on the resume that follows
	 * onCreate.
	 */
	private boolean flag;
	
	/**
	 * curP and prvP hold the selected page and the one before it; their difference picks the tab
	 * strip's scroll direction.
	 */
	private int curP = 0;
    private int prvP = -1;
    
    private LocalActivityManager manager = null;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mContext = this;
		// Screen size is stored in shared DeviceInfo fields; InitTextView derives the tab width
		// from the width.
		DeviceInfo.screenWidth = getWindowManager().getDefaultDisplay()
				.getWidth();
		DeviceInfo.screenHeight = getWindowManager().getDefaultDisplay()
				.getHeight();
		setContentView(ResUtil.inflateLayout(mContext, "appmgr_activity_main"));
		
		manager = new LocalActivityManager(this, true);  
        // The manager gets the parent's create and resume state before init starts any child
        // activity through it.
        manager.dispatchCreate(savedInstanceState);
        manager.dispatchResume();
		
		((HeaderView)findViewById(ResUtil.getIdResource(mContext, "master_title"))).setOnHeaderClickListener(this);
		
		// Order matters: the flag and handler lists are reset before the buttons are wired and the
		// pager selects its first page.
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (flag&&mPager!=null) {
			int index  = mPager.getCurrentItem() ;
			// Only a page already visited gets 1002; a page still marked first waits for 1001 from
			// onPageSelected.
			if (!isFirstList.get(index)) {
				handlers.get(index).sendEmptyMessage(1002);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		flag = true;
	}

	private void init() {
		initOn_Off();
		InitTextView();
		InitViewPager();
	}

	private void initOn_Off() {
		handlers.clear();
		isFirstList.clear();
		// Five entries, one per page and per tab button.
		for (int i = 0; i < 5; i++) {
			isFirstList.add(i, true);
		}
	}

	private void InitTextView() {

		// A third of the screen, so three tabs are visible and the rest scroll; on a 1080-pixel
		// screen each tab is 360 wide.
		textWidth = DeviceInfo.screenWidth / 3;
		hsv = (HorizontalScrollView) findViewById(ResUtil.getIdResource(mContext, "hsv"));

		t1 = (RadioButton) findViewById(ResUtil.getIdResource(mContext, "text1"));
		t2 = (RadioButton) findViewById(ResUtil.getIdResource(mContext, "text2"));
		t3 = (RadioButton) findViewById(ResUtil.getIdResource(mContext, "text3"));
		t4 = (RadioButton) findViewById(ResUtil.getIdResource(mContext, "text4"));
		t5 = (RadioButton) findViewById(ResUtil.getIdResource(mContext, "text5"));

		radioButtons.add(t1);
		radioButtons.add(t2);
		radioButtons.add(t3);
		radioButtons.add(t4);
		radioButtons.add(t5);
	
		for (RadioButton textView : radioButtons) {
			textView.setWidth(textWidth);
			textView.setOnCheckedChangeListener(this);
		}
	}

	private void InitViewPager() {
		mPager = (ViewPager) findViewById(ResUtil.getIdResource(mContext, "vPager"));
		listViews = new ArrayList<View>();
		listViews.clear();
		Intent intent = new Intent(mContext, ApksMgrUpdate.class);
		listViews.add(0, getView("A", intent));

		Intent intent1 = new Intent(mContext, AppInstalledActivity.class);
		listViews.add(1, getView("B", intent1));

		Intent intent2 = new Intent(mContext, ApksManagerMain.class);
		listViews.add(2, getView("C", intent2));

		Intent intent3 = new Intent(mContext, AppMoveActivity.class);
		listViews.add(3, getView("D", intent3));
		
		Intent intent4 = new Intent(mContext, ApksMgrBackup.class);
		listViews.add(4, getView("E", intent4));

		mPager.setAdapter(new Adapter_AppMgrViewPager(listViews));
		mPager.setOnPageChangeListener(new MyOnPageChangeListener());

		// The page extra picks the starting tab, and checking it fires onCheckedChanged, which
		// moves the pager. A value outside 0 to 4 throws IndexOutOfBoundsException.
		int index = getIntent().getIntExtra("page", 0);
		radioButtons.get(index).setChecked(true);
		if (index == 0) { // the pager is already on page 0, so it reports no change to it
			new MyOnPageChangeListener().onPageSelected(0);
		}
	}

	private View getView(String id, Intent intent) {
		// The id string is the key the manager stores the child under; the child's decor view is
		// what the pager shows.
		return manager.startActivity(id, intent).getDecorView();
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (isChecked) {
			// Ids are looked up by name on every change; a button matching none of the five leaves
			// the pager where it is.
			if (buttonView.getId() == ResUtil.getIdResource(mContext, "text1")) {
				mPager.setCurrentItem(0);
			} else if (buttonView.getId() == ResUtil.getIdResource(mContext, "text2")) {
				mPager.setCurrentItem(1);
			} else if (buttonView.getId() == ResUtil.getIdResource(mContext, "text3")) {
				mPager.setCurrentItem(2);
			} else if (buttonView.getId() == ResUtil.getIdResource(mContext, "text4")) {
				mPager.setCurrentItem(3);
			} else if (buttonView.getId() == ResUtil.getIdResource(mContext, "text5")) {
				mPager.setCurrentItem(4);
			}
		}
	}
	
	public class MyOnPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int position) {

		}

		@Override
		public void onPageScrolled(int position, float positionOffset,
				int positionOffsetPixels) {
			
		}

		@Override
		public void onPageSelected(final int position) {
            
            prvP = curP;
            curP = position;
            // Moving right puts the selected tab at the strip's left edge; moving left, or
            // selecting the same page again, puts it third of the three visible. With 360-pixel
            // tabs, going from page 1 to 3 scrolls to 1080, and going from 3 back to 2 scrolls to
            // 0. Posting defers the scroll until the view's queue runs.
            if(curP - prvP > 0){
                hsv.post(new Runnable(){

                    @Override
                    public void run(){
                        hsv.smoothScrollTo(position*textWidth, 0);
                    }
                    
                });
            }else{
                hsv.post(new Runnable(){

                    @Override
                    public void run(){
                        hsv.smoothScrollTo((position-2)*textWidth, 0);
                    }
                    
                });
            }
            // Keeps the tab in step when the page changes by swiping; setChecked on an already
            // checked button does not call the listener again.
            radioButtons.get(position).setChecked(true);

            if (isFirstList.get(position)) {
                // remove(int) drops the element at that index, and add puts false in its place, so
                // the page's 1001 is sent only once.
                isFirstList.remove(position);
                isFirstList.add(position, false);
                handlers.get(position).sendEmptyMessage(1001);
			}
		}
	}
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back is consumed on its first down event and closes the screen; repeats and all other
		// keys go to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_DOWN
				&& event.getRepeatCount() == 0) {
			finish();
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}

	@Override
	public void OnHeaderClick(View view, int id) {
		// Header id 3 closes the screen; other header ids are ignored.
		switch (id) {
		case 3://返回
			finish();
			break;
		default:
			break;
		}
	}
}
