/*
 * Device administrator receiver whose only added behavior is a short toast, built from a string
 * resource, when the receiver is enabled. Every other callback it overrides passes straight
 * through to the DeviceAdminReceiver base class.
 */
package com.android.radialmenu.lockscreen;

import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.android.managementmaster.R;
import com.talvirio.guard.DataMethod;

public class LockScreen extends DeviceAdminReceiver {
	@Override
	public void onEnabled(Context context, Intent intent) {

		// The system calls onEnabled once the user activates this receiver as a device
		// administrator.
		DataMethod.showShortToast(context, R.string.radialmenu_device_enable);
	}

	@Override
	@Deprecated
	public void onDisabled(Context context, Intent intent) {
		// This override and the ones after it only delegate to super and add no behavior of their
		// own.
		super.onDisabled(context, intent);
	}

	@Override
	@Deprecated
	public ComponentName getWho(Context context) {
		return super.getWho(context);
	}

	@Override
	@Deprecated
	public CharSequence onDisableRequested(Context context, Intent intent) {
		return super.onDisableRequested(context, intent);
	}

	@Override
	@Deprecated
	public void onPasswordChanged(Context context, Intent intent) {
		super.onPasswordChanged(context, intent);
	}

	@Override
	@Deprecated
	public void onPasswordFailed(Context context, Intent intent) {
		super.onPasswordFailed(context, intent);
	}

	@Override
	@Deprecated
	public void onPasswordSucceeded(Context context, Intent intent) {
		super.onPasswordSucceeded(context, intent);
	}

	@Override
	@Deprecated
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
	}

	@Override
	@Deprecated
	public IBinder peekService(Context context, Intent intent) {
		return super.peekService(context, intent);
	}
}
