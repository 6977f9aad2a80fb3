/*
 * Main screen that hosts five tool screens as pages of a ViewPager. Each page is the decor view of
 * a child activity started through a LocalActivityManager. Five radio buttons inside a horizontal
 * scroll view act as the tab bar: checking a tab moves the pager, and selecting a page checks its
 * tab and scrolls the bar toward it. onCreate stores the screen size in DeviceInfo, which initTabs
 * needs. It also indexes files on the storage volumes, starts the update check and the stat task,
 * and starts the floating service when the isShowDesk preference allows it. On destroy the screen
 * stops the file transfer service and asks the system to kill the package's background processes.
 */
package com.android.managementmaster.activity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.RadioButton;

import com.android.filebrowser.activity.Activity_Main2;
import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.StorageVolumes;
import com.android.filetransfer.activity.Activity_Main1;
import com.android.filetransfer.service.FileTransferService;
import com.android.hwmonitor.activity.Activity_Main6;
import com.android.managementmaster.R;
import com.android.managementmaster.adapter.ViewListPagerAdapter;
import com.android.managementmaster.util.DeviceInfo;
import com.android.managementmaster.util.DensityUtil;
import com.android.managementmaster.util.Logger;
import com.android.managementmaster.util.Prefs;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;
import com.android.radialmenu.FloatingService;
import com.android.trashclean.activity.Activity_Main5;
import com.quatenex.stat.utils.AlarmStatTask;
import com.quatenex.stat.utils.UpdateChecker;
import com.talvirio.guard.ui.appmgr.AppMgrMainActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

public class Activity_Main extends Activity implements OnClickListener, OnCheckedChangeListener {
    private Context context;
    private ViewPager viewPager;
    private List<View> pageViews;

    /**
     * Tab buttons in page order: index i here matches pager page i.
     */
    private ArrayList<RadioButton> tabButtons = new ArrayList<RadioButton>();
    private RadioButton tabOne;
    private RadioButton tabTwo;
    private RadioButton tabThree;
    private RadioButton tabFour;
    private RadioButton tabFive;
    private HorizontalScrollView tabScroll;
    /**
     * onPageSelected compares the new page with the previous one to pick the scroll direction.
     */
    private int currentPage = 0;
    private int previousPage = -1;
    private LocalActivityManager localActivityManager = null;
    /**
     * Width given to each tab, sized so that about three tabs fit across the screen.
     */
    private int tabWidth;

    public static LinkedList<Handler> handlers = new LinkedList<Handler>();
    public LinkedList<Boolean> flags = new LinkedList<Boolean>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.context = this;
        // The welcome screen is started on top while this activity keeps building its pages
        // underneath.
        startActivity(new Intent(this, Activity_Welcome.class));
        // The screen size must be stored before initViews, because initTabs derives tabWidth from
        // DeviceInfo.screenWidth.
        DeviceInfo.screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        DeviceInfo.screenHeight = getWindowManager().getDefaultDisplay().getHeight();
        setContentView(ResUtil.inflateLayout(context, "managementmaster_activity__main"));
        // The manager must exist before initViews, which starts the child activities through it.
        localActivityManager = new LocalActivityManager(this, true);
        localActivityManager.dispatchCreate(savedInstanceState);
        localActivityManager.dispatchResume();
        localActivityManager.dispatchStop();
        localActivityManager.dispatchDestroy(true);
        this.initViews();
        this.initFileIndex();
        new UpdateChecker(this).checkUpdate(false);
        AlarmStatTask task = new AlarmStatTask(this);
        task.start();
        createDataDir();
        startFloatingService();// 启动魔法器
    }

    private void startFloatingService() {// 启动魔法器
        // Reads the same isShowDesk flag that the settings list shows as a check box. If the flag
        // was never stored, the service starts.
        boolean isShowDesk = Prefs.getBoolean(context, "isShowDesk", true);
        if (isShowDesk) {
            Intent intent = new Intent(this, FloatingService.class);
            startService(intent);
        }
    }

    private void createDataDir() {
        // mkdir creates only the last path segment, so the parent folder of appDataPath must
        // already exist.
        File file = new File(DeviceInfo.appDataPath);
        if (!file.exists()) {
            file.mkdir();
        }
    }

    private void initFileIndex() {
        // The volume paths are stored in FileScanner's static field first and then indexed.
        FileScanner.volumePaths = new StorageVolumes(context).getVolumePaths();
        FileScanner.indexFiles(context, FileScanner.volumePaths);
    }

    private void initViews() {
        initTabs();
        initPager();
        bindHeaderClicks();
    }

    private void bindHeaderClicks() {
        ImageView main_header_rbtn_img = (ImageView) this.findViewById(R.id.main_header_rbtn_img);
        main_header_rbtn_img.setOnClickListener(this);

        ImageView main_header_game_img = (ImageView) this.findViewById(R.id.main_header_game_img);
        main_header_game_img.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    private void initTabs() {
        // Worked example: on a screen 1080 px wide where dip2px(context, 20) returns 60, each tab
        // is 1080 / 3 - 60 = 300 px.
        tabWidth = DeviceInfo.screenWidth / 3 - DensityUtil.dip2px(context, 20.0F);
        tabScroll = (HorizontalScrollView) findViewById(ResUtil.getIdResource(context, "hsv"));
        tabOne = (RadioButton) findViewById(ResUtil.getIdResource(context, "text1"));
        tabTwo = (RadioButton) findViewById(ResUtil.getIdResource(context, "text2"));
        tabThree = (RadioButton) findViewById(ResUtil.getIdResource(context, "text4"));
        tabFour = (RadioButton) findViewById(ResUtil.getIdResource(context, "text5"));
        tabFive = (RadioButton) findViewById(ResUtil.getIdResource(context, "text6"));
        tabButtons.add(tabOne);
        tabButtons.add(tabTwo);
        tabButtons.add(tabThree);
        tabButtons.add(tabFour);
        tabButtons.add(tabFive);
        Iterator<RadioButton> it = tabButtons.iterator();
        while (it.hasNext()) {
            RadioButton b = it.next();
            b.setWidth(tabWidth);
            // Each tab reports its checks to onCheckedChanged, which moves the pager.
            b.setOnCheckedChangeListener(this);
        }
    }

    private void initPager() {
        viewPager = (ViewPager) findViewById(ResUtil.getIdResource(context, "vPager"));

        pageViews = new ArrayList<View>();
        // Pages are added at fixed indexes 0 to 4. They must keep the same order as the tabs
        // text1, text2, text4, text5 and text6 in onCheckedChanged, and the adapter always reports
        // five pages.
        pageViews.clear();
        Intent fileTransferIntent = new Intent(context, Activity_Main1.class);
        pageViews.add(0, startTabActivity("A", fileTransferIntent));
        Intent fileBrowserIntent = new Intent(context, Activity_Main2.class);
        pageViews.add(1, startTabActivity("B", fileBrowserIntent));
        Intent appMgrIntent = new Intent(context, AppMgrMainActivity.class);
        pageViews.add(2, startTabActivity("C", appMgrIntent));
        Intent trashCleanIntent = new Intent(context, Activity_Main5.class);
        pageViews.add(3, startTabActivity("D", trashCleanIntent));
        Intent hwMonitorIntent = new Intent(context, Activity_Main6.class);
        pageViews.add(4, startTabActivity("E", hwMonitorIntent));

        viewPager.setAdapter(new ViewListPagerAdapter(pageViews));
        viewPager.setOnPageChangeListener(new PageChangeListener());
        // The first tab is checked only after the adapter is set, so onCheckedChanged can move the
        // pager to page 0.
        tabButtons.get(0).setChecked(true);
    }

    private View startTabActivity(String id, Intent intent) {
        // The string is the manager's id for that child. The returned decor view goes straight
        // into the pager.
        return localActivityManager.startActivity(id, intent).getDecorView();
    }

    public class PageChangeListener implements OnPageChangeListener {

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
            // Moving forward scrolls so the chosen tab sits at the left edge; moving back scrolls
            // so it sits two tabs in. Example with a stride of 300 + 60 + 2 = 362 px: forward to
            // page 3 scrolls to 1086, and back to page 3 scrolls to 362.
            if ((currentPage - previousPage) > 0) {
                // Posting runs the scroll from the message queue, after this selection callback
                // returns.
                tabScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        tabScroll.smoothScrollTo(position
                                * (tabWidth + DensityUtil.dip2px(context, 20.0F) + 2), 0);
                    }
                });
            } else {
                tabScroll.post(new Runnable() {
                    @Override
                    public void run() {
                        tabScroll.smoothScrollTo((position - 2)
                                * (tabWidth + DensityUtil.dip2px(context, 20.0F) + 2), 0);
                    }
                });
            }
            // Checking the tab keeps the bar in step with pages reached by swiping.
            tabButtons.get(position).setChecked(true);

        }

    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // Events with isChecked false are ignored; only the button that became checked moves the
        // pager.
        if (isChecked) {
            if (buttonView.getId() == ResUtil.getIdResource(context, "text1"))
                viewPager.setCurrentItem(0);
            else if (buttonView.getId() == ResUtil.getIdResource(context, "text2"))
                viewPager.setCurrentItem(1);
            else if (buttonView.getId() == ResUtil.getIdResource(context, "text4"))
                viewPager.setCurrentItem(2);
            else if (buttonView.getId() == ResUtil.getIdResource(context, "text5"))
                viewPager.setCurrentItem(3);
            else if (buttonView.getId() == ResUtil.getIdResource(context, "text6"))
                viewPager.setCurrentItem(4);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean flag = false;
        // The first key-down of Back, not its repeats, finishes the whole screen. The event is
        // consumed here, so the child pages do not receive it.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN
                && event.getRepeatCount() == 0) {
            finish();
            flag = true;
        } else {
            flag = super.dispatchKeyEvent(event);
        }
        return flag;
    }

    private Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1000:
                    String magic = (String) msg.obj;
                    break;
                case 9001:
                    // Message 9001 shows the file-not-found toast.
                    ToastUtil.showResToast(context, "exception_filenotfound");
                    break;
            }

        };
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Ends the child activities together with this one when it is finishing.
        localActivityManager.dispatchDestroy(isFinishing()); // the tab pages end with it
        stopService(new Intent(context, FileTransferService.class));
        Logger.logTest("Activity_Main1 stop service!");

        ActivityManager activityManager =
                (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        Logger.logTest("Activity_Main1 killBackgroundProcesses!");
        // Asks the system to kill background processes for this package name.
        activityManager.killBackgroundProcesses("com.android.managementmaster");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.main_header_rbtn_img) {
            startActivity(new Intent(context, Activity_Settings.class));
        } else if (v.getId() == R.id.main_header_game_img) {
            startActivity(new Intent(context, Activity_Fox.class));
        }
    }

}
