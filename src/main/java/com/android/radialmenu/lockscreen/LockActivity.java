/*
 * Locks the screen at once if LockScreen is an active device admin. Otherwise it opens the system
 * activation screen and checks again when that screen returns. If activation was refused, it
 * broadcasts LOGO_OPEN and closes.
 */
package com.android.radialmenu.lockscreen;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;

import com.android.managementmaster.R;

/**
 * 一键锁屏：设备管理器已激活就锁屏，否则先请求激活LockScreen
 */
public class LockActivity extends Activity {
	private DevicePolicyManager policyManager;
	private ComponentName admin;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		policyManager = (DevicePolicyManager) getSystemService(DEVICE_POLICY_SERVICE);
		admin = new ComponentName(this, LockScreen.class);
		if (policyManager.isAdminActive(admin)) {
			lock();
		} else {
			Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
			intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, admin);
			intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, getString(R.string.radialmenu_device_des));
			// Request and result codes are ignored, because onActivityResult rechecks the actual
			// admin state.
			startActivityForResult(intent, 0);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (policyManager.isAdminActive(admin)) {
			lock();
		} else {
			sendBroadcast(new Intent("com.android.radialmenu.LOGO_OPEN"));
			finish();
		}
	}

	private void lock() {
		// lockNow needs an active admin, which both callers confirm first.
		policyManager.lockNow();
		finish();
	}
}
