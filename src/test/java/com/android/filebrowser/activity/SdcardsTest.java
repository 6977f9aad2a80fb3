/*
 * Drives the SD-card file manager under Robolectric: each test seeds files under the folder from
 * sd(), builds Activity_Sdcards directly or through the home grid's last tile, and reads the list
 * through loaded(). The tests cover browsing by taps, breadcrumbs and back, folder creation, name
 * search, sort order returned by Dialog_Order, file operations on a long-press selection, and the
 * "path" extra. The helpers share the sdcards and list fields, so either open() or an explicit
 * build must set both before loaded(), at(), press(), type() or select() run.
 */
package com.android.filebrowser.activity;

import static com.android.filebrowser.Browser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.LocalActivityManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.filebrowser.Browser;
import com.android.filebrowser.util.FavoriteHelper;
import com.android.managementmaster.Phone;
import com.android.managementmaster.Start;
import com.android.managementmaster.activity.Activity_Main;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The SD-card file manager, opened as the grid's last tile opens it. */
@RunWith(RobolectricTestRunner.class)
public class SdcardsTest {
	/**
	 * Root folder returned by sd() in setUp; every test writes its files under it.
	 */
	private File sd;
	private Activity sdcards;
	private ListView list;

	@Before
	public void setUp() throws Exception {
		sd = sd();
	}

	/**
	 * Builds the activity with no extras and waits for the first listing, so each test starts from
	 * the root folder.
	 */
	private void open() throws Exception {
		sdcards = Robolectric.buildActivity(Activity_Sdcards.class).setup().get();
		list = (ListView) sdcards.findViewById(android.R.id.list);
		loaded();
	}

	/** Waits for the folder load (the title spinner) and returns the names shown. */
	private List<String> loaded() throws Exception {
		// Rows are read only after the title spinner is GONE, which is the sign used here that a
		// folder load has finished.
		idleUntil(() -> view(sdcards, "title_progressbar").getVisibility() == View.GONE);
		List<String> names = new ArrayList<String>();
		// A null adapter gives an empty list, so a folder with nothing shown compares equal to
		// "[]".
		for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
			names.add(text(row(list, i), "textView1"));
		}
		return names;
	}

	/**
	 * Returns -1 when the name is not listed, as indexOf does; callers pass the index straight to
	 * click or longClick.
	 */
	private int at(String name) throws Exception {
		return loaded().indexOf(name);
	}

	private void press(String id) {
		view(sdcards, id).performClick();
	}

	private View dialog() {
		return ShadowDialog.getLatestDialog().getWindow().getDecorView();
	}

	/**
	 * Fills editText1 and presses button1 in the latest dialog; used for new folder names, renames
	 * and archive names.
	 */
	private void type(String text) {
		((EditText) view(dialog(), "editText1")).setText(text);
		view(dialog(), "button1").performClick();
	}

	@Test(timeout = 120000) // Activity_Main starts all five tabs
	public void cardTileAfterTheStartListsTheCardsFolders() throws Exception {
		new File(sd, "DCIM/Camera").mkdirs();
		new File(sd, "Music").mkdirs();
		file(sd, "notes.txt", "n");
		Phone.transferService();
		Start.loopback();
		Activity_Main main = Robolectric.buildActivity(Activity_Main.class).setup().get();
		// Activity_Main keeps its tabs in a private localActivityManager field, so reflection is
		// the way to reach tab "B", the category grid.
		Field f = Activity_Main.class.getDeclaredField("localActivityManager");
		f.setAccessible(true);
		Activity grid = ((LocalActivityManager) f.get(main)).getActivity("B");
		GridView tiles = (GridView) view(grid, "gridView1");
		shadowOf(tiles).populateItems();
		assertEquals("SD card", text(tiles.getChildAt(8), "textView1"));
		tiles.performItemClick(tiles.getChildAt(8), 8, 8);
		// The intent the tile started is handed to a new Activity_Sdcards, so it opens exactly as
		// the tile asked.
		sdcards = Robolectric.buildActivity(Activity_Sdcards.class, shadowOf(grid).getNextStartedActivity()).setup().get();
		list = (ListView) sdcards.findViewById(android.R.id.list);
		assertTrue(loaded().containsAll(Arrays.asList("DCIM", "Music", "notes.txt"))); // (the app may add its data folder)
	}

	@Test(timeout = 60000)
	public void browsesIntoFoldersByTapsBreadcrumbsAndBack() throws Exception {
		file(sd, "DCIM/Cam/x.png", "x");
		file(sd, "a.txt", "a");
		open();
		// The expected string puts the folder DCIM ahead of the file a.txt.
		assertEquals("[DCIM, a.txt]", loaded().toString());
		click(list, at("DCIM"));
		assertEquals("[Cam]", loaded().toString());
		click(list, at("Cam"));
		assertEquals("[x.png]", loaded().toString());
		View tabs = view(sdcards, "tabs_holder");
		// Breadcrumb views carry ids by depth: 1 is the root and 2 the first folder down, which
		// reads DCIM after descending into DCIM/Cam.
		assertEquals("DCIM", ((TextView) tabs.findViewById(2)).getText().toString());
		tabs.findViewById(2).performClick(); // breadcrumb DCIM
		assertEquals("[Cam]", loaded().toString());
		tabs.findViewById(1).performClick(); // breadcrumb sdcard
		assertEquals("[DCIM, a.txt]", loaded().toString());

		click(list, at("DCIM"));
		loaded();
		click(list, at("Cam"));
		loaded();
		// Each back press climbs one level, Cam to DCIM to the root, and a press at the root
		// finishes the activity.
		sdcards.onBackPressed();
		assertEquals("[Cam]", loaded().toString());
		sdcards.onBackPressed();
		assertEquals("[DCIM, a.txt]", loaded().toString());
		sdcards.onBackPressed();
		assertTrue(sdcards.isFinishing());
	}

	@Test(timeout = 60000)
	public void backAfterABreadcrumbGoesUpFromTheFolderShown() throws Exception {
		file(sd, "DCIM/Cam/x.png", "x");
		file(sd, "a.txt", "a");
		open();
		click(list, at("DCIM"));
		click(list, at("Cam"));
		loaded();
		view(sdcards, "tabs_holder").findViewById(2).performClick(); // breadcrumb DCIM
		assertEquals("[Cam]", loaded().toString());
		// After the breadcrumb jump to DCIM, back goes to the root, so the back target follows the
		// folder shown and not the deeper path visited before.
		sdcards.onBackPressed();
		assertEquals("[DCIM, a.txt]", loaded().toString());
	}

	@Test(timeout = 60000)
	public void newFolderIsMadeInTheFolderShown() throws Exception {
		file(sd, "Docs/a.txt", "a");
		open();
		press("btn_newcreate"); // nothing tapped yet
		type("Top");
		// The first folder lands in the root; the second, made after entering Docs, is checked in
		// the list and on disk.
		assertEquals("[Docs, Top]", loaded().toString());
		click(list, at("Docs"));
		loaded();
		press("btn_newcreate");
		type("In");
		assertEquals("[In, a.txt]", loaded().toString());
		assertTrue(new File(sd, "Docs/In").isDirectory());
	}

	@Test(timeout = 60000)
	public void searchesByNameAndChecksTheField() throws Exception {
		file(sd, "DCIM/Cam/holiday.png", "x");
		file(sd, "notes.txt", "a");
		open();
		press("btn_search");
		assertEquals(View.VISIBLE, view(sdcards, "rl_title_search").getVisibility());
		press("btn_search"); // empty field: nothing starts
		// No dialog opened, so an empty field starts no search.
		assertEquals(null, ShadowDialog.getLatestDialog());
		((EditText) view(sdcards, "edt_search")).setText("holi");
		press("btn_search");
		// holiday.png sits two folders down, so a single matching row shows the search reaches
		// subfolders; the dialog being closed marks the search as done.
		idleUntil(() -> list.getAdapter().getCount() == 1 && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("holiday.png", text(row(list, 0), "textView1"));
		((EditText) view(sdcards, "edt_search")).setText("notes");
		press("btn_search");
		idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing());
		assertEquals("[notes.txt]", loaded().toString());
		((EditText) view(sdcards, "edt_search")).setText("zzz");
		press("btn_search");
		// A term with no match leaves a "Nothing found" toast.
		idleUntil(() -> "Nothing found".equals(ShadowToast.getTextOfLatestToast()));
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
		press("btn_search"); // no storage: the spinner goes with a message
		idleUntil(() -> "no Result".equals(ShadowToast.getTextOfLatestToast()));
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	@Test(timeout = 60000)
	public void sortOrderChosenInTheDialogReordersTheFolder() throws Exception {
		file(sd, "x.txt", "xxx");
		file(sd, "y.txt", "yy");
		file(sd, "z.txt", "z");
		open();
		assertEquals("[x.txt, y.txt, z.txt]", loaded().toString());
		press("btn_order");
		Intent order = shadowOf(sdcards).getNextStartedActivityForResult().intent;
		// The "index" extra carries the current sort choice, 0 before any change.
		assertEquals(0, order.getIntExtra("index", -1));
		Activity dialog = Robolectric.buildActivity(Dialog_Order.class, order).setup().get();
		click((ListView) view(dialog, "list_order"), 2); // size
		assertTrue(dialog.isFinishing());
		shadowOf(sdcards).receiveResult(order, Activity.RESULT_OK, shadowOf(dialog).getResultIntent());
		// Sizes are 3, 2 and 1 bytes, so the size order lists z.txt (1) first and x.txt (3) last,
		// the reverse of the name order.
		assertEquals("[z.txt, y.txt, x.txt]", loaded().toString());
		// The choice is kept in the "setting" preferences under file_sort, here 2.
		assertEquals(2, sdcards.getSharedPreferences("setting", 0).getInt("file_sort", -1));
	}

	/**
	 * A long press on the named row selects it for the action buttons.
	 */
	private void select(String name) throws Exception {
		longClick(list, at(name));
	}

	@Test(timeout = 90000)
	public void filesAreRenamedCreatedMovedCopiedZippedExtractedFavouritedAndDeleted() throws Exception {
		File w = new File(sd, "W");
		file(w, "a.txt", "a");
		file(w, "b.txt", "b");
		new File(w, "D").mkdirs();
		open();
		click(list, at("W"));
		assertEquals("[D, a.txt, b.txt]", loaded().toString());

		select("a.txt");
		assertEquals("1 selected", text(sdcards.getWindow().getDecorView(), "tv_selected"));
		press("btn_favorite");
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		select("a.txt");
		press("btn_rename");
		type("r.txt");
		assertEquals("[D, b.txt, r.txt]", loaded().toString());
		// The favourite made before the rename now points at r.txt, so rename updates stored
		// favourites.
		assertEquals(new File(w, "r.txt").getPath(), FavoriteHelper.getFavorites(sdcards).get(0).path);

		press("btn_newcreate");
		type("N");
		assertEquals("[D, N, b.txt, r.txt]", loaded().toString());

		select("b.txt"); // move, then cancel: nothing is kept for the next move
		press("btn_move");
		press("btn_move_cancel");
		select("r.txt");
		press("btn_move");
		// With a move pending, tapping D enters the destination; btn_move_ok then moves only
		// r.txt, as the cancelled b.txt move left nothing pending.
		click(list, at("D"));
		loaded();
		press("btn_move_ok");
		assertEquals("[r.txt]", loaded().toString());
		assertEquals(new File(w, "D/r.txt").getPath(), FavoriteHelper.getFavorites(sdcards).get(0).path);

		// Back returns from D to W before the copy.
		sdcards.onBackPressed();
		select("b.txt");
		press("btn_copy");
		click(list, at("N"));
		loaded();
		press("btn_move_ok");
		idleUntil(() -> "Copied".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[b.txt]", loaded().toString()); // the destination is shown
		// A copy leaves the source in place.
		assertTrue(new File(w, "b.txt").exists());

		sdcards.onBackPressed();
		select("D");
		press("btn_compress");
		type("pack");
		idleUntil(() -> "Compressed".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("[D, N, b.txt, pack.zip]", loaded().toString());
		// D is deleted so the extraction has to recreate D/r.txt; reading "a" shows the renamed,
		// moved file's bytes came back from pack.zip.
		Browser.delete(new File(w, "D"));
		select("pack.zip");
		press("btn_uncompress");
		idleUntil(() -> "Extracted".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals("a", new String(java.nio.file.Files.readAllBytes(new File(w, "D/r.txt").toPath())));

		select("b.txt");
		press("btn_delete");
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals("[D, N, pack.zip]", loaded().toString());
		assertFalse(new File(w, "b.txt").exists());
	}

	@Test(timeout = 60000)
	public void startsInTheGivenFolderOnlyWhenItCanBeRead() throws Exception {
		File received = new File(sd, "ManagementMaster");
		file(received, "got.txt", "g");
		sdcards = Robolectric.buildActivity(Activity_Sdcards.class,
				new Intent().putExtra("path", received.getPath())).setup().get();
		list = (ListView) sdcards.findViewById(android.R.id.list);
		// A readable folder in the "path" extra opens with its contents listed.
		assertEquals("[got.txt]", loaded().toString());

		sdcards = Robolectric.buildActivity(Activity_Sdcards.class,
				new Intent().putExtra("path", new File(sd, "missing").getPath())).setup().get();
		list = (ListView) sdcards.findViewById(android.R.id.list);
		// A path that does not exist opens with no rows.
		assertEquals("[]", loaded().toString());
	}
}
