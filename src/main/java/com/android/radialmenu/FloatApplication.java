/*
 * Keeps a floating memory-usage button in a system overlay window for the life of the process. The
 * button is shown on screen-on or the LOGO_OPEN broadcast and removed on LOGO_CLOSE, but only
 * while the isShowDesk preference is true. Its position and side are restored from preferences at
 * start and saved on each touch release. A drag moves the window and, on release, snaps it to the
 * nearer edge. A tap toggles a zero-sized menu window, and closing that menu broadcasts
 * RADIAL_CLOSE. The shared layoutParams, dragging and menuShown fields link the touch listener,
 * the show and hide methods and the menu toggle.
 */
package com.android.radialmenu;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;

import com.android.managementmaster.R;
import com.android.managementmaster.util.Prefs;
import com.android.trashclean.cleaner.CacheCleaner;
import com.talvirio.guard.SharedPreferenceUtil;

/**
 * 亮屏或收到显示logo的广播时显示logo悬浮窗，点击logo打开或关闭菜单
 */
public class FloatApplication extends Application {

	private WindowManager windowManager;
	private WindowManager.LayoutParams layoutParams;
	/**
	 * True when the logo sits on the right edge; read from the isRight preference and set by the
	 * snap on ACTION_UP.
	 */
	private boolean isRight;
	private View logoView;
	private Button logoButton;
	private FloatMenuView menuView;
	private WindowManager menuWindowManager;
	private WindowManager.LayoutParams menuLayoutParams;
	/**
	 * Set once a move passes the threshold, so ACTION_UP can tell a drag from a tap.
	 */
	private boolean dragging;
	/**
	 * Whether the menu is open; toggleMenu flips it, and hideMenu always clears it.
	 */
	private boolean menuShown;
	private ScreenReceiver screenReceiver;
	@Override
	public void onCreate() {
		// The layout params must exist before the receiver can call showLogo, so they are built
		// first.
		initLayoutParams();
		registerScreenReceiver();
		super.onCreate();
	}

	/**
	 * 注册广播接收者
	 */
	private void registerScreenReceiver() {
		screenReceiver = new ScreenReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(Intent.ACTION_SCREEN_ON);
		
		filter.addAction("com.android.radialmenu.LOGO_OPEN");
		filter.addAction("com.android.radialmenu.LOGO_CLOSE");
	
		registerReceiver(screenReceiver, filter);
	}

	private void initLayoutParams() {
		layoutParams = new WindowManager.LayoutParams();
		
		isRight = SharedPreferenceUtil.getBooleanPref(getApplicationContext(), "isRight", false);     
		layoutParams.type = WindowManager.LayoutParams.TYPE_PRIORITY_PHONE;
		layoutParams.format = PixelFormat.RGBA_8888;
		// The overlay never takes key focus, and touches outside it reach the windows behind it.
		layoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
		// Saved coordinates are stored as floats and cut to ints here; with LEFT|TOP gravity, 0,0
		// is the top-left corner.
		layoutParams.x = (int) SharedPreferenceUtil.getFloatPref(getApplicationContext(), "x", 0);
		layoutParams.y = (int) SharedPreferenceUtil.getFloatPref(getApplicationContext(), "y", 0);
		layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
	}
	
	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		// Raw screen coordinates of the last point the window was moved to, used as the base for
		// each move's delta.
		int lastX;
		int lastY;
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			boolean consumed = true;
			final int screenWidth = getResources().getDisplayMetrics().widthPixels;
		
			int action = event.getAction();
			switch (action) {
			
			case MotionEvent.ACTION_DOWN:
				lastX = (int) event.getRawX();
				lastY = (int) event.getRawY();

				updateLogoBackground();
				break;
			case MotionEvent.ACTION_MOVE:
				int nowX = (int) event.getRawX();
				int nowY = (int) event.getRawY();
				// 离屏幕左右边缘足够远且移动超过10像素时才拖动
				if (nowX > 35
						&& screenWidth - nowX > 35) {
					// Example: with lastX 100 and nowX 108 (y unchanged), |8| is not over 10, so
					// nothing moves and lastX stays 100. A later nowX 112 passes the threshold and
					// moves the window 12 pixels right.
					int movedX = nowX - lastX;
					int movedY = nowY - lastY;
					if (Math.abs(movedX) > 10
							|| Math.abs(movedY) > 10) {
						dragging = true;
						logoButton
								.setBackgroundResource(R.drawable.radialmenu_logo);

						layoutParams.x = layoutParams.x + movedX;
						layoutParams.y = layoutParams.y + movedY;

						windowManager.updateViewLayout(logoView, layoutParams);
						// The base point moves only when the window moves, so small moves add up
						// until they pass the threshold.
						lastX = (int) event.getRawX();
						lastY = (int) event.getRawY();
					}
				}
				break;
			case MotionEvent.ACTION_UP:
				if (dragging) {
					dragging = false;
					// The side is chosen from the last point the window moved to, not the release
					// point. Example: on a 1080-pixel-wide screen, lastX 540 snaps left to x 0,
					// and 541 snaps right to x 1080.
					if (lastX <= screenWidth / 2) {
						layoutParams.x = 0;
						windowManager.updateViewLayout(logoView, layoutParams);
						logoButton
								.setBackgroundResource(R.drawable.radialmenu_logo);

						SharedPreferenceUtil.setFloatPref(
								getApplicationContext(), "x", 0);
						isRight = false;
					} else {
						layoutParams.x = screenWidth;
						windowManager.updateViewLayout(logoView, layoutParams);
						logoButton
								.setBackgroundResource(R.drawable.radialmenu_logo);
						SharedPreferenceUtil.setFloatPref(
								getApplicationContext(), "x",
								screenWidth);
						isRight = true;
					}
					// savePosition writes x again, together with y and isRight.
					savePosition(layoutParams.y, layoutParams.x);
				} else {
					// A tap without a drag keeps the position, saves it, and opens or closes the
					// menu.
					updateLogoBackground();
					savePosition(layoutParams.y, layoutParams.x);
					toggleMenu();
				}
				break;
			default:
				break;
			}
			return consumed;
		}
	};

	/**
	 * Closes any open menu first. On first use it creates and adds the logo window; later it adds
	 * the window again when it is not shown, or just updates it. Each path sets the label to the
	 * current memory usage percent, for example "42%".
	 */
	public void showLogo() {
		hideMenu();
		if (windowManager == null) {
			windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
		}
		int usage = CacheCleaner.getInstance(getApplicationContext()).getMemoryUsagePercent();
		if (logoView==null) {
			logoView = View.inflate(this, R.layout.radialmenu_logo, null);
			logoView.setOnTouchListener(touchListener);
			logoButton = (Button) logoView.findViewById(R.id.logo);
			updateLogoBackground();
			logoButton.setText(Integer.toString(usage) + "%");
			windowManager.addView(logoView, layoutParams);
		} else if (!logoView.isShown()) {
			logoButton.setText(Integer.toString(usage) + "%");
			windowManager.addView(logoView, layoutParams);
		} else {
			logoButton.setText(Integer.toString(usage) + "%");
			windowManager.updateViewLayout(logoView, layoutParams);
		}
		}

	public void hideLogo() {
		// logoView is non-null only after showLogo, which also obtained windowManager, so this
		// check covers both.
		if (logoView != null && logoView.isShown()) {
			windowManager.removeViewImmediate(logoView);
		}
	}

	private void updateLogoBackground() {
		if (isRight) {
			logoButton.setBackgroundResource(R.drawable.radialmenu_logo);
		} else {
			logoButton.setBackgroundResource(R.drawable.radialmenu_logo);
		}
	}

	/**
	 * Stores the int x and y through the float preference that initLayoutParams reads back, along
	 * with the side.
	 */
	private void savePosition(int y, int x) {
		SharedPreferenceUtil.setFloatPref(getApplicationContext(),
				"y", y);
		SharedPreferenceUtil.setFloatPref(getApplicationContext(),
				"x", x);
		SharedPreferenceUtil.setBooleanPref(getApplicationContext(),
				"isRight", isRight);
	}
	/**
	 * 重新设定logo的xy位置
	 */
	private void resetLogoPosition() {
		// On the right, the window's left edge goes one button width in from the screen edge, for
		// example 1080 - 120 = 960, unlike the drag snap, which uses the full width.
		logoButton.setBackgroundResource(R.drawable.radialmenu_logo);
		if (isRight) {
			layoutParams.x = getResources().getDisplayMetrics().widthPixels
					- logoButton.getWidth();
		} else {
			layoutParams.x = 0;
		}
		windowManager.updateViewLayout(logoView, layoutParams);
	}
	
	/**
	 * The first tap opens the menu window. The next tap moves the logo back to its edge, removes
	 * the menu and broadcasts RADIAL_CLOSE, which FloatRadialMenuActivity's receiver handles by
	 * fading out and finishing.
	 */
	private void toggleMenu() {
		if (!menuShown) {
			menuShown = true;
			showMenu();
		} else { // 关闭菜单
		
			resetLogoPosition();
			hideMenu();
			
			Intent intent = new Intent();
			intent.setAction("com.android.radialmenu.RADIAL_CLOSE");
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			sendBroadcast(intent);
		}
	}
	/**
	 * 显示Menu
	 */
	private void showMenu() {
		if (menuWindowManager == null) {
			menuWindowManager = (WindowManager) getSystemService(WINDOW_SERVICE);
			// The menu window params are built once, on the first show, and reused after that.
			menuLayoutParams = new LayoutParams();
			menuLayoutParams.type = LayoutParams.TYPE_PRIORITY_PHONE;
			menuLayoutParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
			menuLayoutParams.width = 0;
			menuLayoutParams.height = 0;
			menuLayoutParams.alpha = 60f;
		}
		// A new menu view is created on every show; the 0x0 window neither covers the screen nor
		// takes touches, and closing the menu removes it (hideMenu).
		menuView = new FloatMenuView(getApplicationContext());
		if (menuView != null && !menuView.isShown()) {
			menuWindowManager.addView(menuView, menuLayoutParams);
		}

	}
	/**
	 * 隐藏Menu
	 */
	public void hideMenu() {
		// removeView runs only while the menu is attached. menuShown is cleared in every case, so
		// showLogo can call this every time.
		if (menuView != null && menuView.isShown()) {
			menuWindowManager.removeView(menuView);
		}
		menuShown = false;
		
	}
	
	private class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
				if(
						//桌面显示按钮 默认开启
						Prefs.getBoolean(context, "isShowDesk", true)){
				// The preference is checked on each broadcast, so once it is off neither action
				// acts, and a logo already shown stays.
				String action = intent.getAction();
				if (Intent.ACTION_SCREEN_ON.equals(action)
						|| "com.android.radialmenu.LOGO_OPEN".equals(action)) {
					showLogo();
					System.out.println("亮屏或关闭radium导致显示logo");
				} else if ("com.android.radialmenu.LOGO_CLOSE".equals(action)) {
					hideLogo();
				}
			}
		}	
	}

}
