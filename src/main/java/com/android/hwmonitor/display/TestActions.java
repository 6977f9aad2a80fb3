/*
 * Static helpers that start system screens (dialer, Bluetooth, Wi-Fi and location settings, image
 * capture) or this app's screen tests from the given context. They also vibrate the device and set
 * the pass/fail or toggle drawables on views. No result is read back from any launched screen.
 */
package com.android.hwmonitor.display;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.view.View;

import com.android.hwmonitor.activity.Activity_Screen_Bad;
import com.android.hwmonitor.activity.Activity_Screen_Touch;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ToastUtil;

public class TestActions {
	/**
	 * ACTION_DIAL opens the dialer without placing a call, so no call permission is involved.
	 */
	public static void launchDialer(Context context) {
		Intent intent = new Intent(Intent.ACTION_DIAL);
		context.startActivity(intent);
	}
	
	public static void openBluetoothSettings(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_BLUETOOTH_SETTINGS);
		context.startActivity(intent);
	}
	
	public static void openWifiSettings(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_WIFI_SETTINGS);
		context.startActivity(intent);
	}

	public static void openLocationSettings(Context context) {
		Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		context.startActivity(intent);
	}

	public static void openScreenBadTest(Context context) {
		Intent intent = new Intent(context, Activity_Screen_Bad.class);
		context.startActivity(intent);
	}
	public static void openCamera(Context context) {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		context.startActivity(intent);
	}
	
	public static void openScreenTouchTest(Context context) {
		Intent intent = new Intent(context, Activity_Screen_Touch.class);
		// Type 0 asks for the single-touch test; Activity_Screen_Touch shows TouchTestView for
		// either value.
		intent.putExtra("type", 0);
		context.startActivity(intent);
	}

	
	public static void openMultiTouchTest(Context context) {
		// Below API 10 (GINGERBREAD_MR1) a toast is shown instead of opening the screen.
		if (getSdkVersion() < Build.VERSION_CODES.GINGERBREAD_MR1) {
			ToastUtil.showResToast(context, "sdk_not_support");
		} else {
			Intent intent = new Intent(context, Activity_Screen_Touch.class);
			intent.putExtra("type", 1);
			context.startActivity(intent);
		} 
	}
	
	private static int getSdkVersion() {
		return android.os.Build.VERSION.SDK_INT;
	}

	/**
	 * The duration is in milliseconds and is widened to long for Vibrator.vibrate, which needs the
	 * VIBRATE permission.
	 */
	public static void vibrate(Context context, int duration) {
		Vibrator vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(duration);
	}
	
	/**
	 * A pass shows hwmonitor_success and a fail shows hwmonitor_fail; the activities call this on
	 * their tab button.
	 */
	public static void setResultBackground(View view, boolean success) {
		if (success) {
			view.setBackgroundResource(R.drawable.hwmonitor_success);
		} else {
			view.setBackgroundResource(R.drawable.hwmonitor_fail);
		}
	}
	
	public static void setToggleBackground(View view, boolean enabled) {
		if (enabled) {
			view.setBackgroundResource(R.drawable.master_setting1);
		} else {
			view.setBackgroundResource(R.drawable.master_cancel2);
		}
	}
}
