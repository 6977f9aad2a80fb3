/*
 * Test helpers for the file browser tests: preparing the shadow SD card, writing and deleting
 * files, advancing the main looper until a condition holds, and finding, clicking and
 * long-pressing views and list rows by resource name.
 */
package com.android.filebrowser;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.LocalActivityManager;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.StorageVolumes;
import com.android.managementmaster.Phone;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** Test support: the shadow SD card and waiting. */
public class Browser {

	/** The phone's SD card, with the volume list and the media provider tab B reads. */
	public static File sd() throws Exception {
		File sd = Phone.card();
		// Activity_Main fills this from the storage volumes before the tab opens
		FileScanner.volumePaths = new StorageVolumes(RuntimeEnvironment.getApplication()).getVolumePaths();
		// volumePaths and cancelled are static, so they are reset here to keep one test's state
		// from carrying into the next.
		FileScanner.cancelled = false;
		// The media table is emptied, and MediaRows is then registered under the "media" authority
		// that media queries use.
		MediaRows.rows.clear();
		Robolectric.setupContentProvider(MediaRows.class, "media");
		return sd;
	}

	/**
	 * Depth-first, so a folder's contents are gone before the folder itself is deleted.
	 */
	public static void delete(File f) {
		File[] list = f.listFiles();
		if (list != null) {
			for (File sub : list) {
				delete(sub);
			}
		}
		f.delete();
	}

	/**
	 * Parent folders are created first, so names such as "DCIM/a.png" work on an empty card.
	 */
	public static File file(File dir, String name, String text) throws Exception {
		File f = new File(dir, name);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return f;
	}

	public static void idleUntil(Callable<Boolean> done) throws Exception {
		// Up to 300 rounds, each moving the main looper clock 100 ms and sleeping 10 ms of real
		// time so background threads can progress; the final assert fails with "timed out".
		for (int i = 0; i < 300 && !done.call(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			Thread.sleep(10);
		}
		assertTrue("timed out", done.call());
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1000));
	}

	/** The page activity the file browser hosts under id ("A".."I"). */
	public static Activity page(Activity host, String id) throws Exception {
		// The host keeps its pages in a private activityManager field, which is read by
		// reflection.
		Field f = host.getClass().getDeclaredField("activityManager");
		f.setAccessible(true);
		return ((LocalActivityManager) f.get(host)).getActivity(id);
	}

	public static View view(Activity a, String id) {
		// Ids are looked up by name in the app's package, so tests can name views without the
		// generated R class.
		return a.findViewById(a.getResources().getIdentifier(id, "id", "com.android.managementmaster"));
	}

	public static View view(View v, String id) {
		return v.findViewById(v.getResources().getIdentifier(id, "id", "com.android.managementmaster"));
	}

	public static String text(View v, String id) {
		return ((TextView) view(v, id)).getText().toString();
	}

	/** Row views of a list, laid out. */
	public static View row(ListView list, int position) {
		// populateItems lays out the rows; the child index is the position minus the first visible
		// position.
		shadowOf(list).populateItems();
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	public static void click(ListView list, int position) {
		// The position is also passed as the item id.
		list.performItemClick(row(list, position), position, position);
	}

	public static void longClick(ListView list, int position) {
		// Calls the long-click listener directly, with no touch events.
		list.getOnItemLongClickListener().onItemLongClick(list, row(list, position), position, position);
	}

	/** A long press by touch: down on the row, held past the long-press time, up. */
	public static void hold(ListView list, int position) {
		View row = row(list, position);
		// Touches the centre of the row.
		float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
		list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		// idle moves the clock 1000 ms between down and up, long enough for the press to count as
		// a long press.
		idle();
		list.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, x, y, 0));
		idle();
	}
}
