package com.talvirio.guard.ui.appmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.LocalActivityManager;
import android.app.TabActivity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageStats;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.managementmaster.Phone;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.talvirio.guard.util.appmgr.update.BackupUtil;
import com.talvirio.guard.util.appmgr.update.MultiDownloadService;

import org.apache.commons.io.FileUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/** The installed, APK-file, move and backup pages, opened in Activity_AppMgrMain as the home grid does. */
@RunWith(RobolectricTestRunner.class)
public class AppPagesTest {

	private Application app;
	private File notesApk;
	/**
	 * Static so the static openPage can store it; tests pause and resume the host through it.
	 */
	private static ActivityController<Activity_AppMgrMain> hostController;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.card();
		new File(DeviceInfo.appDataPath).mkdirs();
		// Earlier backups are removed so the existence checks reflect this test alone.
		FileUtils.deleteDirectory(new File(BackupUtil.BACKUP_PATH));
		// One real APK serves as every app's sourceDir, so every backup must equal its bytes.
		notesApk = TestApks.make(new File("target/test-apps/notes.apk"), "com.example.notes", 1, "1.0", "Notes");
		// Location 0 puts Notes in the phone list, the external-storage flag puts SdApp in the SD
		// list, and location -1 puts Fixed in the disabled list.
		install("com.example.notes", "1.0", "Notes", 0, 0);
		install("com.example.sdapp", "2.1", "SdApp", ApplicationInfo.FLAG_EXTERNAL_STORAGE, 0);
		install("com.example.fixed", "3.0", "Fixed", 0, -1);
	}

	private void install(String pkg, String version, String label, int flags, int location) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionName = version;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = flags | ApplicationInfo.FLAG_INSTALLED;
		pi.applicationInfo.installLocation = location;
		pi.applicationInfo.sourceDir = notesApk.getAbsolutePath();
		PackageStats stats = new PackageStats(pkg);
		// The installed page must show this size as "2.00 MB".
		stats.codeSize = 2000000;
		shadowOf(app.getPackageManager()).addPackage(pi, stats);
	}

	/**
	 * Polls up to 200 times, sleeping 50 ms and idling the main looper on each pass.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 200 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.call());
	}

	/** Runs the main looper a message at a time with a layout after each, as a scroll may give. */
	private static void stepWithLayouts(ListView list, Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 400 && !done.call(); i++) {
			Thread.sleep(10);
			// Running one task at a time puts a layout between messages, which idleMainLooper
			// would run back to back.
			shadowOf(Looper.getMainLooper()).runOneTask();
			AppUpdateTest.relayout(list);
		}
		assertTrue("timed out", done.call());
	}

	/** Opens the manager on a page as a home-grid tile does and returns that page's activity. */
	private static Activity openPage(int page, String id) throws Exception {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_AppMgrMain.class).putExtra("page", page);
		hostController = Robolectric.buildActivity(Activity_AppMgrMain.class, intent).setup();
		Activity_AppMgrMain host = hostController.get();
		// Idling lets the host create its page activities before the lookup by id.
		ShadowLooper.idleMainLooper();
		// The host keeps its LocalActivityManager in a private field; ids "A" to "E" name pages 0
		// to 4.
		Field f = Activity_AppMgrMain.class.getDeclaredField("manager");
		f.setAccessible(true);
		return ((LocalActivityManager) f.get(host)).getActivity(id);
	}

	private static View row(ListView list, int i) {
		// Lays out the list so getChildAt returns a row.
		shadowOf(list).populateItems();
		return list.getChildAt(i);
	}

	private static int find(ListView list, int id, String name) {
		// The adapter is null before the page's first load; -1 keeps waitFor polling.
		if (list.getAdapter() == null) return -1;
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (text(row(list, i), id).equals(name)) return i;
		return -1;
	}

	private static String text(View row, int id) {
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test(timeout = 60000)
	public void installedAppsUninstallTicked() throws Exception {
		Activity page = openPage(1, "B");
		final ListView list = page.findViewById(R.id.appmgr_installed_list);
		waitFor(() -> find(list, R.id.appmgr_installed_item_name, "Fixed") >= 0 && find(list, R.id.appmgr_installed_item_name, "Notes") >= 0);
		int count = list.getAdapter().getCount();
		page.findViewById(R.id.appmgr_installed_uninstall).performClick();
		assertEquals("Nothing selected to uninstall", ShadowToast.getTextOfLatestToast());

		int notes = find(list, R.id.appmgr_installed_item_name, "Notes");
		assertEquals("1.0", text(row(list, notes), R.id.appmgr_installed_item_version));
		assertEquals("2.00 MB", text(row(list, notes), R.id.appmgr_installed_item_size));
		// Only Notes is ticked, so exactly one delete request must start.
		shadowOf(list).performItemClick(notes);
		page.findViewById(R.id.appmgr_installed_uninstall).performClick();
		Intent delete = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals(Uri.parse("package:com.example.notes"), delete.getData());
		assertNull(shadowOf(app).getNextStartedActivity());

		// Notes stays in the package manager, so its row must go on the broadcast alone.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		ShadowLooper.idleMainLooper();
		assertEquals(count - 1, list.getAdapter().getCount());
		assertEquals(-1, find(list, R.id.appmgr_installed_item_name, "Notes"));
	}

	@Test(timeout = 60000)
	public void apkFilesSplitByInstalledDeleteAndInstall() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		// One APK is of an installed package. The other is of an uninstalled one, two folders
		// deep, so the scan must descend.
		File own = new File(sd, "Download/notes.apk");
		File other = new File(sd, "games/deep/game.apk");
		FileUtils.copyFile(notesApk, own);
		TestApks.make(other, "com.example.game", 4, "4.0", "Game");

		TabActivity tabs = (TabActivity) openPage(2, "C");
		final Activity installed = tab(tabs, 0);
		final ListView installedList = installed.findViewById(R.id.appmgr_apks_list);
		waitFor(() -> installedList.getAdapter().getCount() == 1);
		View r = row(installedList, 0);
		assertEquals("Notes", text(r, R.id.appmgr_apks_item_name));
		assertEquals("1.0", text(r, R.id.appmgr_apks_item_version));

		installed.findViewById(R.id.appmgr_apks_delete).performClick();
		assertEquals("Nothing selected to delete", ShadowToast.getTextOfLatestToast());
		shadowOf(installedList).performItemClick(0);
		installed.findViewById(R.id.appmgr_apks_delete).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// The confirmation states how many ticked files will be deleted.
		assertEquals("Delete 1 APK files?", ((TextView) confirm.findViewById(R.id.textView2)).getText().toString());
		confirm.findViewById(R.id.button1).performClick();
		assertFalse(own.exists());
		assertEquals(0, installedList.getAdapter().getCount());

		// The second tab's activity exists only once its tab has been selected.
		tabs.getTabHost().setCurrentTab(1);
		final Activity uninstalled = tab(tabs, 1);
		final ListView uninstalledList = uninstalled.findViewById(R.id.appmgr_apks_list);
		waitFor(() -> uninstalledList.getAdapter().getCount() == 1);
		assertEquals("Game", text(row(uninstalledList, 0), R.id.appmgr_apks_item_name));
		uninstalled.findViewById(R.id.appmgr_apks_all).performClick();
		uninstalled.findViewById(R.id.appmgr_apks_install).performClick();
		ShadowLooper.idleMainLooper();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("file://" + other.getPath(), install.getData().toString());
	}

	private static Activity tab(TabActivity host, int i) {
		// Tab activities are looked up by their label strings.
		return host.getLocalActivityManager().getActivity(host.getString(i == 0 ? R.string.apks_installed : R.string.apks_uninstalled));
	}

	@Test(timeout = 60000)
	public void moveTabsAndAppDetails() throws Exception {
		Activity page = openPage(3, "D");
		final ListView phone = page.findViewById(R.id.appmgr_move_phone_list);
		final ListView sd = page.findViewById(R.id.appmgr_move_sd_list);
		final ListView fixed = page.findViewById(R.id.appmgr_move_disable_list);
		waitFor(() -> find(fixed, R.id.appmgr_move_item_name, "Fixed") >= 0 && find(sd, R.id.appmgr_move_item_name, "SdApp") >= 0
				&& find(phone, R.id.appmgr_move_item_name, "Notes") >= 0);
		assertEquals(-1, find(sd, R.id.appmgr_move_item_name, "Notes"));
		assertEquals(-1, find(phone, R.id.appmgr_move_item_name, "SdApp"));
		assertEquals(-1, find(phone, R.id.appmgr_move_item_name, "Fixed"));

		page.findViewById(R.id.appmgr_move_tab_sd).performClick();
		assertEquals(View.VISIBLE, sd.getVisibility());
		assertEquals(View.GONE, phone.getVisibility());
		// Tapping an app opens its system details page.
		shadowOf(sd).performItemClick(0);
		Intent details = shadowOf(app).getNextStartedActivity();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, details.getAction());
		assertEquals("package:com.example.sdapp", details.getData().toString());
	}

	@Test(timeout = 60000)
	public void moveWithoutSdCardSaysSo() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity page = openPage(3, "D");
		assertEquals("No SD card", ((TextView) page.findViewById(R.id.tv_loading)).getText().toString());
	}

	@Test(timeout = 60000)
	public void moveWithoutSdCardLoadsOnReturn() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		Activity page = openPage(3, "D");
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED); // the card is back when the user returns
		// Pausing and resuming the host must make the page load now that the card is back.
		hostController.pause().resume();
		final ListView phone = page.findViewById(R.id.appmgr_move_phone_list);
		waitFor(() -> find(phone, R.id.appmgr_move_item_name, "Notes") >= 0);
	}

	@Test(timeout = 60000)
	public void backupAfterAnUninstallCopiesTheRest() throws Exception {
		Activity page = openPage(4, "E");
		final ListView list = page.findViewById(R.id.appmgr_installed_list);
		waitFor(() -> find(list, R.id.appmgr_installed_item_name, "Fixed") >= 0 && find(list, R.id.appmgr_installed_item_name, "SdApp") >= 0
				&& find(list, R.id.appmgr_installed_item_name, "Notes") >= 0);
		// Everything is ticked before Fixed is removed, so the backup must skip the removed app
		// and copy the other two.
		page.findViewById(R.id.appmgr_installed_all).performClick();
		shadowOf(app.getPackageManager()).deletePackage("com.example.fixed");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.fixed")));
		stepWithLayouts(list, () -> find(list, R.id.appmgr_installed_item_name, "Fixed") == -1);
		// The backup page reuses the installed page's ids; this button starts the backup.
		page.findViewById(R.id.appmgr_installed_uninstall).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("Backup finished"));
		// A backup is named package name + version name + ".apk", e.g. com.example.notes + 1.0.
		assertTrue(new File(BackupUtil.BACKUP_PATH, "com.example.notes1.0.apk").exists());
		assertTrue(new File(BackupUtil.BACKUP_PATH, "com.example.sdapp2.1.apk").exists());
	}

	@Test(timeout = 60000)
	public void backupCopiesTickedApks() throws Exception {
		Activity page = openPage(4, "E");
		final ListView list = page.findViewById(R.id.appmgr_installed_list);
		waitFor(() -> find(list, R.id.appmgr_installed_item_name, "Fixed") >= 0 && find(list, R.id.appmgr_installed_item_name, "Notes") >= 0);
		View backup = page.findViewById(R.id.appmgr_installed_uninstall);
		backup.performClick();
		assertEquals("Nothing selected", ShadowToast.getTextOfLatestToast());

		int notes = find(list, R.id.appmgr_installed_item_name, "Notes");
		shadowOf(list).performItemClick(notes);
		backup.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		confirm.findViewById(R.id.button1).performClick();
		final File copy = new File(BackupUtil.BACKUP_PATH, "com.example.notes1.0.apk");
		// A backed-up app leaves the list; apps not ticked stay.
		stepWithLayouts(list, () -> ShadowToast.getTextOfLatestToast().startsWith("Backup finished")
				&& find(list, R.id.appmgr_installed_item_name, "Notes") == -1 && find(list, R.id.appmgr_installed_item_name, "Fixed") >= 0);
		assertTrue(FileUtils.contentEquals(notesApk, copy));
	}

	@Test(timeout = 60000)
	public void apkListsRescanAfterAnInstall() throws Exception {
		File sd = Environment.getExternalStorageDirectory();
		FileUtils.copyFile(notesApk, new File(sd, "Download/notes.apk"));
		TestApks.make(new File(sd, "games/game.apk"), "com.example.game", 4, "4.0", "Game");
		TabActivity tabs = (TabActivity) openPage(2, "C");
		// Selecting tab 1 makes both tab activities exist.
		tabs.getTabHost().setCurrentTab(1);
		for (int i = 0; i < 2; i++) {
			final ListView list = tab(tabs, i).findViewById(R.id.appmgr_apks_list);
			waitFor(() -> list.getAdapter().getCount() == 1);
			// Rows are built before the rescan so the relayout below runs over replaced data.
			shadowOf(list).populateItems();
		}
		// Adding any package makes both tabs rescan. The test passes if joining their scans and
		// relaying out throw nothing.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.other")));
		ShadowLooper.idleMainLooper();
		for (int i = 0; i < 2; i++) {
			// The field is declared on each tab's own class.
			Field scan = tab(tabs, i).getClass().getDeclaredField("mScanApksThread");
			scan.setAccessible(true);
			((Thread) scan.get(tab(tabs, i))).join();
			AppUpdateTest.relayout((ListView) tab(tabs, i).findViewById(R.id.appmgr_apks_list));
		}
	}

	@Test(timeout = 60000)
	public void updatesPageHearsDownloadsAgainOnReturn() throws Exception {
		openPage(0, "A");
		hostController.pause();
		// Leaving the updates page must not leave the download callback unset once the host is
		// resumed.
		Robolectric.buildActivity(ApksMgrUpdate.class).setup().pause(); // the notification's updates page, left again
		hostController.resume();
		ShadowLooper.idleMainLooper();
		Field cb = MultiDownloadService.class.getDeclaredField("mCbUpdate");
		cb.setAccessible(true);
		assertNotNull(cb.get(null));
	}

	@Test(timeout = 60000)
	public void closedPagesLetGoOfTheirReceivers() throws Exception {
		int before = shadowOf(app).getRegisteredReceivers().size();
		// Cleared so only the pages built here are told they are shown.
		Activity_AppMgrMain.handlers.clear();
		ActivityController<?>[] pages = { Robolectric.buildActivity(AppInstalledActivity.class).setup(), Robolectric.buildActivity(ApksMgrBackup.class).setup(),
				Robolectric.buildActivity(ApksManagerInstalled.class).setup(), Robolectric.buildActivity(ApksManagerUninstalled.class).setup() };
		for (Handler h : Activity_AppMgrMain.handlers)
			h.sendEmptyMessage(1001); // the host's word that the page is shown
		ShadowLooper.idleMainLooper();
		// Once every page is destroyed, the receiver count must be back to where it started.
		for (ActivityController<?> page : pages)
			page.pause().stop().destroy();
		assertEquals(before, shadowOf(app).getRegisteredReceivers().size());
	}
}
