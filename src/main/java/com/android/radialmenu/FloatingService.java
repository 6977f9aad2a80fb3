/*
 * Unbound service that ties the floating logo to the service's lifetime: each start command asks
 * the application to show the logo, and destruction hides it. The casts require the application
 * class to be FloatApplication.
 */
package com.android.radialmenu;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * 桌面悬浮logo（魔法器）：启动时显示，停止时隐藏
 */
public class FloatingService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		((FloatApplication) getApplication()).showLogo();
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		((FloatApplication) getApplication()).hideLogo();
		super.onDestroy();
	}
}
