/*
 * Robolectric tests of Activity_FileBrowser, whose pages are child activities with ids "A" to "I"
 * inside a ViewPager. Each test writes files to the shadow SD card prepared by setUp, adds media
 * rows to MediaRows, opens the host, and waits with idleUntil for the background scans to fill
 * each list. Operation dialogs started by the host are built by hand from the recorded intent, and
 * their confirm dialogs are pressed through button1 of the latest dialog.
 */
package com.android.filebrowser.activity;

import static com.android.filebrowser.Browser.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.DataSetObserver;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;

import com.android.filebrowser.MediaRows;
import com.android.filebrowser.util.FavoriteDatabase;
import com.android.filebrowser.util.FavoriteHelper;
import com.android.filebrowser.util.FileIndexDb;
import com.android.managementmaster.Start;
import com.android.managementmaster.activity.Activity_Main;
import com.android.managementmaster.util.DeviceInfo;
import com.android.filetransfer.weight.FileOperationDialog;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

/** The file browser pages, opened as the category grid opens it (extra "page"). */
@RunWith(RobolectricTestRunner.class)
public class FileBrowserTest {
	private File sd;

	@Before
	public void setUp() throws Exception {
		// A fresh card and empty media table for every test.
		sd = sd();
	}

	private Activity open(int page) {
		// The "page" extra picks the tab shown first, numbered from 0.
		return Robolectric.buildActivity(Activity_FileBrowser.class,
				new Intent().putExtra("page", page)).setup().get();
	}

	private static ListView list(Activity page) {
		return (ListView) view(page, "listView1");
	}

	private static String message(Activity page) {
		// The text shown in the page's loading area, which also holds the empty-list message.
		return text(view(page, "loading"), "tv_loading");
	}

	@Test(timeout = 60000)
	public void hostKeepsTabsAndPagesInStepAndHeaderBackCloses() throws Exception {
		Activity host = open(4);
		ViewPager pager = (ViewPager) view(host, "vPager");
		assertEquals(8, pager.getAdapter().getCount());
		// Pages count from 0 while the tab buttons count from 1, so page 4 checks "text5".
		assertEquals(4, pager.getCurrentItem());
		assertTrue(((RadioButton) view(host, "text5")).isChecked());
		// Changing the page moves the checked tab, and clicking a tab moves the page.
		pager.setCurrentItem(6); // swipe
		assertTrue(((RadioButton) view(host, "text7")).isChecked());
		view(host, "text2").performClick();
		assertEquals(1, pager.getCurrentItem());
		// The header's left button finishes the host.
		view(view(host, "master_title"), "header_lbtn_img").performClick();
		assertTrue(host.isFinishing());
	}

	@Test(timeout = 60000)
	public void listsShowMediaStoreRowsAndScannedFilesAndOpenThem() throws Exception {
		final File pic = file(sd, "DCIM/a.png", "png");
		MediaRows.add("images", pic.getPath());
		// A media row whose file does not exist; the pictures list is expected to show only a.png.
		MediaRows.add("images", new File(sd, "DCIM/gone.png").getPath()); // row of a deleted file
		file(sd, "Documents/notes.txt", "n");
		file(sd, "x/page.HTML", "h");
		file(sd, "x/b.zip", "z");
		new File(sd, "Download").mkdirs();
		// An APK file in Download, copied from target/resources.ap_, for the APK page.
		Files.copy(Paths.get("target", "resources.ap_"), new File(sd, "Download/app.apk").toPath());

		final Activity host = open(0);
		final Activity pictures = page(host, "A");
		// The first scan of the pictures page leaves one row, so the row with no file is left out.
		idleUntil(() -> list(pictures).getAdapter().getCount() == 1);
		assertEquals("a.png", text(row(list(pictures), 0), "textView1"));
		click(list(pictures), 0);
		// Clicking a row starts an ACTION_VIEW whose data path is the file's path.
		Intent view = shadowOf(host).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(pic.getPath(), view.getData().getPath());

		ViewPager pager = (ViewPager) view(host, "vPager");
		pager.setCurrentItem(4);
		final Activity documents = page(host, "E");
		// Of the files written, only notes.txt and page.HTML are neither pictures, archives nor
		// APKs, and two documents are expected.
		idleUntil(() -> list(documents).getAdapter().getCount() == 2);
		pager.setCurrentItem(5);
		final Activity archives = page(host, "F");
		idleUntil(() -> list(archives).getAdapter().getCount() == 1);
		assertEquals("b.zip", text(row(list(archives), 0), "textView1"));
		pager.setCurrentItem(1);
		final Activity apks = page(host, "B");
		idleUntil(() -> list(apks).getAdapter().getCount() == 1);
		// A one-element array, so the observer can set the flag the lambda below reads.
		final boolean[] rescanned = {false};
		list(apks).getAdapter().registerDataSetObserver(new DataSetObserver() {
			public void onChanged() { rescanned[0] = true; }
		});
		// handlers holds a handler per page index; message 1001 starts a new scan, and the APK
		// must still appear once afterwards.
		Activity_FileBrowser.handlers.get(1).sendEmptyMessage(1001); // a second scan lists the APK once
		idleUntil(() -> rescanned[0]);
		assertEquals(1, list(apks).getAdapter().getCount());
		pager.setCurrentItem(2);
		final Activity videos = page(host, "C");
		// The video page has no media rows, so it shows its empty message.
		idleUntil(() -> "No videos".equals(message(videos)));
	}

	@Test(timeout = 60000)
	public void longPressOpensOperationsWhoseDeleteAndRenameUpdateTheList() throws Exception {
		final File a = file(sd, "a.txt", "a");
		file(sd, "b.txt", "b");
		final Activity host = open(4);
		final Activity documents = page(host, "E");
		idleUntil(() -> list(documents).getAdapter().getCount() == 2);
		// Scan order is not fixed, so the row holding a.txt is looked up first.
		int ia = text(row(list(documents), 0), "textView1").equals("a.txt") ? 0 : 1;

		// A long click starts FileOperationDialog with the file's path in "filePath".
		longClick(list(documents), ia);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(FileOperationDialog.class.getName(), started.getComponent().getClassName());
		assertEquals(a.getPath(), started.getStringExtra("filePath"));
		// Robolectric records started activities without running them, so the dialog is built from
		// the intent.
		Activity dialog = Robolectric.buildActivity(FileOperationDialog.class, started).setup().get();
		view(dialog, "imageView2").performClick(); // attributes
		// imageView2 opens an attribute dialog whose textView1 ends with the file name.
		assertTrue(text(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "textView1").endsWith("a.txt"));
		view(dialog, "imageView4").performClick(); // delete
		// Confirming the delete removes the file, closes the operation dialog, and after idle the
		// list shows only b.txt.
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "button1").performClick();
		assertFalse(a.exists());
		assertTrue(dialog.isFinishing());
		idle();
		assertEquals(1, list(documents).getAdapter().getCount());
		assertEquals("b.txt", text(row(list(documents), 0), "textView1"));

		longClick(list(documents), 0);
		dialog = Robolectric.buildActivity(FileOperationDialog.class, shadowOf(host).getNextStartedActivity()).setup().get();
		view(dialog, "imageView3").performClick(); // rename
		View edit = ShadowDialog.getLatestDialog().getWindow().getDecorView();
		((EditText) view(edit, "editText1")).setText("c.txt");
		view(edit, "button1").performClick();
		idle();
		assertTrue(new File(sd, "c.txt").exists());
		assertEquals("c.txt", text(row(list(documents), 0), "textView1"));
	}

	@Test(timeout = 60000)
	public void aHeldRowOpensItsOperationsOnlyAndClosedPagesLeaveNoHandler() throws Exception {
		MediaRows.add("images", file(sd, "DCIM/a.png", "png").getPath());
		FavoriteHelper.addFavorite(file(sd, "a.txt", "a").getPath(), RuntimeEnvironment.getApplication());
		new File(sd, "Download").mkdirs();
		Files.copy(Paths.get("target", "resources.ap_"), new File(sd, "Download/app.apk").toPath());
		// Opened without a "page" extra.
		ActivityController<Activity_FileBrowser> browser = Robolectric.buildActivity(Activity_FileBrowser.class).setup();
		Activity host = browser.get();
		// Page indexes; each has one row from the files, media row and favourite set up above.
		int[] pages = {0, 1, 4, 6}; // pictures, APKs, documents, favourites
		for (int i = 0; i < pages.length; i++) {
			((ViewPager) view(host, "vPager")).setCurrentItem(pages[i]);
			// The page id is the letter at its index, e.g. 6 gives "G".
			final Activity page = page(host, "ABCDEFG".substring(pages[i], pages[i] + 1));
			idleUntil(() -> list(page).getAdapter().getCount() == 1);
			hold(list(page), 0);
			assertTrue(shadowOf(host).getNextStartedActivity().getComponent() != null); // its operations
			// Only one activity starts from the held row, so releasing the long press does not
			// also open the row.
			assertNull(shadowOf(host).getNextStartedActivity()); // the row is not opened too
		}
		browser.destroy();
		// Destroying the host empties the static handlers list.
		assertEquals(0, Activity_FileBrowser.handlers.size());
	}

	@Test(timeout = 60000)
	public void videoAndMusicRowsFreeTheirPlayersAndThumbnailCursors() throws Exception {
		final List<ShadowMediaPlayer> players = new ArrayList<ShadowMediaPlayer>();
		// Records the shadow of every MediaPlayer the pages create.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		for (String name : new String[] {"video/v.mp4", "audio/m.mp3"}) {
			File f = file(sd, name, name);
			// The first five characters of the name give the table, "video" or "audio".
			MediaRows.add(name.substring(0, 5), f.getPath());
			// Gives each file a known 61000 ms duration so the player can be prepared.
			ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(Uri.fromFile(f).toString()), new ShadowMediaPlayer.MediaInfo(61000, 0));
		}
		Activity host = open(2);
		final Activity videos = page(host, "C");
		idleUntil(() -> list(videos).getAdapter().getCount() == 1);
		((ViewPager) view(host, "vPager")).setCurrentItem(3);
		final Activity music = page(host, "D");
		idleUntil(() -> list(music).getAdapter().getCount() == 1);
		// One player per row, and each is released to state END once the list is filled.
		assertEquals(2, players.size());
		for (ShadowMediaPlayer player : players) {
			assertEquals(ShadowMediaPlayer.State.END, player.getState());
		}
		assertTrue(MediaRows.thumbs.isClosed());
	}

	/**
	 * Finds a row by its shown name, or null; tests do not rely on row order.
	 */
	private static View named(ListView list, String name) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			if (text(row(list, i), "textView1").equals(name)) {
				return row(list, i);
			}
		}
		return null;
	}

	@Test(timeout = 60000)
	public void aReloadedListStartsWithNothingTicked() throws Exception {
		for (String name : new String[] {"a.txt", "b.txt", "c.txt", "d.txt"}) {
			file(sd, name, name);
		}
		Activity host = open(4);
		final Activity documents = page(host, "E");
		idleUntil(() -> list(documents).getAdapter().getCount() == 4);
		ListView list = list(documents);
		view(named(list, "d.txt"), "checkBox1").performClick();
		view(named(list, "c.txt"), "checkBox1").performClick();
		// Called directly with the b.txt row view.
		list.getOnItemLongClickListener().onItemLongClick(list, named(list, "b.txt"), 0, 0);
		Activity dialog = Robolectric.buildActivity(FileOperationDialog.class, shadowOf(host).getNextStartedActivity()).setup().get();
		// Deleting b.txt makes the list reload.
		view(dialog, "imageView4").performClick(); // delete b.txt: the list reloads (1014)
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "button1").performClick();
		idle();
		// After the reload the selection bar is hidden and c.txt, ticked before, is unticked.
		assertEquals(View.GONE, view(documents, "rl_selected").getVisibility());
		assertFalse(((CheckBox) view(named(list, "c.txt"), "checkBox1")).isChecked());
		view(named(list, "a.txt"), "checkBox1").performClick();
		assertEquals("1 selected", text(documents.getWindow().getDecorView(), "tv_selected"));
		view(documents, "btn_delete").performClick();
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "button1").performClick();
		assertFalse(new File(sd, "a.txt").exists());
		// Only a.txt was ticked after the reload, so only it is deleted and the earlier ticks on
		// c.txt and d.txt have no effect.
		assertTrue(new File(sd, "c.txt").exists() && new File(sd, "d.txt").exists());
	}

	@Test(timeout = 60000)
	public void selectedRowsAreCountedFavouritedAndDeleted() throws Exception {
		for (String name : new String[] {"p0.png", "p1.png", "p2.png"}) {
			MediaRows.add("images", file(sd, "DCIM/" + name, name).getPath());
		}
		Activity host = open(0);
		final Activity pictures = page(host, "A");
		idleUntil(() -> list(pictures).getAdapter().getCount() == 3);
		ListView list = list(pictures);
		String[] paths = new String[3];
		for (int i = 0; i < 3; i++) {
			// Paths come from the shown names, because row order may differ from the order the
			// rows were added.
			paths[i] = new File(sd, "DCIM/" + text(row(list, i), "textView1")).getPath();
		}
		view(row(list, 0), "checkBox1").performClick();
		assertEquals(View.VISIBLE, view(pictures, "rl_selected").getVisibility());
		assertEquals("1 selected", text(pictures.getWindow().getDecorView(), "tv_selected"));
		// btn_selected ticks every row and btn_unselected clears them and hides the bar.
		view(pictures, "btn_selected").performClick();
		assertEquals("3 selected", text(pictures.getWindow().getDecorView(), "tv_selected"));
		view(pictures, "btn_unselected").performClick();
		assertEquals(View.GONE, view(pictures, "rl_selected").getVisibility());

		view(row(list, 0), "checkBox1").performClick();
		view(row(list, 2), "checkBox1").performClick();
		view(pictures, "btn_favorite").performClick();
		assertEquals("Added to favourites", ShadowToast.getTextOfLatestToast());
		List<FavoriteDatabase.FavoritePathEntry> favourites = FavoriteHelper.getFavorites(pictures);
		assertEquals(2, favourites.size());
		// The favourites keep the order of the ticked rows, 0 then 2.
		assertEquals(paths[0], favourites.get(0).path);
		assertEquals(paths[2], favourites.get(1).path);

		view(row(list, 1), "checkBox1").performClick();
		view(pictures, "btn_delete").performClick();
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "button1").performClick();
		assertFalse(new File(paths[1]).exists());
		assertEquals(2, list.getAdapter().getCount());
		// The delete also removed the file's media row through MediaRows.delete, leaving 2 of 3.
		assertEquals(2, MediaRows.rows.size()); // its media-store row went too
		assertEquals(View.GONE, view(pictures, "rl_selected").getVisibility());
	}

	@Test(timeout = 60000)
	public void favouritesBrowseIntoFoldersAndAreRemoved() throws Exception {
		File fav = new File(sd, "Fav");
		file(fav, "a.txt", "a");
		file(fav, "sub/b.txt", "b");
		File c = file(sd, "c.txt", "c");
		// One folder and one file are favourites.
		FavoriteHelper.addFavorite(fav.getPath(), RuntimeEnvironment.getApplication());
		FavoriteHelper.addFavorite(c.getPath(), RuntimeEnvironment.getApplication());
		Activity host = open(6);
		final Activity favourites = page(host, "G");
		idleUntil(() -> list(favourites).getAdapter().getCount() == 2);
		ListView list = list(favourites);
		assertEquals("Fav", text(row(list, 0), "textView1"));

		click(list, 0); // into the folder: sub, a.txt
		idle();
		assertEquals(2, list.getAdapter().getCount());
		// Inside Fav, the folder sub comes before a.txt.
		assertEquals("sub", text(row(list, 0), "textView1"));
		click(list, 0);
		idle();
		assertEquals("b.txt", text(row(list, 0), "textView1"));
		View back = view(favourites, "backprv");
		back.performClick(); // up to Fav
		idle();
		assertEquals("a.txt", text(row(list, 1), "textView1"));
		// Going back from Fav, which is itself a favourite, returns to the favourites list and
		// hides backprv.
		back.performClick(); // Fav is a favourite: back to the list
		idle();
		assertEquals(View.GONE, back.getVisibility());
		assertEquals("c.txt", text(row(list, 1), "textView1"));

		longClick(list, 1);
		Intent started = shadowOf(host).getNextStartedActivity();
		assertEquals(c.getPath(), started.getStringExtra("filePath"));
		// Dialog_Favorite's img_del removes only the favourite entry; c.txt stays on the card.
		Activity menu = Robolectric.buildActivity(Dialog_Favorite.class, started).setup().get();
		view(menu, "img_del").performClick();
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "button1").performClick();
		idle();
		assertTrue(c.exists());
		assertEquals(1, list.getAdapter().getCount());

		// The last favourite is removed from the selection bar, leaving the empty message and no
		// saved favourites.
		view(row(list, 0), "checkBox1").performClick();
		view(favourites, "btn_delete").performClick();
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "button1").performClick();
		assertEquals("Removed from favourites", ShadowToast.getTextOfLatestToast());
		assertEquals("No favourites", message(favourites));
		assertEquals(0, FavoriteHelper.getFavorites(favourites).size());
	}

	@Test(timeout = 60000)
	public void removingTheLastFavouriteFromItsDialogEmptiesTheList() throws Exception {
		FavoriteHelper.addFavorite(file(sd, "c.txt", "c").getPath(), RuntimeEnvironment.getApplication());
		Activity host = open(6);
		final Activity favourites = page(host, "G");
		idleUntil(() -> list(favourites).getAdapter().getCount() == 1);
		longClick(list(favourites), 0);
		Activity menu = Robolectric.buildActivity(Dialog_Favorite.class, shadowOf(host).getNextStartedActivity()).setup().get();
		view(menu, "img_del").performClick();
		view(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "button1").performClick();
		idle();
		assertEquals("No favourites", message(favourites));
		assertEquals(0, list(favourites).getAdapter().getCount());
	}

	@Test(timeout = 120000) // Activity_Main starts all five tabs
	public void statusShowsPhoneAndCardSizesWithCategoryBar() throws Exception {
		// registerStats takes total, free and available block counts; the expected sizes below use
		// 4096-byte blocks, e.g. 25 blocks give 102400 bytes.
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 100, 50, 25);
		ShadowStatFs.registerStats(sd, 1000, 600, 500);
		// The picture fills 100 blocks and the music file 50; notes.dat fits no category.
		Files.write(file(sd, "DCIM/a.png", "").toPath(), new byte[100 * 4096]);
		Files.write(file(sd, "Music/b.MP3", "").toPath(), new byte[50 * 4096]);
		file(sd, "notes.dat", "not a category");
		Start.loopback();
		Robolectric.buildActivity(Activity_Main.class).setup(); // indexes the card's files in the background
		final FileIndexDb index = new FileIndexDb(RuntimeEnvironment.getApplication());
		// Waits until the background index holds both category files.
		idleUntil(() -> index.getIndexedFiles(1, 0).size() + index.getIndexedFiles(3, 0).size() == 2);
		index.close();

		Activity host = open(7);
		final Activity status = page(host, "I");
		idleUntil(() -> list(status).getAdapter() != null && list(status).getAdapter().getCount() == 2);
		ListView list = list(status);
		assertEquals("Phone storage", text(row(list, 0), "tv_name"));
		assertEquals(DeviceInfo.formatFileSize(100L * 4096), text(row(list, 0), "tv_total"));
		assertEquals(DeviceInfo.formatFileSize(25L * 4096), text(row(list, 0), "tv_av"));
		assertEquals("sdcard", text(row(list, 1), "tv_name"));
		assertEquals(DeviceInfo.formatFileSize(1000L * 4096), text(row(list, 1), "tv_total"));
		assertEquals(DeviceInfo.formatFileSize(500L * 4096), text(row(list, 1), "tv_av"));
		final LinearLayout bar = (LinearLayout) view(row(list, 1), "ll_status");
		// Seven segments, one per category plus others.
		idleUntil(() -> bar.getChildCount() == 7);
		// music, video, pictures, archives, documents, APKs, others: music 50 and pictures 100 of 1000 blocks
		int width = bar.getWidth();
		assertTrue(width > 0);
		assertEquals(width * 50 / 1000, bar.getChildAt(0).getLayoutParams().width);
		assertEquals(0, bar.getChildAt(1).getLayoutParams().width);
		assertEquals(width * 100 / 1000, bar.getChildAt(2).getLayoutParams().width);
		assertEquals(width * 350 / 1000, bar.getChildAt(6).getLayoutParams().width);
	}
}
