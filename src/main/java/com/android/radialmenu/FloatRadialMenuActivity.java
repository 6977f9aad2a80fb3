/*
 * Shows a radial menu with a lock item in the center and two outer items labeled with the memory
 * usage percent and the running app count. The counts are loaded on a worker thread at creation
 * and posted to a main-thread handler, which rewrites the subtitles and redraws. Pressing an outer
 * item plays a two-stage flip and runs a cleanup on another thread; its handler message then
 * refreshes that item's label. The center item closes the logo and starts the lock screen. The
 * activity finishes when a RADIAL_CLOSE broadcast has faded the menu out.
 */
package com.android.radialmenu;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.widget.LinearLayout;

import com.android.managementmaster.R;
import com.android.radialmenu.lockscreen.LockActivity;
import com.android.radialmenu.animation.FlipAnimation;
import com.android.radialmenu.menu.MenuItem;
import com.android.radialmenu.ui.menu.RadialMenuView;
import com.android.trashclean.cleaner.CacheCleaner;
import com.talvirio.guard.AppManagerUtil;
import com.talvirio.guard.DataMethod;

import java.util.ArrayList;

public class FloatRadialMenuActivity extends Activity {

	/**
	 * Handler codes: 0 recounts processes, 1 recounts memory usage, and 2 relabels both from the
	 * fields already loaded.
	 */
	private static int MSG_PROCESS = 0;
	private static int MSG_BUFFER = MSG_PROCESS + 1;
	private static int MSG_ALL = MSG_BUFFER + 1;
	private static int MSG_REFRESH = MSG_ALL + 1;
	private RadialMenuView menuView;
	private boolean animating;
	private LinearLayout layout;
	private CloseReceiver closeReceiver;

	/**
	 * Written by worker threads and read on the main thread. createItems may read them before
	 * loadCounts sets them, so the first labels can show 0.
	 */
	int bufferCount ;
	int processCount;

	
	private CacheCleaner cleanManager;
	
	public MenuItem lockItem;
	public MenuItem bufferItem;
	public MenuItem processItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(R.layout.radialmenu);
		// The handler was created on the main thread, so its messages are handled only after
		// onCreate returns, by which time setupMenu has created the items.
		loadCounts();
		
		initViews();
		
		registerCloseReceiver();
		
		setupMenu();
	}
	
	
	private void initViews() {
		menuView = new RadialMenuView(getBaseContext());
		layout = (LinearLayout) findViewById(R.id.layout);
	}
	
	private Handler handler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message message) {
			// MSG_BUFFER and MSG_PROCESS recount before relabeling; MSG_ALL reuses the counts set
			// by loadCounts. These recounts run on the main thread.
			if(message.what == MSG_BUFFER){
				bufferCount = cleanManager.getMemoryUsagePercent();
				menuView.getFirstItem().setSubtitle(DataMethod.getString(FloatRadialMenuActivity.this, R.string.radialmenu_buffer, bufferCount));
			} else if (message.what == MSG_PROCESS){
				processCount = AppManagerUtil.getRunningApps(FloatRadialMenuActivity.this).size();
				menuView.getSecondItem().setSubtitle(DataMethod.getString(FloatRadialMenuActivity.this, R.string.radialmenu_process, processCount));
			} else if(message.what == MSG_ALL){
				menuView.getFirstItem().setSubtitle(DataMethod.getString(FloatRadialMenuActivity.this, R.string.radialmenu_buffer, bufferCount));
				menuView.getSecondItem().setSubtitle(DataMethod.getString(FloatRadialMenuActivity.this, R.string.radialmenu_process, processCount));
			}
			menuView.invalidate();
			// Returning false makes the Handler also call its own handleMessage, which does
			// nothing on a plain Handler.
			return false;
		}
	});
	
	private void setupMenu() {	
		createItems();
		menuView.setAnimationDuration(0L);
		
		menuView.setRingRadius(200, 200);
		menuView.setIconSize(15, 30);
		
		menuView.setTextSize(18);
		menuView.setOutlineColor(Color.rgb(5, 130, 219), 255);
		menuView.setInnerRingColor(Color.rgb(5, 130, 219), 255);
		menuView.setOuterRingColor(0, 112);
		
		menuView.setSelectedColor(Color.rgb(0, 255, 170), 255);
		menuView.setSelectedFillColor(Color.rgb(0, 255, 170), 127);
		menuView.setTextColor(Color.WHITE, 255);
		menuView.setCenterItem(lockItem);
		// The anonymous list subclass fills itself in its initializer, with the buffer item before
		// the process item.
		menuView.addMenuItems(new ArrayList<MenuItem>(){{
			add(bufferItem);
			add(processItem);
		}});
		
		layout.addView(menuView);
		
		startMenuAnimation(menuView, R.anim.radialmenu_alpha_action);

	}
	
	private void startMenuAnimation(RadialMenuView menu, int resource) {
		final Animation menuAnimation = AnimationUtils.loadAnimation(this, resource);
		menu.startAnimation(menuAnimation);
	}

	/**
	 * 翻转动画
	 *
	 * @param in
	 * @param out
	 * @param container
	 * @param resource
	 */
	private void animateOpen(final float in, final float out, final RadialMenuView container, final int resource) {
		// animating blocks new flips until the second stage ends in setMenuAnimationEnd. The first
		// stage runs FlipAnimation from in to out for 300 ms, speeding up; when it ends, a second
		// stage from -90 to 0 runs for 150 ms, slowing down.
		animating=true;
		menuView.setAnimating(animating);
		final float centerX = container.getWidth() / 2.0f;
		final float centerY = container.getHeight() / 2.0f;
		FlipAnimation animation = new FlipAnimation(in, out, centerX, centerY,200.0f, true);
		animation.setDuration(300);
		animation.setInterpolator(new AccelerateInterpolator());
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {}

			@Override
			public void onAnimationRepeat(Animation animation) {}

			@Override
			public void onAnimationEnd(Animation animation) {
				// post sends the second stage through the view's message queue, so it starts after
				// this end callback returns.
				container.post(new Runnable() {
					@Override
					public void run() {
						FlipAnimation rotation = new FlipAnimation(-90.0f, 0.0f, centerX, centerY,200.0f, false);
						rotation.setDuration(150);
						rotation.setInterpolator(new DecelerateInterpolator());
						container.startAnimation(rotation);
						// The listener is attached right after startAnimation; it clears animating
						// when the second stage ends.
						setMenuAnimationEnd(rotation, resource);
					}
				});
			}
		});
		container.startAnimation(animation);
	}
	
	/**
	 * 动画结束
	 * @param animation
	 * @param resource
	 */
	private void setMenuAnimationEnd(final Animation animation,final int resource) {
		animation.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				FloatRadialMenuActivity.this.animating = false;
				menuView.setAnimating(animating);
			}
		});
	}
	

	
	private void createItems() {
		// The center item has only an icon; pressing it locks the screen through
		// onMenuItemSelected(0).
		lockItem = new MenuItem("null",null);
		lockItem.setIconResource(R.drawable.radialmenu_lock);
		lockItem.setOnPressListener(new MenuItem.OnPressListener() {
			@Override
			public void onPress() {
				FloatRadialMenuActivity.this.onMenuItemSelected(0);
			}
		});
		
		// Labels use whatever counts loadCounts has set so far, which may still be 0; the MSG_ALL
		// update replaces them.
		bufferItem = new MenuItem("null", DataMethod.getString(this, R.string.radialmenu_buffer, bufferCount));
		bufferItem.setOnPressListener(new MenuItem.OnPressListener() {
			@Override
			public void onPress() {
				FloatRadialMenuActivity.this.onMenuItemSelected(1);
			}
		});
		processItem = new MenuItem("null", DataMethod.getString(this, R.string.radialmenu_process, processCount));
		processItem.setOnPressListener(new MenuItem.OnPressListener() {
			@Override
			public void onPress() {
				FloatRadialMenuActivity.this.onMenuItemSelected(2);
			}
		});
	}
	
	
	private void loadCounts() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// cleanManager is set on this worker thread; clearBuffer and killProcesses read it
				// later.
				cleanManager = CacheCleaner.getInstance(FloatRadialMenuActivity.this);
				bufferCount = cleanManager.getMemoryUsagePercent();
				processCount = AppManagerUtil.getRunningApps(FloatRadialMenuActivity.this).size();
				Message msg = handler.obtainMessage();
				msg.what = MSG_ALL;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void onMenuItemSelected(int which) {
		
		// Index 0 is the center lock item, and 1 and 2 are the outer items. The flip starts only
		// when none is running, but the cleanup for 1 or 2 runs on every press.
		if (which == 0) {
			lockScreen();
		} else {
			if(!animating) {
				animateOpen(0, 90, menuView, which);
			}
			switch (which) {
			case 1:
				clearBuffer();
				break;
			case 2:
				killProcesses();
				break;
			}
		}
	}
	/**
	 * 锁屏
	 */
	private void lockScreen() {
		// finishMenu unregisters the close receiver and finishes. LOGO_CLOSE then has
		// FloatApplication remove the floating logo while its desk preference is on, and the lock
		// activity starts last.
		finishMenu();
		Intent intent = new Intent();
		intent.setAction("com.android.radialmenu.LOGO_CLOSE");
		sendBroadcast(intent);
		Intent lockscreen = new Intent(getApplicationContext(), LockActivity.class);
		startActivity(lockscreen);
	}
	
	private void clearBuffer() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Both cleanups call the same killProcesses on the cleaner; they differ only in
				// which count the handler recounts afterwards.
				cleanManager.killProcesses();
				Message msg = handler.obtainMessage();
				msg.what = MSG_BUFFER;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private void killProcesses() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				cleanManager.killProcesses();
				Message msg = handler.obtainMessage();
				msg.what = MSG_PROCESS;
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	private class CloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if ("com.android.radialmenu.RADIAL_CLOSE".equals(action)) {
				
				// The listener is set just after startAnimation; when the fade ends, finishMenu
				// unregisters the receiver and closes the activity.
				Animation fadeOut =AnimationUtils.loadAnimation(FloatRadialMenuActivity.this,
						R.anim.raidalmenu_alpha_action_opposite);
				menuView.startAnimation(fadeOut);
				fadeOut.setAnimationListener(new Animation.AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {
						}

						@Override
						public void onAnimationEnd(Animation animation) {
							finishMenu();
						}

						@Override
						public void onAnimationRepeat(Animation animation) {
						}
					});
			}
		}
	}
	
	private void registerCloseReceiver() {
		closeReceiver = new CloseReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.android.radialmenu.RADIAL_CLOSE");
		registerReceiver(closeReceiver, filter);
	}
	
	public void finishMenu() {
		// Must run at most once per registration: a second unregisterReceiver on the same receiver
		// throws IllegalArgumentException.
		unregisterReceiver(closeReceiver);
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back and Home are consumed, so the menu closes only through the logo or a menu item.
		if(keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_HOME) 
			return true;
		return super.onKeyDown(keyCode, event);
	}
	
}
