/*
 * Drives the trash-clean home screen. Each of the six grid cells is checked for its label and then
 * clicked. The first five must start Activity_TrashClean with the cell index as the "page" extra,
 * and the blank sixth must start nothing. The test then opens Activity_TrashClean at page 3 and
 * checks that the pager lands on that item. Last, it waits for the first-run background work: a
 * request for the version file on the HttpStandIn server and the "copied" preference. After these,
 * filepath.db must hold five softdetail rows.
 */
package com.android.trashclean.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.TextView;

import com.android.managementmaster.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import stubs.HttpStandIn;

/** The trash-clean home grid opens each page; on first run the leftover-path database is provided. */
@RunWith(RobolectricTestRunner.class)
public class Activity_Main5Test {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private HttpStandIn server;

	@Before
	public void setUp() throws Exception {
		// Serves files from the temporary folder; it is stopped in tearDown so the port is free
		// for the next test.
		server = new HttpStandIn(tmp.getRoot());
		// Points the version URL at the local server on port 18080; the test later expects a
		// request for exactly this path.
		System.setProperty("trashclean.filepath.url", "http://127.0.0.1:18080/master/filepathVersion.xml");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test(timeout = 120000)
	public void gridOpensEachCleanPageAndTheDatabaseIsCopied() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		Activity main5 = Robolectric.buildActivity(Activity_Main5.class).setup().get();
		// Runs work the activity posted during setup before the grid is read.
		shadowOf(Looper.getMainLooper()).idle();
		// Views are found by resource name through getIdentifier, not through generated id fields.
		GridView grid = (GridView) main5.findViewById(app.getResources().getIdentifier("gridView1", "id", app.getPackageName()));
		// Makes the adapter build its child views; without this, getChildAt returns null.
		shadowOf(grid).populateItems();
		// Six cells in grid order; the last has an empty label and opens nothing.
		String[] labels = {"App cache", "Browser cache", "Big files", "Leftovers", "Processes", ""};
		assertEquals(labels.length, grid.getAdapter().getCount());
		for (int i = 0; i < labels.length; i++) {
			TextView label = (TextView) grid.getChildAt(i).findViewById(app.getResources().getIdentifier("textView1", "id", app.getPackageName()));
			assertEquals(labels[i], label.getText().toString());
			shadowOf(grid).performItemClick(i);
			Intent started = shadowOf(main5).getNextStartedActivity();
			if (i == 5) {
				assertNull(started);
			} else {
				assertEquals(Activity_TrashClean.class.getName(), started.getComponent().getClassName());
				// The page extra equals the cell index: for example, clicking "Leftovers" at index
				// 3 gives page 3, the value opened below.
				assertEquals(i, started.getIntExtra("page", -1));
			}
		}
		Activity trashClean = Robolectric.buildActivity(Activity_TrashClean.class,
				new Intent(app, Activity_TrashClean.class).putExtra("page", 3)).setup().get();
		ViewPager pager = (ViewPager) trashClean.findViewById(app.getResources().getIdentifier("vPager", "id", app.getPackageName()));
		assertEquals(3, pager.getCurrentItem());

		// Polls at most 200 times at 25 ms, about five seconds, until both the flag and a request
		// are seen; it does not fail by itself, and the assertions below report what is missing.
		for (int i = 0; i < 200 && !(Prefs.getBoolean(app, "copied", false) && server.requests.size() > 0); i++) Thread.sleep(25);
		assertEquals("/master/filepathVersion.xml", server.requests.get(0).uri);
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("filepath.db").getPath(), null, SQLiteDatabase.OPEN_READONLY);
		assertEquals(5, DatabaseUtils.queryNumEntries(db, "softdetail"));
		db.close();
		assertTrue(Prefs.getBoolean(app, "copied", false));
	}
}
