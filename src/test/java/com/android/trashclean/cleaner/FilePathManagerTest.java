/*
 * Tests how FilePathManager updates the filepath.db leftover database from a version file served
 * by HttpStandIn. Each test starts from the bundled database of five softdetail rows, copied in
 * setUp. It then writes a version XML with a version number and a download URL into the served
 * "master" folder and calls checkForUpdate. It polls the request log or the stored "version"
 * preference, because the outcome arrives later on another thread. A newer version must replace
 * the database and store its number. The same version, a missing file, or a broken-off download
 * must leave the rows and stored version as they were. A database path that cannot be written must
 * leave "copied" false.
 */
package com.android.trashclean.cleaner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import com.android.managementmaster.util.Prefs;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import stubs.HttpStandIn;

/** The leftover-path database update from the server (HTTP stand-in). */
@RunWith(RobolectricTestRunner.class)
public class FilePathManagerTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private Application app;
	private HttpStandIn server;
	private File master;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The folder sits under the served root, so its files are reachable under /master/.
		master = tmp.newFolder("master");
		server = new HttpStandIn(tmp.getRoot());
		System.setProperty("trashclean.filepath.url", "http://127.0.0.1:18080/master/filepathVersion.xml");
		new FilePathManager(app).copyDatabaseFromRaw();
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private void offer(int version, String file) throws Exception {
		Files.write(new File(master, "filepathVersion.xml").toPath(), ("<info><version>" + version
				+ "</version><url>http://127.0.0.1:18080/master/" + file + "</url></info>").getBytes("UTF-8"));
	}

	/**
	 * Opens read-only and closes in finally, so no handle stays open while the app replaces the
	 * file.
	 */
	private int rows() {
		SQLiteDatabase db = SQLiteDatabase.openDatabase(app.getDatabasePath("filepath.db").getPath(), null,
				SQLiteDatabase.OPEN_READONLY);
		try {
			return (int) android.database.DatabaseUtils.queryNumEntries(db, "softdetail");
		} finally {
			db.close();
		}
	}

	/** Waits until the server has seen a request for the path, then a little for the app to finish. */
	private void awaitRequest(String path) throws Exception {
		// Polls at most 200 times at 25 ms, about five seconds.
		for (int i = 0; i < 200 && !requested(path); i++) Thread.sleep(25);
		assertTrue("no request for " + path, requested(path));
		// A result of "nothing changed" gives no signal to wait for, so a fixed pause follows the
		// request.
		Thread.sleep(300);
	}

	private boolean requested(String path) {
		for (HttpStandIn.Request r : server.requests) if (r.uri.equals(path)) return true;
		return false;
	}

	@Test(timeout = 120000)
	public void newerVersionReplacesTheDatabase() throws Exception {
		assertEquals(5, rows());
		// The stubs copy holds six rows, one more than the bundled database.
		Files.copy(new File("stubs/http/master/filepath.db").toPath(), new File(master, "filepath.db").toPath());
		offer(2, "filepath.db");
		new FilePathManager(app).checkForUpdate();
		// Polls the stored version until it becomes 2, the sign that the replacement finished.
		for (int i = 0; i < 200 && Prefs.getInt(app, "version", 0) != 2; i++) Thread.sleep(25);
		assertEquals(2, Prefs.getInt(app, "version", 0));
		assertEquals(6, rows());
	}

	@Test(timeout = 120000)
	public void sameVersionOrFailedDownloadKeepsTheDatabase() throws Exception {
		// The stored version equals the offered one, so only the version file should be requested.
		Prefs.putInt(app, "version", 2);
		Files.copy(new File("stubs/http/master/filepath.db").toPath(), new File(master, "filepath.db").toPath(),
				StandardCopyOption.REPLACE_EXISTING);
		offer(2, "filepath.db");
		new FilePathManager(app).checkForUpdate();
		awaitRequest("/master/filepathVersion.xml");
		assertTrue(server.requests.size() == 1);
		assertEquals(5, rows());

		// Version 3 names a file the server does not have; rows and the stored version 2 must
		// stay.
		offer(3, "missing.db");
		new FilePathManager(app).checkForUpdate();
		awaitRequest("/master/missing.db");
		assertEquals(5, rows());
		assertEquals(2, Prefs.getInt(app, "version", 0));
	}

	@Test(timeout = 120000)
	public void downloadBrokenOffKeepsTheDatabase() throws Exception {
		// A second listener on port 18081, with backlog 1, for the one connection the download
		// makes.
		final ServerSocket cut = new ServerSocket(18081, 1, InetAddress.getByName("127.0.0.1"));
		Thread peer = new Thread(() -> {
			try (ServerSocket ss = cut; Socket s = ss.accept()) {
				// The headers promise 100000 bytes, but only a short body follows.
				s.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 100000\r\n\r\nSQLite format 3".getBytes("UTF-8"));
				Thread.sleep(300);
				s.setSoLinger(true, 0); // the connection is reset mid-body
			} catch (Exception e) {}
		});
		peer.start();
		Files.write(new File(master, "filepathVersion.xml").toPath(),
				"<info><version>3</version><url>http://127.0.0.1:18081/filepath.db</url></info>".getBytes("UTF-8"));
		new FilePathManager(app).checkForUpdate();
		// Waits until the peer has reset the connection, then leaves the app 300 ms to give up.
		peer.join();
		Thread.sleep(300);
		assertEquals(5, rows());
		// 0 means no version was ever stored, since this test sets none.
		assertEquals(0, Prefs.getInt(app, "version", 0));
	}

	@Test
	public void databaseThatCannotBeWrittenIsNotMarkedCopied() {
		File db = app.getDatabasePath("filepath.db");
		// A directory with the database's name makes writing the copy fail.
		db.delete();
		db.mkdir();
		Prefs.putBoolean(app, "copied", false);
		new FilePathManager(app).copyDatabaseFromRaw();
		assertFalse(Prefs.getBoolean(app, "copied", false));
	}
}
