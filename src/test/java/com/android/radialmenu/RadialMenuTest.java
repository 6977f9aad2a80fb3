/*
 * Tests the radial menu activity that a tap on the floating logo starts. Running processes and
 * memory info are set on the ActivityManager shadow. The menu's second item must show the app
 * count and refresh it after a tap on the right side, which also asks the activity manager to kill
 * background packages. The first item must show memory use after a tap on the left side. Back is
 * consumed without finishing. A tap on the centre finishes the menu, starts the lock screen and
 * broadcasts LOGO_CLOSE, and a RADIAL_CLOSE broadcast also closes the menu.
 */
package com.android.radialmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.android.managementmaster.R;
import com.android.radialmenu.lockscreen.LockActivity;
import com.android.radialmenu.ui.menu.RadialMenuView;
import com.android.trashclean.cleaner.CacheCleaner;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowLooper;

/** The radial menu shows memory use and running apps, its items clean and refresh, the centre locks. */
@RunWith(RobolectricTestRunner.class)
public class RadialMenuTest {
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The tests set this shadow's processes and memory and read back the last package it was asked
	 * to kill.
	 */
	private final ShadowActivityManager activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));

	/**
	 * Installs each package and lists it as a running process with pids 100, 101 and so on. A
	 * later call replaces the process list, while the installed packages stay.
	 */
	private void runApps(String... packages) {
		List<RunningAppProcessInfo> processes = new ArrayList<RunningAppProcessInfo>();
		for (String pkg : packages) {
			PackageInfo info = new PackageInfo();
			info.packageName = pkg;
			info.applicationInfo = new ApplicationInfo();
			info.applicationInfo.packageName = pkg;
			shadowOf(app.getPackageManager()).installPackage(info);
			RunningAppProcessInfo process = new RunningAppProcessInfo(pkg, processes.size() + 100, new String[] {pkg});
			processes.add(process);
		}
		activityManager.setProcesses(processes);
	}

	private void useHalfTheMemory() {
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// Available memory is half of CacheCleaner's total, so the first item should then read
		// 50%.
		memory.availMem = CacheCleaner.getInstance(app).getTotalMemory() / 2;
		activityManager.setMemoryInfo(memory);
	}

	/**
	 * A down and up at one point with no move, which the menu treats as a tap there.
	 */
	private static void tap(RadialMenuView menu, int x, int y) {
		long now = SystemClock.uptimeMillis();
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		menu.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
	}

	/**
	 * Subtitles change asynchronously, so the loop idles the main looper and sleeps until the
	 * chosen item shows the expected text; the test timeout stops a wait that never ends.
	 */
	private static void waitFor(RadialMenuView menu, boolean first, String subtitle) throws InterruptedException {
		while (!subtitle.equals((first ? menu.getFirstItem() : menu.getSecondItem()).getSubtitle())) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
	}

	/** Shows the floating logo and taps it, as the user opens the menu. */
	private FloatRadialMenuActivity openMenu() {
		// Starting the service adds the logo window. The tap at (300, 100) only records the menu
		// intent, which is then built into the activity.
		Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
		View logo = null;
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews()) {
			if (v.findViewById(R.id.logo) != null) logo = v;
		}
		long now = SystemClock.uptimeMillis();
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 300, 100, 0));
		logo.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 300, 100, 0));
		return Robolectric.buildActivity(FloatRadialMenuActivity.class, shadowOf(app).getNextStartedActivity()).setup().get();
	}

	@Test(timeout = 30000)
	public void itemsCleanAndRefreshTheirCountsAndTheCentreLocks() throws Exception {
		runApps("com.example.one", "com.example.two", "com.example.three");
		FloatRadialMenuActivity activity = openMenu();
		RadialMenuView menu = (RadialMenuView) ((ViewGroup) activity.findViewById(R.id.layout)).getChildAt(0);
		waitFor(menu, false, "3 apps");

		runApps("com.example.one");
		// The second item sits on the right side. The process list is cut to one app before the
		// tap, so the refreshed count must be 1.
		tap(menu, menu.getWidth() - 50, menu.getHeight() / 2);
		waitFor(menu, false, "1 apps");
		assertEquals("com.example.one", activityManager.getBackgroundPackage());

		useHalfTheMemory();
		// The first item sits on the left side, 50 px in from the edge.
		tap(menu, 50, menu.getHeight() / 2);
		waitFor(menu, true, "Memory 50%");

		// onKeyDown must return true: back is consumed, and the menu stays open.
		assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
		assertFalse(activity.isFinishing());
		// The centre is the lock item; the LOGO_CLOSE it broadcasts is what hides the logo in
		// FloatingLogoTest.
		tap(menu, menu.getWidth() / 2, menu.getHeight() / 2);
		assertTrue(activity.isFinishing());
		assertEquals(LockActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertEquals("com.android.radialmenu.LOGO_CLOSE", shadowOf(app).getBroadcastIntents().get(0).getAction());
	}

	@Test
	public void closeBroadcastClosesTheMenu() {
		FloatRadialMenuActivity activity = openMenu();
		assertFalse(activity.isFinishing());
		app.sendBroadcast(new Intent("com.android.radialmenu.RADIAL_CLOSE"));
		// Receivers run on the main looper, so idling it delivers the broadcast before the check.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
	}
}
