/*
 * Checks the category grid activity: it shows nine tiles, tile 4 (labelled Documents) starts the
 * file browser with its position as the "page" extra, tile 8 starts the SD-card manager, and with
 * storage unmounted a tap starts nothing and raises a "No SD card" toast. The second test builds
 * and destroys the grid and expects the size of Activity_Main's static handlers collection to be
 * unchanged.
 */
package com.android.filebrowser.activity;

import static com.android.filebrowser.Browser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;

import com.android.managementmaster.activity.Activity_Main;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Tab B's category grid. */
@RunWith(RobolectricTestRunner.class)
public class Main2GridTest {

	@Test(timeout = 60000)
	public void tilesOpenTheBrowserPageOrTheCardManagerAndNeedStorage() throws Exception {
		sd();
		Activity grid = Robolectric.buildActivity(Activity_Main2.class).setup().get();
		GridView tiles = (GridView) view(grid, "gridView1");
		assertEquals(9, tiles.getAdapter().getCount());
		// populateItems makes the shadow grid create its child views; without it getChildAt
		// returns null and the clicks below would have no view to act on.
		shadowOf(tiles).populateItems();
		assertEquals("Documents", text(tiles.getChildAt(4), "textView1"));
		tiles.performItemClick(tiles.getChildAt(4), 4, 4);
		Intent page = shadowOf(grid).getNextStartedActivity();
		assertEquals(Activity_FileBrowser.class.getName(), page.getComponent().getClassName());
		// The extra equals the tapped position, 4 here; the default of -1 makes a missing extra
		// fail the check.
		assertEquals(4, page.getIntExtra("page", -1));
		tiles.performItemClick(tiles.getChildAt(8), 8, 8);
		assertEquals(Activity_Sdcards.class.getName(), shadowOf(grid).getNextStartedActivity().getComponent().getClassName());

		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		tiles.performItemClick(tiles.getChildAt(0), 0, 0);
		// getNextStartedActivity consumes each started intent, and the two earlier ones were taken
		// in the checks above, so null here means tile 0 started nothing.
		assertNull(shadowOf(grid).getNextStartedActivity());
		assertEquals("No SD card", ShadowToast.getTextOfLatestToast());
	}

	@Test(timeout = 60000)
	public void aClosedGridLeavesNoHandlerBehind() throws Exception {
		// handlers is static and outlives single activities, so the check compares sizes before
		// and after rather than expecting zero.
		int before = Activity_Main.handlers.size();
		Robolectric.buildActivity(Activity_Main2.class).setup().destroy();
		assertEquals(before, Activity_Main.handlers.size());
	}
}
