/*
 * Robolectric tests of the home grid and the transfer screen's pages. Grid cells 0 to 4 open the
 * transfer screen with a "page" extra equal to the cell, cell 5 opens the connections screen, and
 * with storage removed no screen starts and a toast shows instead. Picks made on different pages
 * land in the one static Activity_FileTransfer.selectedFiles, whose size is shown on the state
 * bar's button. The other tests walk the screen's lifecycle with Robolectric controllers to check
 * how its service is started, bound and unbound, that the grid's handler is removed, and how a
 * long press and the dialog it opens behave. Each test creates its own files under sd before
 * opening a screen.
 */
package com.android.filetransfer.activity;

import static com.android.filebrowser.Browser.*;
import static com.android.filetransfer.Peer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ListView;

import com.android.filebrowser.MediaRows;
import com.android.filetransfer.service.FileTransferService;
import com.android.filetransfer.weight.FileOperationDialog;
import com.android.managementmaster.R;
import com.android.managementmaster.activity.Activity_Main;

import com.android.filetransfer.TabTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Tab A: the home grid, and picking files on the transfer screen's pages. */
public class HomeAndPickTest extends TabTest {

	@Test(timeout = 60000)
	public void gridOpensTheFivePagesAndConnectionsOnlyWithStorage() throws Exception {
		// performItemClick passes cell as both position and id, and started returns the next
		// intent the app started, so each round checks exactly one new intent.
		Activity main1 = Robolectric.buildActivity(Activity_Main1.class).setup().get();
		GridView grid = (GridView) view(main1, "gridView1");
		for (int cell = 0; cell < 5; cell++) {
			grid.performItemClick(null, cell, cell);
			Intent page = started();
			assertEquals(Activity_FileTransfer.class.getName(), page.getComponent().getClassName());
			assertEquals(cell, page.getIntExtra("page", -1));
		}
		grid.performItemClick(null, 5, 5);
		assertEquals(Activity_ConnectManager.class.getName(), started().getComponent().getClassName());

		// With storage reported as removed, the same cell 0 tap must start nothing, so started
		// gives null, and the no_sdcard toast shows once the looper has run.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		grid.performItemClick(null, 0, 0);
		idle();
		assertNull(started());
		assertEquals(main1.getString(R.string.no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test(timeout = 60000)
	public void tapsOnTwoPagesFillOneSelectionShownInTheStateBar() throws Exception {
		// Registering the picture under "images" is what lets the Pictures page (tab A) list it;
		// the Files page (tab E) lists the sd root instead.
		File pic = file(sd, "DCIM/p.png", "png");
		MediaRows.add("images", pic.getPath());
		file(sd, "Docs/b.txt", "b");
		file(sd, "a.txt", "a");
		Activity transfer = Robolectric.buildActivity(Activity_FileTransfer.class,
				new Intent().putExtra("page", 4)).setup().get();
		final ListView files = (ListView) view(tab(transfer, "E"), "listView1");
		idleUntil(() -> files.getAdapter().getCount() == 3); // DCIM, Docs, a.txt
		// Row 1 is Docs, so the tap opens the folder and the list shrinks to its single file
		// b.txt, which the next tap picks.
		click(files, 1);
		idleUntil(() -> files.getAdapter().getCount() == 1);
		click(files, 0);
		assertTrue(((CheckBox) view(row(files, 0), "checkBox1")).isChecked());
		view(tab(transfer, "E"), "backprv").performClick();
		idle();
		assertEquals(3, files.getAdapter().getCount());
		click(files, 2);
		click(files, 2); // a second tap takes a.txt out again
		assertFalse(((CheckBox) view(row(files, 2), "checkBox1")).isChecked());
		// A long press opens FileOperationDialog for a.txt, passing its full path as "filePath".
		longClick(files, 2);
		Intent operations = started();
		assertEquals(FileOperationDialog.class.getName(), operations.getComponent().getClassName());
		assertEquals(new File(sd, "a.txt").getPath(), operations.getStringExtra("filePath"));

		// text1 switches to the Pictures page; picking p.png there brings the total to two, b.txt
		// and p.png, because a.txt was picked and taken out again.
		view(transfer, "text1").performClick();
		final ListView pictures = (ListView) view(tab(transfer, "A"), "listView1");
		idleUntil(() -> pictures.getAdapter().getCount() == 1);
		click(pictures, 0);
		assertEquals(transfer.getString(R.string.file_transfer) + "(2)",
				text(view(transfer, "filetransfer"), "button1"));
		// The string comparison also fixes the order: b.txt was picked first, then the picture.
		assertEquals("[" + new File(sd, "Docs/b.txt") + ", " + pic + "]", Activity_FileTransfer.selectedFiles.toString());
	}

	/** The transfer screen, telling the services it starts apart from those it binds (Robolectric lists both as started). */
	public static class StartingScreen extends Activity_FileTransfer {
		/**
		 * Class names from every intent passed to startService; bindService is not overridden, so
		 * binds are never recorded here.
		 */
		final List<String> started = new ArrayList<String>();

		@Override
		public ComponentName startService(Intent service) {
			started.add(service.getComponent().getClassName());
			return super.startService(service);
		}
	}

	/** The transfer screen starts the service it binds, so the service outlives the unbind of its onStop (Home). */
	@Test(timeout = 60000)
	public void transferScreenStartsTheServiceItBinds() throws Exception {
		// Stopping the screen runs its unbind in onStop; exactly one recorded start, of
		// FileTransferService, means the service was also started and so outlives that unbind.
		StartingScreen transfer = Robolectric.buildActivity(StartingScreen.class, new Intent().putExtra("page", 0)).setup().pause().stop().get();
		assertEquals(Arrays.asList(FileTransferService.class.getName()), transfer.started);
	}

	/** Back after Home: the transfer screen binds again the connection its onStop unbound. */
	@Test(timeout = 60000)
	public void transferScreenBindsTheServiceAgainWhenItComesBack() throws Exception {
		// After restart and resume, the application must list no connection that is still unbound.
		Robolectric.buildActivity(Activity_FileTransfer.class, new Intent().putExtra("page", 0)).setup().pause().stop()
				.restart().resume();
		assertTrue(shadowOf(RuntimeEnvironment.getApplication()).getUnboundServiceConnections().isEmpty());
	}

	/** A transfer screen that ends before its service connection arrives ends without error. */
	@Test(timeout = 60000)
	public void transferScreenEndedBeforeItIsBoundEnds() throws Exception {
		// create then destroy, with no start or resume in between; the test passes as long as no
		// exception is thrown.
		Robolectric.buildActivity(Activity_FileTransfer.class, new Intent().putExtra("page", 0)).create().destroy();
	}

	/** Leaving the home grid takes its handler out of the main screen's list. */
	@Test(timeout = 60000)
	public void homeGridLeftLeavesNoHandlerBehind() throws Exception {
		// Activity_Main.handlers is static and shared by all tests, so the count is compared
		// before and after rather than against a fixed number.
		int before = Activity_Main.handlers.size();
		Robolectric.buildActivity(Activity_Main1.class).setup().pause().stop().destroy();
		assertEquals(before, Activity_Main.handlers.size());
	}

	/** The long-press dialog deletes the file: its row goes from the Files page. */
	@Test(timeout = 60000)
	public void fileDeletedFromTheLongPressDialogLeavesTheFilesPage() throws Exception {
		file(sd, "a.txt", "a");
		file(sd, "b.txt", "b");
		Activity transfer = Robolectric.buildActivity(Activity_FileTransfer.class,
				new Intent().putExtra("page", 4)).setup().get();
		final ListView files = (ListView) view(tab(transfer, "E"), "listView1");
		idleUntil(() -> files.getAdapter().getCount() == 2);
		// Row 0 is a.txt, so the dialog is built from the intent the long press started and
		// deletes that file.
		longClick(files, 0);
		Activity operations = Robolectric.buildActivity(FileOperationDialog.class, started()).setup().get();
		view(operations, "imageView4").performClick();
		// imageView4 asks for confirmation, and button1 of the dialog it shows confirms; idle then
		// lets the Files page refresh to its single b.txt row.
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		idle();
		assertFalse(new File(sd, "a.txt").exists());
		assertEquals(1, files.getAdapter().getCount());
		assertEquals("b.txt", text(row(files, 0), "textView1"));
	}

	/** A finger held on a row and lifted opens the dialog and leaves the file unpicked. */
	@Test(timeout = 60000)
	public void longPressOpensTheDialogWithoutPickingTheFile() throws Exception {
		file(sd, "a.txt", "a");
		Activity transfer = Robolectric.buildActivity(Activity_FileTransfer.class,
				new Intent().putExtra("page", 4)).setup().get();
		final ListView files = (ListView) view(tab(transfer, "E"), "listView1");
		idleUntil(() -> files.getAdapter().getCount() == 1);
		View row = row(files, 0);
		// The point is the row's centre in list coordinates: half its width, and its top plus half
		// its height.
		float x = row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		long down = SystemClock.uptimeMillis();
		files.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		idle(); // past the long-press time-out
		// Both events carry the same down time, so the list reads them as one press held and then
		// lifted.
		files.dispatchTouchEvent(MotionEvent.obtain(down, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x, y, 0));
		idle();
		assertEquals(FileOperationDialog.class.getName(), started().getComponent().getClassName());
		// A held press must only open the dialog; the lift must not also count as a tap that picks
		// the file.
		assertTrue(Activity_FileTransfer.selectedFiles.isEmpty());
		assertFalse(((CheckBox) view(row(files, 0), "checkBox1")).isChecked());
	}
}
