/*
 * Tests the one-tap lock flow under Robolectric, using the keyguard's locked state to see whether
 * a lock happened. On the first run, LockActivity starts the add-device-admin request for the
 * LockScreen receiver. The device locks and the activity finishes only after the admin is marked
 * active and that request returns OK. A later launch, with the admin already active, locks without
 * asking again. The second test puts FloatingService's overlay view on the shadow window manager
 * and hides it with the close broadcast, then checks that declining the admin request shows the
 * view again.
 */
package com.android.radialmenu.lockscreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.KeyguardManager;
import android.app.admin.DeviceAdminReceiver;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.WindowManager;

import com.android.managementmaster.R;
import com.android.radialmenu.FloatingService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/** One-tap lock asks for the LockScreen device admin first, then locks through DevicePolicyManager. */
@RunWith(RobolectricTestRunner.class)
public class LockTest {
	private final Application app = RuntimeEnvironment.getApplication();
	private final KeyguardManager keyguard = (KeyguardManager) app.getSystemService(Context.KEYGUARD_SERVICE);

	@Test
	public void asksForTheDeviceAdminThenLocks() {
		ComponentName admin = new ComponentName(app, LockScreen.class);
		LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
		// Pops the intent LockActivity started during setup; it is kept because receiveResult
		// later delivers the result against this same request.
		Intent ask = shadowOf(activity).getNextStartedActivity();
		assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, ask.getAction());
		assertEquals(admin, ask.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
		assertFalse(keyguard.isKeyguardLocked());

		// Calls the receiver directly with the enabled action, so only its toast is checked here;
		// the admin is not yet active in the policy manager.
		new LockScreen().onReceive(app, new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED));
		assertEquals(app.getString(R.string.radialmenu_device_enable), ShadowToast.getTextOfLatestToast());
		// The admin must be active on the shadow DevicePolicyManager before the OK result arrives,
		// so that the activity's result handling finds an active admin and can lock.
		shadowOf((DevicePolicyManager) app.getSystemService(Context.DEVICE_POLICY_SERVICE)).setActiveAdmin(admin);
		shadowOf(activity).receiveResult(ask, Activity.RESULT_OK, null);
		assertTrue(keyguard.isKeyguardLocked());
		assertTrue(activity.isFinishing());

		// A fresh launch with the admin active: a null started intent means no second admin
		// request was made.
		LockActivity again = Robolectric.buildActivity(LockActivity.class).setup().get();
		assertNull(shadowOf(again).getNextStartedActivity());
		assertTrue(again.isFinishing());
	}

	@Test
	public void aDeclinedAdminRequestShowsTheLogoAgain() {
		// Flags 0 and start id 1; creating and starting the service adds its logo view, which is
		// read as the first view on the shadow window manager.
		Robolectric.buildService(FloatingService.class).create().startCommand(0, 1);
		View logo = ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(WindowManager.class))).getViews().get(0);
		app.sendBroadcast(new Intent("com.android.radialmenu.LOGO_CLOSE")); // the menu's lock item hides the logo
		// Delivers the queued broadcast so the logo is hidden before LockActivity starts.
		ShadowLooper.idleMainLooper();
		LockActivity activity = Robolectric.buildActivity(LockActivity.class).setup().get();
		// Declines the admin request that setup started.
		shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
		// Runs any work the declined result posted, so the logo's visibility is checked after it
		// has been restored.
		ShadowLooper.idleMainLooper();
		assertTrue(activity.isFinishing());
		assertTrue(logo.isShown());
	}
}
