/*
 * Exercises the floating logo window that FloatingService adds to the window manager. The first
 * test finds that window and checks its percent label. It drags the logo to the left and then the
 * right edge, reading the saved x, y and side from preferences. It then taps to open the radial
 * menu activity, close it by broadcast and open it again. Finally it checks that LOGO_CLOSE and
 * LOGO_OPEN hide and show the logo, and that destroying the service hides it. The second test
 * opens and closes the menu twice, checking that no window ever covers the whole screen and that
 * only the logo window is left.
 */
package com.android.radialmenu;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;

import com.android.managementmaster.R;
import com.talvirio.guard.SharedPreferenceUtil;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

/** The floating logo shows memory use, can be dragged to an edge (position kept) and a tap toggles the menu. */
@RunWith(RobolectricTestRunner.class)
public class FloatingLogoTest {
	/**
	 * The cast throws unless the test application is a FloatApplication.
	 */
	private final FloatApplication app = (FloatApplication) RuntimeEnvironment.getApplication();

	/**
	 * One event with both down time and event time set to now and meta state 0, dispatched
	 * straight to the view's touch handling.
	 */
	private static void touch(View v, int action, int x, int y) {
		long now = SystemClock.uptimeMillis();
		v.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
	}

	/**
	 * Every drag starts at y = 100. The first drag below ends at (60, 160), a move of 60 px down,
	 * and the stored y is 60.
	 */
	private static void drag(View v, int fromX, int toX, int toY) {
		touch(v, MotionEvent.ACTION_DOWN, fromX, 100);
		touch(v, MotionEvent.ACTION_MOVE, toX, toY);
		touch(v, MotionEvent.ACTION_UP, toX, toY);
	}

	@Test
	public void logoDragsSnapsKeepsItsPlaceAndTapsOpenAndCloseTheMenu() {
		ServiceController<FloatingService> service = Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
		View logo = null;
		// Other windows may be present, so the logo is the window that contains R.id.logo; if
		// several match, the last one wins.
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(android.view.WindowManager.class))).getViews()) {
			if (v.findViewById(R.id.logo) != null) logo = v;
		}
		assertTrue(logo.isShown());
		// The label must be a whole number followed by a percent sign.
		assertTrue(((Button) logo.findViewById(R.id.logo)).getText().toString().matches("\\d+%"));

		// Ending at x = 60 snaps the logo to the left edge: x is stored as 0 and isRight as false,
		// while the vertical move is kept.
		drag(logo, 100, 60, 160);
		assertEquals(0f, SharedPreferenceUtil.getFloatPref(app, "x", -1), 0);
		assertEquals(60f, SharedPreferenceUtil.getFloatPref(app, "y", -1), 0);
		assertFalse(SharedPreferenceUtil.getBooleanPref(app, "isRight", true));
		// Ending at x = 250 snaps the logo to the right edge, where the stored x equals the
		// display width.
		drag(logo, 100, 250, 100);
		assertEquals(app.getResources().getDisplayMetrics().widthPixels, SharedPreferenceUtil.getFloatPref(app, "x", -1), 0);
		assertTrue(SharedPreferenceUtil.getBooleanPref(app, "isRight", false));

		// A down and up at one point with no move counts as a tap rather than a drag.
		touch(logo, MotionEvent.ACTION_DOWN, 300, 100);
		touch(logo, MotionEvent.ACTION_UP, 300, 100);
		Intent menu = shadowOf(app).getNextStartedActivity();
		assertEquals(FloatRadialMenuActivity.class.getName(), menu.getComponent().getClassName());
		assertTrue(logo.isShown());
		touch(logo, MotionEvent.ACTION_DOWN, 300, 100);
		touch(logo, MotionEvent.ACTION_UP, 300, 100);
		// A tap while the menu is open starts no activity and sends RADIAL_CLOSE instead; the next
		// tap opens the menu again.
		assertEquals("com.android.radialmenu.RADIAL_CLOSE", shadowOf(app).getBroadcastIntents().get(0).getAction());
		touch(logo, MotionEvent.ACTION_DOWN, 300, 100);
		touch(logo, MotionEvent.ACTION_UP, 300, 100);
		assertEquals(FloatRadialMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

		// the lock item hides the logo; the screen coming on shows it, and a tap opens the menu again
		app.sendBroadcast(new Intent("com.android.radialmenu.LOGO_CLOSE"));
		ShadowLooper.idleMainLooper();
		assertFalse(logo.isShown());
		app.sendBroadcast(new Intent("com.android.radialmenu.LOGO_OPEN"));
		ShadowLooper.idleMainLooper();
		assertTrue(logo.isShown());
		touch(logo, MotionEvent.ACTION_DOWN, 300, 100);
		touch(logo, MotionEvent.ACTION_UP, 300, 100);
		assertEquals(FloatRadialMenuActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
		// Destroying the service takes the logo off the screen.
		service.destroy();
		assertFalse(logo.isShown());
	}

	@Test
	public void menuWindowNeitherCoversTheScreenNorOutlivesTheMenu() {
		Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
		ShadowWindowManagerImpl windows = Shadow.extract(app.getSystemService(android.view.WindowManager.class));
		// Right after the service starts, the logo is the only window, so index 0 is the logo.
		View logo = windows.getViews().get(0);
		DisplayMetrics screen = app.getResources().getDisplayMetrics();
		for (int i = 0; i < 4; i++) { // open, close, open, close
			touch(logo, MotionEvent.ACTION_DOWN, 300, 100);
			touch(logo, MotionEvent.ACTION_UP, 300, 100);
			// Idling lets the menu's window appear or go away before the sizes are read.
			ShadowLooper.idleMainLooper();
			for (View v : windows.getViews()) {
				assertFalse(v.getWidth() >= screen.widthPixels && v.getHeight() >= screen.heightPixels);
			}
		}
		// After two full open and close cycles, the window list holds only the logo, so no menu
		// window is left behind.
		assertEquals(Arrays.asList(logo), windows.getViews());
	}
}
