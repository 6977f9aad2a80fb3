package com.talvirio.guard.ui.appmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.widget.GridView;
import android.widget.TextView;

import com.android.managementmaster.Phone;
import com.android.managementmaster.R;
import com.talvirio.guard.util.appmgr.update.ApkUpadteDB;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.lang.reflect.Field;

import stubs.XmppStandIn;

/** The tab's page: five tiles, the update count after the check, a tile opens its manager page. */
@RunWith(RobolectricTestRunner.class)
public class AppMgrHomeTest {

	private XmppStandIn xmpp;

	@Before
	public void setUp() throws Exception {
		// The static would otherwise keep the instance from an earlier test and with it that
		// test's application.
		Field db = ApkUpadteDB.class.getDeclaredField("mInstance"); // a fresh process
		db.setAccessible(true);
		db.set(null, null);
		Application app = RuntimeEnvironment.getApplication();
		// This is the one installed app, at version 1. The tests expect the check to count it as
		// one update.
		PackageInfo pi = new PackageInfo();
		pi.packageName = "com.example.notes";
		pi.versionCode = 1;
		pi.versionName = "1.0";
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pi.packageName;
		pi.applicationInfo.nonLocalizedLabel = "Notes";
		shadowOf(app.getPackageManager()).installPackage(pi);
		System.setProperty("guard.xmpp.host", "127.0.0.1");
		xmpp = new XmppStandIn();
	}

	@After
	public void tearDown() {
		xmpp.stop();
	}

	private static String label(GridView grid, int i) {
		return ((TextView) tile(grid, i).findViewById(R.id.textView1)).getText().toString();
	}

	private static android.view.View tile(GridView grid, int i) {
		// A null convertView builds a fresh tile, so the label read reflects the adapter's current
		// data.
		return grid.getAdapter().getView(i, null, grid);
	}

	/** Runs the main looper until the updates tile reads text. */
	private static void waitForTile(GridView grid, String text) throws Exception {
		// Runs up to 400 rounds of 50 ms sleep plus 100 ms of looper time. The adapter stays null
		// until the page has loaded.
		for (int i = 0; i < 400 && (grid.getAdapter() == null || !label(grid, 0).equals(text)); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper(100, java.util.concurrent.TimeUnit.MILLISECONDS); // the page waits 500 ms before loading
		}
		assertEquals(text, label(grid, 0));
	}

	@Test(timeout = 60000)
	public void updatesTileFollowsARemovedApp() throws Exception {
		Phone.card();
		Application app = RuntimeEnvironment.getApplication();
		AppMgrMainActivity home = Robolectric.buildActivity(AppMgrMainActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.appmgr_main_list);
		waitForTile(grid, "Updates(1)");
		// The updates page and its service must be running before the removal, or the broadcast
		// goes unheard.
		Robolectric.buildActivity(ApksMgrUpdate.class).setup();
		Phone.startServices(); // the updates page's download service, which hears package changes
		shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		waitForTile(grid, "Updates(0)");
	}

	@Test(timeout = 60000)
	public void offlineTileShowsStoredCount() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// With no active network the page must show the stored count and make no XMPP call.
		shadowOf((android.net.ConnectivityManager) app.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		com.talvirio.guard.util.appmgr.update.ApkUpdateEntity row = new com.talvirio.guard.util.appmgr.update.ApkUpdateEntity();
		row.setPkgname("com.example.notes");
		row.setName("Notes");
		row.setVersioncode(3L);
		row.setVersionname("2.0");
		row.state = 1;
		ApkUpadteDB.getInstance(app).insertOrUpdateInfo(row, "updateinfo");
		AppMgrMainActivity home = Robolectric.buildActivity(AppMgrMainActivity.class).setup().get();
		// 600 ms covers the page's 500 ms delay before loading.
		ShadowLooper.idleMainLooper(600, java.util.concurrent.TimeUnit.MILLISECONDS);
		assertEquals("Updates(1)", label((GridView) home.findViewById(R.id.appmgr_main_list), 0));
		assertTrue(xmpp.calls.isEmpty());
	}

	@Test(timeout = 60000)
	public void tilesShowUpdateCountAndOpenPages() throws Exception {
		AppMgrMainActivity home = Robolectric.buildActivity(AppMgrMainActivity.class).setup().get();
		GridView grid = home.findViewById(R.id.appmgr_main_list);
		waitForTile(grid, "Updates(1)");
		assertEquals("Installed", label(grid, 1));
		assertEquals("APK files", label(grid, 2));
		assertEquals("Move apps", label(grid, 3));
		assertEquals("Backup", label(grid, 4));
		assertTrue(xmpp.calls.contains("checkUpdate"));

		// Every tile opens the same activity, with a "page" extra equal to the tile's position.
		for (int tile = 0; tile < 5; tile++) {
			grid.performItemClick(tile(grid, tile), tile, tile);
			Intent page = shadowOf(home).getNextStartedActivity();
			assertEquals(Activity_AppMgrMain.class.getName(), page.getComponent().getClassName());
			assertEquals(tile, page.getIntExtra("page", -1));
		}
	}
}
