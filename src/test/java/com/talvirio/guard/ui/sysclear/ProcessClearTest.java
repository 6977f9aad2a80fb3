package com.talvirio.guard.ui.sysclear;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.trashclean.activity.Activity_TrashClean;
import com.talvirio.guard.CheckBoxView;
import com.talvirio.guard.MemInfo;
import com.talvirio.guard.ProcessFilter;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowToast;

import com.talvirio.guard.ui.appmgr.AppUpdateTest;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Process clean (trash-clean page 5) and its whitelist. */
@RunWith(RobolectricTestRunner.class)
public class ProcessClearTest {

	/**
	 * Each label is the package name after the 12-character "com.example." prefix: notes, game,
	 * keep.
	 */
	private static final String[] APPS = {"com.example.notes", "com.example.game", "com.example.keep"};
	private Application app;
	private ShadowActivityManager activityManager;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<ActivityManager.RunningAppProcessInfo>();
		for (int i = 0; i < APPS.length; i++) {
			PackageInfo pi = new PackageInfo();
			pi.packageName = APPS[i];
			pi.applicationInfo = new ApplicationInfo();
			pi.applicationInfo.packageName = APPS[i];
			pi.applicationInfo.nonLocalizedLabel = APPS[i].substring(12);
			pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
			shadowOf(app.getPackageManager()).installPackage(pi);
			// Pids 1000, 1001 and 1002. Each process has the name of its one package.
			ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(APPS[i], 1000 + i, new String[] {APPS[i]});
			processes.add(process);
		}
		activityManager = shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE));
		activityManager.setProcesses(processes);
		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		// 800 << 20 bytes, which the page shows as 800.00MB.
		memory.availMem = 800L << 20;
		activityManager.setMemoryInfo(memory);
	}

	/**
	 * Advances the main looper's clock by 100 ms per round, so delayed posts fire. Runs up to 300
	 * rounds.
	 */
	private static void idleUntil(java.util.concurrent.Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	private static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	private static String topBar(Activity a) {
		return ((TextView) view(a, "top_bar_info")).getText().toString();
	}

	/** Tick state of each listed app, by package. */
	private static List<String> ticked(ListView list) {
		shadowOf(list).populateItems();
		List<String> ticked = new ArrayList<String>();
		for (int i = 0; i < list.getChildCount(); i++) {
			CheckBoxView cb = (CheckBoxView) list.getChildAt(i).findViewById(list.getResources()
					.getIdentifier("app_check", "id", list.getContext().getPackageName()));
			// An item may be a PackageInfo or an ApplicationInfo; either one gives the package.
			Object item = list.getAdapter().getItem(i);
			String pkg = item instanceof PackageInfo ? ((PackageInfo) item).packageName : ((ApplicationInfo) item).packageName;
			if (cb.isChecked()) ticked.add(pkg);
		}
		return ticked;
	}

	private static Activity processPage(Activity host) throws Exception {
		Field f = Activity_TrashClean.class.getDeclaredField("activityManager");
		f.setAccessible(true);
		return ((LocalActivityManager) f.get(host)).getActivity("E");
	}

	private static ActivityController<Activity_TrashClean> openProcessPage() {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_TrashClean.class).putExtra("page", 4);
		return Robolectric.buildActivity(Activity_TrashClean.class, intent).setup();
	}

	@Test(timeout = 120000)
	public void runningAppsAreListedAndTheTickedOnesCleaned() throws Exception {
		// This app and keep are whitelisted, so only notes and game start ticked.
		new ProcessFilter(app, ProcessFilter.FLAG_KILL_IGNORE).save(Arrays.asList(app.getPackageName(), "com.example.keep"));
		final Activity page = processPage(openProcessPage().get());
		idleUntil(() -> topBar(page).startsWith("4 apps running"));
		assertEquals("4 apps running, 800.00MB memory available", topBar(page));
		ListView list = (ListView) view(page, "process_clear_list");
		assertEquals(Arrays.asList("com.example.notes", "com.example.game"), ticked(list));

		view(page, "process_clear_all").performClick();
		// Layout after the clean must not throw, which it would if the adapter lost rows without
		// notifying the list.
		AppUpdateTest.relayout(list);
		// No process memory sizes are set here, so nothing counts as freed.
		assertEquals("2 processes cleaned, 0B freed", ShadowToast.getTextOfLatestToast());
		// Only the last package killed is kept, and that is game.
		assertEquals("com.example.game", activityManager.getBackgroundPackage());
		assertEquals("2 apps running, 800.00MB memory available", topBar(page));
	}

	@Test(timeout = 120000)
	@SuppressWarnings("unchecked")
	public void memoryFreedCountsOnlyUntilTheNextReading() throws Exception {
		new ProcessFilter(app, ProcessFilter.FLAG_KILL_IGNORE).save(Arrays.asList(app.getPackageName(), "com.example.keep"));
		ActivityController<Activity_TrashClean> host = openProcessPage();
		final Activity page = processPage(host.get());
		idleUntil(() -> topBar(page).startsWith("4 apps running"));
		Field memList = ProcessClearActivity.class.getDeclaredField("mMemList");
		memList.setAccessible(true);
		for (MemInfo info : (List<MemInfo>) memList.get(page)) {
			info.dalvikPrivateDirty = 100L << 20; // what a phone reports for each process
		}
		view(page, "process_clear_all").performClick();
		// 800 MB plus 100 MB for each of the two cleaned processes.
		assertEquals("2 apps running, 1000.00MB memory available", topBar(page));

		ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
		memory.availMem = 1000L << 20; // the next reading holds what was freed
		activityManager.setMemoryInfo(memory);
		// The restart reloads the list. The freed 200 MB must not be added again to the new
		// reading: 1000, not 1200.
		host.pause().stop().restart().start().resume();
		idleUntil(() -> topBar(page).startsWith("4 apps running"));
		assertEquals("4 apps running, 1000.00MB memory available", topBar(page));
	}

	@Test(timeout = 120000)
	public void whitelistTicksAreSavedAndHonouredByTheProcessClean() throws Exception {
		new ProcessFilter(app, ProcessFilter.FLAG_KILL_IGNORE).save(Arrays.asList(app.getPackageName()));
		ActivityController<Activity_TrashClean> host = openProcessPage();
		final Activity page = processPage(host.get());
		idleUntil(() -> topBar(page).startsWith("4 apps running"));
		view(page, "button").performClick();
		Intent started = shadowOf(app).getNextStartedActivity();
		assertEquals(ProcessClearWhiteListActivity.class.getName(), started.getComponent().getClassName());

		// The host is paused and stopped, as when the whitelist screen covers it.
		host.pause().stop();
		ActivityController<ProcessClearWhiteListActivity> whiteList = Robolectric.buildActivity(ProcessClearWhiteListActivity.class, started).setup();
		ListView list = (ListView) view(whiteList.get(), "process_clear_white_list");
		assertFalse(ticked(list).contains("com.example.notes"));
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if ("com.example.notes".equals(((ApplicationInfo) list.getAdapter().getItem(i)).packageName)) {
				shadowOf(list).performItemClick(i);
			}
		}
		assertTrue(ticked(list).contains("com.example.notes"));
		whiteList.pause().stop().destroy();
		// The tick is saved by the time the whitelist is destroyed.
		assertTrue(new ProcessFilter(app, ProcessFilter.FLAG_KILL_IGNORE).contains("com.example.notes"));

		// Only this app is whitelisted at the start now, so on reload keep is ticked and notes is
		// not.
		host.restart().start().resume();
		idleUntil(() -> !ticked((ListView) view(page, "process_clear_list")).contains("com.example.notes"));
		assertEquals(Arrays.asList("com.example.game", "com.example.keep"), ticked((ListView) view(page, "process_clear_list")));
		view(page, "process_clear_all").performClick();
		assertEquals("2 processes cleaned, 0B freed", ShadowToast.getTextOfLatestToast());
		// The last package killed is keep, so keep was cleaned and notes was spared.
		assertEquals("com.example.keep", activityManager.getBackgroundPackage());
	}
}
