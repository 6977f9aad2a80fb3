/*
 * Opens Activity_TrashClean at each page, the way the home grid does, and reaches the embedded
 * page activities "A" to "D" through the host's LocalActivityManager, read by reflection. setUp
 * registers package stats for every installed app and points the browser-cache folder into the
 * temporary folder. Each test plants packages with cache sizes, or files of set lengths under the
 * storage directory. It then waits with idleUntil until the page writes its title, and checks the
 * title, list rows, clean button text, and the files left on disk afterwards. The last test checks
 * the text each page shows when it finds nothing.
 */
package com.android.trashclean.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.LocalActivityManager;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageStats;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.managementmaster.Phone;
import com.android.managementmaster.util.DeviceInfo;
import com.android.trashclean.cleaner.CacheCleaner;
import com.android.trashclean.cleaner.FilePathManager;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPackageManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/**
 * The trash-clean pages, opened as the home grid opens them (Activity_TrashClean with
 * the cell's "page").
 */
@RunWith(RobolectricTestRunner.class)
public class TrashCleanPagesTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private ShadowPackageManager packages;
	private File storage;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		packages = shadowOf(app.getPackageManager());
		// Root directory that the big-file and leftover tests write their files under.
		storage = Phone.card();
		// The browser-cache test reads this property back to create its files in the same folder.
		System.setProperty("trashclean.webviewcache", new File(tmp.getRoot(), "webviewCache").getPath());
		// every installed app reports its sizes (cache 0) unless a test gives it a cache
		for (ApplicationInfo ai : app.getPackageManager().getInstalledApplications(0)) {
			packages.addPackage(app.getPackageManager().getPackageInfo(ai.packageName, PackageManager.GET_ACTIVITIES
					| PackageManager.GET_PERMISSIONS | PackageManager.GET_META_DATA), new PackageStats(ai.packageName));
		}
	}

	/**
	 * Runs at most 300 rounds, each advancing the main looper by 100 ms of simulated time and
	 * sleeping 10 ms of real time so background threads can post results; after that it fails with
	 * "timed out" if the condition still does not hold.
	 */
	static void idleUntil(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	/**
	 * Builds the host with the given page extra and runs it through create, start and resume.
	 */
	static Activity open(int page) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_TrashClean.class).putExtra("page", page);
		return Robolectric.buildActivity(Activity_TrashClean.class, intent).setup().get();
	}

	/**
	 * Reads the host's private "activityManager" field and looks up the embedded page by its id;
	 * in these tests, ids "A" to "D" belong to pages 0 to 3.
	 */
	static Activity page(Activity host, String id) throws Exception {
		Field f = Activity_TrashClean.class.getDeclaredField("activityManager");
		f.setAccessible(true);
		return ((LocalActivityManager) f.get(host)).getActivity(id);
	}

	static String text(Activity a, String id) {
		return ((TextView) a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()))).getText().toString();
	}

	static View view(Activity a, String id) {
		return a.findViewById(a.getResources().getIdentifier(id, "id", a.getPackageName()));
	}

	/**
	 * Populates the list's child views, so row views can be searched by id and rows can be
	 * clicked.
	 */
	static ListView populated(Activity a) {
		ListView list = (ListView) view(a, "lv_content");
		shadowOf(list).populateItems();
		return list;
	}

	/**
	 * Adds a package that carries only a label and the installed flag; its cacheSize is the amount
	 * the app-cache page is expected to report.
	 */
	private void install(String pkg, String label, long cache) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.flags = ApplicationInfo.FLAG_INSTALLED;
		PackageStats stats = new PackageStats(pkg);
		stats.cacheSize = cache;
		packages.addPackage(pi, stats);
	}

	/**
	 * Creates the directories, then sets the file length without writing content, so a large file
	 * costs no writing time.
	 */
	private static File file(File dir, String name, long length) throws Exception {
		dir.mkdirs();
		File f = new File(dir, name);
		RandomAccessFile raf = new RandomAccessFile(f, "rw");
		raf.setLength(length);
		raf.close();
		return f;
	}

	@Test(timeout = 120000)
	public void appCacheIsListedWithItsTotalAndCleaned() throws Exception {
		install("com.example.notes", "Notes", 3000);
		install("com.example.game", "Game", 5000);
		Activity host = open(0);
		final Activity cache = page(host, "A");
		idleUntil(() -> view(cache, "tv_title").getVisibility() == View.VISIBLE && text(cache, "tv_title").length() > 0);
		// Two caches of 3000 and 5000 bytes give 8000; the sum is formatted with the same helper
		// the page uses.
		assertEquals("2 caches found, " + DeviceInfo.formatFileSize(8000) + " in total", text(cache, "tv_title"));
		ListView list = populated(cache);
		assertEquals(2, list.getAdapter().getCount());

		view(cache, "btn_clean").performClick();
		// Cleaning empties the list and replaces it with the empty-page text.
		assertEquals(0, list.getAdapter().getCount());
		assertEquals("No app cache found", text(cache, "tv_loading"));
		assertEquals("Cleaned", ShadowToast.getTextOfLatestToast());

		// back on the first tab after another one: the page loads once, as the others do
		((RadioButton) view(host, "text3")).setChecked(true);
		((RadioButton) view(host, "text1")).setChecked(true);
		// Leaves two simulated seconds for any reload that the tab switch starts; the list staying
		// empty means nothing was listed again.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(0, list.getAdapter().getCount());
	}

	@Test(timeout = 120000)
	public void cacheOverTwoGigabytesIsCleanedAsOneTotal() throws Exception {
		// 3L << 30 is 3221225472 bytes, above Integer.MAX_VALUE (2147483647), so the returned
		// total must hold a long value.
		install("com.example.video", "Video", 3L << 30);
		final Activity cache = page(open(0), "A");
		idleUntil(() -> text(cache, "tv_title").length() > 0);
		assertEquals(3L << 30, CacheCleaner.getInstance(app).cleanCache());
	}

	@Test(timeout = 120000)
	public void browserCacheFolderIsListedWithItsSizeAndEmptied() throws Exception {
		File dir = new File(System.getProperty("trashclean.webviewcache"));
		file(dir, "a.cache", 1000);
		file(dir, "b.cache", 3000);
		final Activity record = page(open(1), "B");
		idleUntil(() -> text(record, "tv_title").length() > 0);
		// The two files, 1000 and 3000 bytes, give one entry (the folder) with 4000 bytes in
		// total.
		assertEquals("1 caches found, " + DeviceInfo.formatFileSize(4000) + " in total", text(record, "tv_title"));
		ListView list = populated(record);
		assertEquals(DeviceInfo.formatFileSize(4000), text(record, "textView3"));

		view(record, "btn_clean").performClick();
		// The folder itself stays; only its contents go.
		assertEquals(0, dir.list().length);
		assertEquals("No browser cache found", text(record, "tv_loading"));
		assertEquals("Cleaned", ShadowToast.getTextOfLatestToast());
	}

	@Test(timeout = 120000)
	public void bigFilesAreListedTickedAndDeleted() throws Exception {
		// 6 << 20 is 6291456 bytes, shown as "6.00MB"; the 1 << 20 file is expected to go
		// uncounted.
		File big = file(new File(storage, "Movies"), "film.mp4", 6 << 20);
		File small = file(storage, "note.txt", 1 << 20);
		final Activity bigFile = page(open(2), "C");
		idleUntil(() -> text(bigFile, "tv_title").length() > 0);
		assertEquals("1 big files found, 6.00MB in total", text(bigFile, "tv_title"));
		((TextView) view(bigFile, "tv_title")).setText("");
		Activity_TrashClean.pageHandlers.get(2).sendEmptyMessage(1001); // a second refresh lists each file once
		// The title was cleared first, so this wait ends only when the refresh has written it
		// again.
		idleUntil(() -> text(bigFile, "tv_title").length() > 0);
		ListView list = populated(bigFile);
		// One row after the second refresh means the file was not added twice.
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("film.mp4", text(bigFile, "textView1"));

		// Ticking the row puts the count of ticked items on the clean button.
		shadowOf(list).performItemClick(0);
		assertEquals("Clean (1)", text(bigFile, "btn_clean"));
		view(bigFile, "btn_clean").performClick();
		assertFalse(big.exists());
		assertTrue(small.exists());
		assertEquals("No big files found", text(bigFile, "tv_loading"));
	}

	@Test(timeout = 120000)
	public void leftoversOfUninstalledAppsAreListedTickedAndDeleted() throws Exception {
		// Installs the leftover-path database that the page matches folders against.
		new FilePathManager(app).copyDatabaseFromRaw();
		File qq = new File(storage, "tencent/MobileQQ");
		file(qq, "chat.db", 2000);
		File kugou = new File(storage, "kugou");
		file(kugou, "song.mp3", 1000);
		// The second folder's package is installed, so only the first folder (2000 bytes) is
		// expected to be listed as a leftover.
		install("com.kugou.android", "Kugou", 0);
		final Activity rest = page(open(3), "D");
		idleUntil(() -> text(rest, "tv_title").length() > 0);
		assertEquals("1 leftover folders found, " + DeviceInfo.formatFileSize(2000) + " in total", text(rest, "tv_title"));
		ListView list = populated(rest);
		assertEquals(1, list.getAdapter().getCount());

		shadowOf(list).performItemClick(0);
		assertEquals("Clean (1)", text(rest, "btn_clean"));
		view(rest, "btn_clean").performClick();
		assertFalse(qq.exists());
		assertTrue(kugou.exists());
		assertEquals(0, list.getAdapter().getCount());
		assertEquals(View.GONE, view(rest, "tv_title").getVisibility()); // the last one went: no old title
		assertEquals("No leftover files found", text(rest, "tv_loading"));
	}

	/** Nothing to clean: each page shows its "no …" text. */
	@Test(timeout = 120000)
	public void pagesWithNothingFoundSaySo() throws Exception {
		// The leftover page needs the database to finish its scan.
		new FilePathManager(app).copyDatabaseFromRaw();
		Activity host = open(0);
		String[][] pages = {{"A", "No app cache found"}, {"B", "No browser cache found"},
				{"C", "No big files found"}, {"D", "No leftover files found"}};
		// Checking radio "text1" to "text4" switches tabs in turn; each page id is paired with the
		// text it shows when empty.
		for (int i = 0; i < pages.length; i++) {
			((RadioButton) view(host, "text" + (i + 1))).setChecked(true);
			final Activity page = page(host, pages[i][0]);
			final String expected = pages[i][1];
			idleUntil(() -> expected.equals(text(page, "tv_loading")));
		}
	}
}
