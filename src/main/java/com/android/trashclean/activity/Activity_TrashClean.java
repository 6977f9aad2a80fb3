/*
 * Builds the trash-clean screen: five child activities run inside a LocalActivityManager, and
 * their window views become the pages of a ViewPager driven by a row of five radio-button tabs.
 * Tab checks move the pager, and page selection scrolls the tab strip and checks the matching tab,
 * so the two stay in step. Each page gets message 1001 from its handler in the static pageHandlers
 * list the first time it is shown, tracked by pageLoadPending. After a pause, resuming sends 1002
 * to the visible page if it has already loaded. The handler list, the pending flags and the pager
 * pages share the same index order, 0 to 4.
 */
package com.android.trashclean.activity;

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
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.weight.HeaderView;
import com.android.trashclean.adapter.ViewPagerAdapter;
import com.talvirio.guard.ui.sysclear.ProcessClearActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 垃圾清理页面
 */
public class Activity_TrashClean extends Activity implements CompoundButton.OnCheckedChangeListener, HeaderView.HeaderClickListener {

    private Context context;

    /**
     * 导航栏滚动容器
     */
    private HorizontalScrollView tabScroll;
    /**
     * One third of the screen width, set in initTabs, so three tabs fit across the strip; it is
     * also the step used when scrolling the strip.
     */
    private int tabWidth;

    /**
     * 本地临时缓存的文件
     */
    public static ArrayList<File> tempFiles = new ArrayList<File>();

    /**
     * 五个Tab
     */
    private RadioButton tabOne, tabTwo, tabThree, tabFour, tabFive;

    /**
     * 是否曾暂停过；恢复时据此通知当前页
     */
    private boolean paused;

    /**
     * 以子Activity形式嵌入进来
     */
    private LocalActivityManager activityManager = null;
    private ViewPager viewPager;
    private List<View> pageViews;

    /**
     * 各页面的Handler
     */
    public static LinkedList<Handler> pageHandlers = new LinkedList<Handler>();
    /* 各页面是否尚未加载数据 */
    public LinkedList<Boolean> pageLoadPending = new LinkedList<Boolean>();

    // 当前页号和前一页
    private int currentPage = 0;
    /**
     * Starts at -1 before any selection; onPageSelected compares the two page numbers to choose
     * which way to scroll the tab strip.
     */
    private int previousPage = -1;

    /**
     * 五个tab按钮组成的列表
     */
    private ArrayList<RadioButton> tabButtons = new ArrayList<RadioButton>();
    private WaitDialog waitDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // The list is static and so outlives any one instance; it is cleared here and in onDestroy
        // so files from an earlier visit never carry over.
        tempFiles.clear();
        // The screen size must be stored before initialize runs, because initTabs derives tabWidth
        // from DeviceInfo.screenWidth.
        DeviceInfo.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        DeviceInfo.screenHeight = getWindowManager().getDefaultDisplay().getHeight();

        setContentView(ResUtil.inflateLayout(context, "trashclean_activity_trashclean")); 
        // The manager is created and resumed before initialize starts the child pages, so each
        // child it starts is brought up to the resumed state.
        activityManager = new LocalActivityManager(this, true);
        activityManager.dispatchCreate(savedInstanceState);
        activityManager.dispatchResume();

        ((HeaderView) findViewById(ResUtil.getIdResource(context, "master_title"))).setOnHeaderClickListener(this);

        /*
         * 初始化
         */
        initialize();
        waitDialog = new WaitDialog(this);
    }

    /**
     * 初始化：<br>
     * 页面相关变量重置； 子栏目数据等待未加载标志；子Activity；五个导航tab
     */
    private void initialize() {
        // Order matters: resetPageState must run before initPager marks the first page as loaded,
        // and initTabs must fill tabButtons before initPager checks a tab from it.
        resetPageState();
        initTabs();
        initPager();
    }

    /*********************** 页面相关变量 **************************/

    /**
     * 页面相关变量重置
     */
    private void resetPageState() {
        // pageHandlers is static, so handlers left from an earlier instance are dropped here;
        // index i must belong to page i.
        pageHandlers.clear();

        pageLoadPending.clear();
        // Adds five entries, one per page, all true, because no page has loaded its data yet.
        for (int i = 0; i < 5; i++)
            pageLoadPending.add(i, true);
    }

    /*********************** 五个导航tab **************************/

    /**
     * 初始化导航栏
     */
    private void initTabs() {
        // Example: a 1080 px wide screen gives 360 px per tab, so three of the five tabs are
        // visible at once.
        tabWidth = DeviceInfo.screenWidth / 3;
        tabScroll = (HorizontalScrollView) findViewById(ResUtil.getIdResource(context, "hsv"));

        tabOne = ((RadioButton) findViewById(ResUtil.getIdResource(context, "text1")));
        tabTwo = ((RadioButton) findViewById(ResUtil.getIdResource(context, "text2")));
        tabThree = ((RadioButton) findViewById(ResUtil.getIdResource(context, "text3")));
        tabFour = ((RadioButton) findViewById(ResUtil.getIdResource(context, "text4")));
        tabFive = ((RadioButton) findViewById(ResUtil.getIdResource(context, "text5")));

        tabButtons.add(tabOne);
        tabButtons.add(tabTwo);
        tabButtons.add(tabThree);
        tabButtons.add(tabFour);
        tabButtons.add(tabFive);

        for (RadioButton radioButton : tabButtons) {
            radioButton.setWidth(tabWidth);
            radioButton.setOnCheckedChangeListener(this);
        }
    }

    /* 导航栏点击监听器 */
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Only the tab that becomes checked moves the pager; when that changes the page,
        // setCurrentItem in turn fires onPageSelected.
        if (isChecked) {
            if (buttonView.getId() == ResUtil.getIdResource(context, "text1")) {
                viewPager.setCurrentItem(0);
            } else if (buttonView.getId() == ResUtil.getIdResource(context, "text2")) {
                viewPager.setCurrentItem(1);
            } else if (buttonView.getId() == ResUtil.getIdResource(context, "text3")) {
                viewPager.setCurrentItem(2);
            } else if (buttonView.getId() == ResUtil.getIdResource(context, "text4")) {
                viewPager.setCurrentItem(3);
            } else if (buttonView.getId() == ResUtil.getIdResource(context, "text5")) {
                viewPager.setCurrentItem(4);
            }
        }
    }

    /********************* 以子Activity形式嵌入页面 *******************************/

    /**
     * 初始化页面：导入各子Activity。由 intent 的 "page" 参数设置当前页<br>
     * 参见{@link Activity_TrashClean#pageHandlers}、{@link #pageLoadPending}、{@link #currentPage}
     */
    private void initPager() {
        viewPager = ((ViewPager) findViewById(ResUtil.getIdResource(context, "vPager")));
        pageViews = new ArrayList<View>();

        pageViews.clear();

        // 构建各个页面
        Intent intent = new Intent(context, Activity_Cache.class);
        // Page order here sets the index that the tabs, pageHandlers and pageLoadPending all use.
        pageViews.add(0, startTabActivity("A", intent));
        intent = new Intent(context, Activity_Record.class);
        pageViews.add(1, startTabActivity("B", intent));
        intent = new Intent(context, Activity_BigFile.class);
        pageViews.add(2, startTabActivity("C", intent));
        intent = new Intent(context, Activity_RestFile.class);
        pageViews.add(3, startTabActivity("D", intent));
        intent = new Intent(context, ProcessClearActivity.class);
        pageViews.add(4, startTabActivity("E", intent));

        viewPager.setAdapter(new ViewPagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(new PageChangeListener());

        // 初始化选中内容
        int page = getIntent().getIntExtra("page", 0);
        // Checking the tab calls onCheckedChanged, which calls setCurrentItem; for pages 1 to 4
        // the pager moves, and onPageSelected does the first load.
        tabButtons.get(page).setChecked(true);

        // For page 0 the pager is already on item 0, so no selection event fires and the first
        // load is started here instead; a handler must already exist at index 0.
        if (page == 0) {
            pageLoadPending.set(page, false);
            pageHandlers.get(page).sendEmptyMessage(1001);
        }
    }

    /* 启动子Activity直接导入页面 */
    private View startTabActivity(String id, Intent intent) {
        // Starts the child under the given id and returns its window's decor view, which is used
        // directly as a pager page.
        return activityManager.startActivity(id, intent).getDecorView();
    }

    /* 页面切换监听器 */
    public class PageChangeListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrollStateChanged(int state) {
        }

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(final int position) {
            previousPage = currentPage;
            currentPage = position;

            // Moving forward scrolls so the selected tab is the leftmost visible one; moving back
            // puts it at the right of the three. Example with tabWidth 360: going forward to page
            // 3 scrolls to x=1080; going back to page 1 asks for x=-360, which the scroll view
            // clamps to 0.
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

            // Keeps the tab in step when the page is swiped; checking a tab that is already
            // checked fires no change event, so this does not loop.
            tabButtons.get(position).setChecked(true);

            // Each page's flag turns false once, so 1001 is sent at most once per page for this
            // instance.
            if (pageLoadPending.get(position)) {
                pageLoadPending.remove(position);
                pageLoadPending.add(position, false);
                pageHandlers.get(position).sendEmptyMessage(1001);
            }
        }
    }

    /******************** 生命周期函数 *****************/
    @Override
    protected void onResume() {
        super.onResume();

        // paused is set in onPause and never reset, so every resume after the first pause sends
        // 1002 to the visible page if it has loaded; a page still pending waits for its
        // first-visit load instead.
        if (paused) {
            if (viewPager != null) {
                int position = viewPager.getCurrentItem();
                if (!pageLoadPending.get(position)) {
                    pageHandlers.get(position).sendEmptyMessage(1002);
                }
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        paused = true;
    }

    /*
     * 物理键返回上一级，Activity直接销毁
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean handled = false;
        // Only the first key-down of Back finishes the activity; repeats and key-up events go to
        // the default handling.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK) && (event.getAction() == KeyEvent.ACTION_DOWN) && (event.getRepeatCount() == 0)) {
            this.finish();
            handled = true;
        } else {
            handled = super.dispatchKeyEvent(event);
        }

        return handled;
    }

    /*
     * 头部控件点击事件，3：返回
     */
    @Override
    public void OnHeaderClick(View view, int id) {
        switch (id) {
            case 3:
                finish();
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        tempFiles.clear();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

}
