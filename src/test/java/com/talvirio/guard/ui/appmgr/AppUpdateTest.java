package com.talvirio.guard.ui.appmgr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.android.managementmaster.Phone;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.talvirio.guard.rpc.Envelope;
import com.talvirio.guard.service.FoxGuardService;
import com.talvirio.guard.util.appmgr.update.ApkUpadteDB;
import com.talvirio.guard.util.appmgr.update.ApkUpdateEntity;
import com.talvirio.guard.util.appmgr.update.ApkUpdateList;
import com.talvirio.guard.util.appmgr.update.MultiDownloadItemUpdate;
import com.talvirio.guard.util.appmgr.update.MultiDownloadService;
import com.talvirio.guard.util.appmgr.update.UpdateConstantUpdate;
import com.talvirio.guard.util.appmgr.update.UpdateUndownbsever;
import com.talvirio.guard.xmpp.JabberRPC;
import com.talvirio.guard.xmpp.JabberRPCProvider;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

import java.io.File;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;

import com.sun.net.httpserver.HttpServer;

import stubs.HttpStandIn;
import stubs.XmppStandIn;

/** Update check over the XMPP RPC stand-in, the updates page, downloads from the HTTP stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {

	private Application app;
	private XmppStandIn xmpp;
	private HttpStandIn http;
	/**
	 * A relative path, so it resolves against the working directory; a file at
	 * updates/notes_2.0.apk under it is what the URL path /updates/notes_2.0.apk fetches.
	 */
	private final File httpRoot = new File("target/test-http");

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		Phone.card();
		new File(DeviceInfo.appDataPath).mkdirs();
		// The download folder is emptied, so a partial file left by an earlier test cannot be
		// taken up as a resume.
		FileUtils.deleteDirectory(new File(UpdateConstantUpdate.DOWNLOAD_FILE));
		Field db = ApkUpadteDB.class.getDeclaredField("mInstance"); // a fresh process for each test
		db.setAccessible(true);
		// Setting the static to null makes the next getInstance build a fresh database object.
		db.set(null, null);
		install("com.example.notes", 1, "1.0", "Notes");
		// With Player already at code 7, a check stores only the Notes row;
		// updateOnARowStoredAfterTheServiceStarted reinstalls Player at code 5 to get a second
		// row.
		install("com.example.player", 7, "1.7", "Player");
		System.setProperty("guard.xmpp.host", "127.0.0.1");
		xmpp = new XmppStandIn();
		// The APK is built with the package, version code 3 and version name "2.0" of the offered
		// Notes update.
		TestApks.make(new File(httpRoot, "updates/notes_2.0.apk"), "com.example.notes", 3, "2.0", "Notes");
	}

	@After
	public void tearDown() {
		xmpp.stop();
		if (http != null)
			http.stop();
	}

	/**
	 * Tests call this again for an installed package with a higher code to stand for the app
	 * having been updated some other way.
	 */
	private void install(String pkg, int code, String name, String label) {
		PackageInfo pi = new PackageInfo();
		pi.packageName = pkg;
		pi.versionCode = code;
		pi.versionName = name;
		pi.applicationInfo = new ApplicationInfo();
		pi.applicationInfo.packageName = pkg;
		pi.applicationInfo.nonLocalizedLabel = label;
		pi.applicationInfo.sourceDir = "/data/app/" + pkg + ".apk";
		shadowOf(app.getPackageManager()).installPackage(pi);
	}

	/**
	 * At most 300 rounds of 50 ms, about 15 s, each idling the main looper; the final call means a
	 * condition met on the last round still passes.
	 */
	private static void waitFor(Callable<Boolean> done) throws Exception {
		for (int i = 0; i < 300 && !done.call(); i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		assertTrue("timed out", done.call());
	}

	/** Runs the check as AppMgrMainActivity does: ApkUpdateList on a background thread, 1013 back. */
	private boolean runCheck() throws Exception {
		// A one-element array, so the anonymous handler can set a flag the method reads
		// afterwards.
		final boolean[] finished = new boolean[1];
		// The handler lives on the main looper, so its message is only handled when the loop below
		// idles that looper.
		final Handler handler = new Handler(Looper.getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 1013)
					finished[0] = true;
			}
		};
		Thread t = new Thread(() -> new ApkUpdateList(app).initNativeData(handler));
		t.start();
		// The join is bounded at 25 s, and the polling after it adds at most 500 rounds of 50 ms;
		// false comes back instead of an exception if 1013 never arrives.
		t.join(25000);
		for (int i = 0; i < 500 && !finished[0]; i++) {
			Thread.sleep(50);
			ShadowLooper.idleMainLooper();
		}
		return finished[0];
	}

	@Test(timeout = 60000)
	public void checkStoresOfferedUpdatesAndNotifies() throws Exception {
		assertTrue(runCheck());
		assertTrue(xmpp.calls.contains("checkUpdate"));
		List<ApkUpdateEntity> rows = ApkUpadteDB.getInstance(app).getAllUpdate();
		assertEquals(1, rows.size());
		assertEquals("com.example.notes", rows.get(0).getPkgname());
		assertEquals("2.0", rows.get(0).getVersionname());
		// State 1 is what a fresh offer is stored with, and what the page shows as "Update".
		assertEquals(1, rows.get(0).state);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertNotNull(shadowOf(nm).getNotification(101));
	}

	@Test(timeout = 60000)
	public void newerOfferReplacesStoredRow() throws Exception {
		// The earlier row has code 2 and version 1.5, so after the check the same Notes key must
		// carry the 2.0 offer's code 3 and URL in place of these.
		ApkUpdateEntity old = new ApkUpdateEntity(); // stored by an earlier check, when 1.5 was the newest
		old.setPkgname("com.example.notes");
		old.setName("Notes");
		old.setVersioncode(2L);
		old.setVersionname("1.5");
		old.setDownload("http://127.0.0.1:18080/updates/notes_1.5.apk");
		old.state = 1;
		ApkUpadteDB.getInstance(app).insertOrUpdateInfo(old, "updateinfo");
		assertTrue(runCheck());
		ApkUpdateEntity row = ApkUpadteDB.getInstance(app).getEntity("com.example.notes", "Notes");
		assertEquals("2.0", row.getVersionname());
		assertEquals(Long.valueOf(3), row.getVersioncode());
		assertEquals("http://127.0.0.1:18080/updates/notes_2.0.apk", row.getDownload());
	}

	@Test(timeout = 60000)
	public void noNetworkSendsNoCheck() throws Exception {
		// With no active network, the check must stop before any XMPP call.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		new ApkUpdateList(app).initNativeData(new Handler(Looper.getMainLooper())); // returns at once without network
		assertTrue(xmpp.calls.isEmpty());
		// The database gives null, not an empty list, when no rows are stored.
		assertNull(ApkUpadteDB.getInstance(app).getAllUpdate());
	}

	private ApksMgrUpdate openUpdatesPage() throws Exception {
		ApksMgrUpdate page = Robolectric.buildActivity(ApksMgrUpdate.class).setup().get();
		// the system creates the service the page started
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(MultiDownloadService.class.getName(), started.getComponent().getClassName());
		// Start flags 0 and start id 1; the service must be created and started before the page
		// can download anything.
		Robolectric.buildService(MultiDownloadService.class, started).create().startCommand(0, 1);
		return page;
	}

	/**
	 * populateItems lays the list out so its children exist; only the first visible row is read.
	 */
	private TextView rowView(ApksMgrUpdate page, int id) {
		ListView list = page.findViewById(R.id.updatelist);
		shadowOf(list).populateItems();
		return list.getChildAt(0).findViewById(id);
	}

	@Test(timeout = 60000)
	public void updatesPageDownloadsAndInstalls() throws Exception {
		assertTrue(runCheck());
		// The APK is rewritten after the check at 6 << 20 = 6,291,456 bytes, while the stored row
		// still comes from the check.
		TestApks.make(new File(httpRoot, "updates/notes_2.0.apk"), "com.example.notes", 3, "2.0", "Notes", 6 << 20); // 6 MB
		http = new HttpStandIn(httpRoot);
		final ApksMgrUpdate page = openUpdatesPage();
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		assertEquals("1 updates", ((TextView) page.findViewById(R.id.count)).getText().toString());
		// The description pairs the installed name with the offered one: 1.0 from setUp and 2.0
		// from the check.
		assertTrue(rowView(page, R.id.des).getText().toString().contains("1.0-->2.0"));
		assertEquals("Update", rowView(page, R.id.state_des).getText().toString());

		ListView list = page.findViewById(R.id.updatelist);
		list.getChildAt(0).findViewById(R.id.update_img).performClick();
		waitFor(() -> ApkUpadteDB.getInstance(app).getEntity("com.example.notes").state == 4);
		// The downloaded file is named from the row's name and version, "Notes" and "2.0", with no
		// extension.
		File apk = new File(UpdateConstantUpdate.DOWNLOAD_FILE, "Notes_2.0");
		assertTrue(FileUtils.contentEquals(new File(httpRoot, "updates/notes_2.0.apk"), apk));
		// The install is an ACTION_VIEW activity on the downloaded file's file URI, after which
		// the row reads "Install".
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals("Install", rowView(page, R.id.state_des).getText().toString());
	}

	/** A download that ends after its row left (the app was updated another way) is not installed; the page stays. */
	@Test(timeout = 60000)
	public void downloadEndingAfterItsRowLeftIsNotInstalled() throws Exception {
		assertTrue(runCheck());
		http = new HttpStandIn(httpRoot);
		final ApksMgrUpdate page = openUpdatesPage();
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		ListView list = page.findViewById(R.id.updatelist);
		// The list has not been laid out here yet, so populateItems must run before getChildAt(0)
		// returns the row.
		shadowOf(list).populateItems();
		list.getChildAt(0).findViewById(R.id.update_img).performClick();
		// The app is updated to code 3 and the replace broadcast goes out while the download still
		// runs, which takes its row away.
		install("com.example.notes", 3, "2.0", "Notes");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.notes")));
		waitFor(() -> ShadowToast.showedToast("Download finished"));
		// The download still finishes and says so, but no install activity is started.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	/** A download with no stored row queues nothing, so it is not reported as started. */
	@Test(timeout = 60000)
	public void downloadWithNoStoredRowIsNotReportedStarted() throws Exception {
		// No check ran, so the database holds no row for the URL about to be queued.
		openUpdatesPage();
		final List<String> calls = new ArrayList<String>();
		// The proxy records the name of any callback method invoked, so an empty list at the end
		// means startDownload called back nothing at all.
		MultiDownloadService.setDownload((MultiDownloadItemUpdate.DownloadItemCb) Proxy.newProxyInstance(getClass().getClassLoader(),
				new Class<?>[] { MultiDownloadItemUpdate.DownloadItemCb.class }, (proxy, method, args) -> calls.add(method.getName())));
		assertFalse(MultiDownloadService.startDownload("http://127.0.0.1:18080/updates/notes_2.0.apk", "Notes", "2.0",
				"com.example.notes", false));
		assertTrue(calls.isEmpty());
	}

	/** An element with neither attributes nor content in an RPC reply (here an empty array) is kept. */
	@Test(timeout = 60000)
	public void rpcReplyKeepsAnEmptyElement() throws Exception {
		XmlPullParser parser = new MXParser();
		// Namespace processing is on, so the provider reads the element names as it would on a
		// live stream.
		parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
		// The input is the XML of a checkUpdate request with zero parameters, fed back in as if it
		// were a reply.
		parser.setInput(new StringReader(new JabberRPC(new Envelope("checkUpdate", new Object[0])).getChildElementXML()));
		parser.next(); // the query element
		Envelope reply = ((JabberRPC) new JabberRPCProvider().parseIQ(parser)).toEnvelope();
		assertEquals(0, reply.parameters.length);
	}

	@Test(timeout = 60000)
	public void pauseKeepsPositionAndResumeUsesRange() throws Exception {
		assertTrue(runCheck());
		http = new HttpStandIn(httpRoot);
		File src = new File(httpRoot, "updates/notes_2.0.apk");
		byte[] all = FileUtils.readFileToByteArray(src);
		File apk = new File(UpdateConstantUpdate.DOWNLOAD_FILE, "Notes_2.0");
		apk.getParentFile().mkdirs();
		// The local file has the full length, but only its first 1000 bytes are real and the rest
		// stay zero, so it can only match the source if the download writes from offset 1000 on.
		byte[] part = new byte[all.length];
		System.arraycopy(all, 0, part, 0, 1000); // 1000 bytes fetched so far; the rest is not yet written
		FileUtils.writeByteArrayToFile(apk, part);
		final ApkUpadteDB db = ApkUpadteDB.getInstance(app);
		// Stored position 1000 and state 2, which the page shows as "Pause".
		db.updateDownload("com.example.notes", "Notes", 1000, 30, 2);

		final ApksMgrUpdate page = openUpdatesPage();
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		assertEquals("Pause", rowView(page, R.id.state_des).getText().toString());
		ListView list = page.findViewById(R.id.updatelist);
		// The first tap turns state 2 into 3, shown as "Resume", and keeps position 1000; the
		// second tap resumes from there to state 4.
		list.getChildAt(0).findViewById(R.id.update_img).performClick();
		ShadowLooper.idleMainLooper();
		assertEquals("Resume", rowView(page, R.id.state_des).getText().toString());
		assertEquals(3, db.getEntity("com.example.notes").state);
		assertEquals(1000, db.getEntity("com.example.notes").position);

		list.getChildAt(0).findViewById(R.id.update_img).performClick();
		waitFor(() -> db.getEntity("com.example.notes").state == 4);
		assertTrue(FileUtils.contentEquals(src, apk)); // a download ignoring the Range would differ
	}

	@Test(timeout = 60000)
	public void failedDownloadGoesToRetry() throws Exception {
		assertTrue(runCheck());
		new File(httpRoot, "updates/notes_2.0.apk").delete(); // the server has lost the file
		http = new HttpStandIn(httpRoot);
		final ApksMgrUpdate page = openUpdatesPage();
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		Button all = page.findViewById(R.id.updateall);
		all.performClick();
		// The button reads "Pause all" as soon as it is tapped, before the download has failed.
		assertEquals("Pause all", all.getText().toString());
		// State 7 is the failed state, shown as "Retry" along with a "Download failed" toast.
		waitFor(() -> ApkUpadteDB.getInstance(app).getEntity("com.example.notes").state == 7);
		assertEquals("Download failed", ShadowToast.getTextOfLatestToast());
		assertEquals("Retry", rowView(page, R.id.state_des).getText().toString());
	}

	@Test(timeout = 60000)
	public void noUpdatesAndNoSdCard() throws Exception {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		final ApksMgrUpdate page = Robolectric.buildActivity(ApksMgrUpdate.class).setup().get();
		// Two toasts are expected: "No SD card", then "No updates" as the latest.
		waitFor(() -> shadowOf(app).getShownToasts().size() >= 2);
		assertFalse(page.findViewById(R.id.tv_loading).isShown()); // the spinner makes way
		assertTrue(ShadowToast.showedToast("No SD card"));
		assertEquals("No updates", ShadowToast.getTextOfLatestToast());
	}

	@Test(timeout = 60000)
	public void updateSettingSwitchIsSaved() {
		ApksMgrUpdateSetting setting = Robolectric.buildActivity(ApksMgrUpdateSetting.class).setup().get();
		ListView list = setting.findViewById(R.id.update_setting_list);
		shadowOf(list).populateItems();
		// Item 0 is the notification switch; one tap turns it off and shows the matching toast.
		shadowOf(list).performItemClick(0);
		assertEquals("Update notification turned off", ShadowToast.getTextOfLatestToast());
		// The preferences file is named after the package and opened in mode 0, and
		// update_noti_switch defaults to true, so false here means the tap saved it.
		assertTrue(!app.getSharedPreferences(app.getPackageName(), 0).getBoolean("update_noti_switch", true));
	}

	@Test(timeout = 60000)
	public void replacedPackageLeavesTheUpdateList() throws Exception {
		assertTrue(runCheck());
		openUpdatesPage();
		install("com.example.notes", 3, "2.0", "Notes");
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REPLACED, Uri.parse("package:com.example.notes")));
		// Idling runs the receiver for the replace broadcast; no rows are left, so getAllUpdate
		// gives null.
		ShadowLooper.idleMainLooper();
		assertNull(ApkUpadteDB.getInstance(app).getAllUpdate());
	}

	@Test(timeout = 60000)
	public void notificationOpensTheUpdatesPage() throws Exception {
		assertTrue(runCheck()); // the stand-in answers in the request's namespace, as a server does
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The saved intent is the one inside the notification's PendingIntent, so the page is
		// opened exactly as a tap on the notification would open it.
		Intent open = shadowOf(shadowOf(nm).getNotification(101).contentIntent).getSavedIntent();
		final ApksMgrUpdate page = Robolectric.buildActivity(ApksMgrUpdate.class, open).setup().get();
		assertEquals(android.view.View.VISIBLE, page.findViewById(R.id.main_title_rl).getVisibility());
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		assertEquals("Notes", rowView(page, R.id.name).getText().toString());
	}

	@Test(timeout = 60000)
	public void removedPackageLeavesTheUpdatesPage() throws Exception {
		assertTrue(runCheck());
		final ApksMgrUpdate page = openUpdatesPage();
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		shadowOf(app.getPackageManager()).deletePackage("com.example.notes");
		// After the package is deleted and the broadcast sent, the count bar must go GONE and the
		// list must lay out no rows.
		app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:com.example.notes")));
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.GONE);
		ListView list = page.findViewById(R.id.updatelist);
		shadowOf(list).populateItems();
		assertEquals(0, list.getChildCount());
	}

	@Test(timeout = 60000)
	public void updateOnARowStoredAfterTheServiceStarted() throws Exception {
		assertTrue(runCheck());
		openUpdatesPage(); // the service reads the stored rows: Notes
		// Installing Player at code 5 lets the second check offer 1.7, so its row is stored after
		// the service has already read Notes.
		install("com.example.player", 5, "1.5", "Player"); // a later check also offers Player 1.7
		assertTrue(runCheck());
		TestApks.make(new File(httpRoot, "updates/player_1.7.apk"), "com.example.player", 7, "1.7", "Player");
		http = new HttpStandIn(httpRoot);
		final ApksMgrUpdate page = Robolectric.buildActivity(ApksMgrUpdate.class).setup().get(); // the service runs on
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		ListView list = page.findViewById(R.id.updatelist);
		shadowOf(list).populateItems();
		// Row 1 is Player, row 0 being Notes, and its download must reach state 4 through the
		// service that was already running.
		assertEquals("Player", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
		list.getChildAt(1).findViewById(R.id.update_img).performClick();
		waitFor(() -> ApkUpadteDB.getInstance(app).getEntity("com.example.player").state == 4);
	}

	@Test(timeout = 60000)
	public void checkLeavesNoCollectorOnTheConnection() throws Exception {
		assertTrue(runCheck());
		// transport is read with get(null), so it is a static field; its conn is a Smack
		// Connection.
		Field transport = FoxGuardService.class.getDeclaredField("transport");
		transport.setAccessible(true);
		Field conn = transport.getType().getDeclaredField("conn");
		conn.setAccessible(true);
		Field collectors = org.jivesoftware.smack.Connection.class.getDeclaredField("collectors");
		collectors.setAccessible(true);
		// Smack's collectors collection holds the packet collectors waiting for replies, so an
		// empty one shows every collector used for the RPC was removed once the check ended.
		assertTrue(((java.util.Collection<?>) collectors.get(conn.get(transport.get(null)))).isEmpty());
	}

	/**
	 * Builds a row without a download URL, which the two tests using it do not need.
	 */
	private static ApkUpdateEntity row(String pkg, String name, long code, String version, int state) {
		ApkUpdateEntity row = new ApkUpdateEntity();
		row.setPkgname(pkg);
		row.setName(name);
		row.setVersioncode(code);
		row.setVersionname(version);
		row.state = state;
		return row;
	}

	@Test(timeout = 60000)
	public void refreshedRowsStayStored() {
		ApkUpadteDB db = ApkUpadteDB.getInstance(app);
		// The list handed in holds only Notes, so afterwards Notes must still be stored with
		// version 2.0 rather than deleted.
		db.deletOrUpdate(Collections.singletonList(row("com.example.notes", "Notes", 3, "2.0", 1)), "updateinfo");
		assertEquals("2.0", db.getEntity("com.example.notes", "Notes").getVersionname());
	}

	@Test(timeout = 60000)
	public void resumeFromAServerThatSendsTheWholeFile() throws Exception {
		File src = new File(httpRoot, "updates/notes_2.0.apk");
		final byte[] all = FileUtils.readFileToByteArray(src);
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", HttpStandIn.PORT), 0);
		// A 200 with the full body answers the Range request too, so the downloader cannot simply
		// append from byte 1000.
		server.createContext("/", ex -> { // answers every GET with the whole file, Range or not
			ex.sendResponseHeaders(200, all.length);
			ex.getResponseBody().write(all);
			ex.close();
		});
		server.start();
		try {
			File apk = new File(UpdateConstantUpdate.DOWNLOAD_FILE, "Notes_2.0");
			FileUtils.writeByteArrayToFile(apk, java.util.Arrays.copyOf(all, 1000)); // 1000 bytes fetched so far
			// No listener is passed, and the start offset is 1000 to match the partial file.
			new MultiDownloadItemUpdate(app, null).startDownload("com.example.notes", "Notes", "2.0",
					"http://127.0.0.1:18080/updates/notes_2.0.apk", null, 1000);
			// Appending the whole body after the 1000 kept bytes would give all.length + 1000
			// bytes; the file must end up equal to the source.
			waitFor(() -> FileUtils.contentEquals(src, apk));
		} finally {
			// The server is stopped in finally, so a failed wait does not leave the port taken for
			// later tests.
			server.stop(0);
		}
	}

	/** A layout pass with no measure first, as a scroll gives: the list must have heard of every change. */
	public static void relayout(ListView list) {
		// The bottom grows by one pixel on each call, so the bounds always differ from the last
		// pass; ListView's layout throws IllegalStateException when the adapter's count differs
		// from the one it last heard about.
		list.layout(0, 0, 480, list.getBottom() + 1);
	}

	@Test(timeout = 60000)
	public void reloadKeepsTheShownRowsUntilItIsDone() throws Exception {
		assertTrue(runCheck());
		final ApksMgrUpdate page = Robolectric.buildActivity(ApksMgrUpdate.class).setup().get();
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		ListView list = page.findViewById(R.id.updatelist);
		shadowOf(list).populateItems();
		// The row is deleted from the database before the page is told, so a reload that changed
		// the list's data without notifying would make relayout throw.
		ApkUpadteDB.getInstance(app).deleteUninstallDataInfo("com.example.notes");
		page.onUndownListener(20); // the download service's word that a row went
		relayout(list);
		// Once the reload ends with no rows, the count bar goes GONE.
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.GONE);
	}

	@Test(timeout = 60000)
	public void upToDateRowShowsNoState() throws Exception {
		// Notes is stored as an offer, state 1, and Player as state 0.
		ApkUpadteDB.getInstance(app).insertOrUpdateInfo(row("com.example.notes", "Notes", 3, "2.0", 1), "updateinfo");
		ApkUpadteDB.getInstance(app).insertOrUpdateInfo(row("com.example.player", "Player", 7, "1.7", 0), "updateinfo"); // the newest
		final ApksMgrUpdate page = Robolectric.buildActivity(ApksMgrUpdate.class).setup().get();
		waitFor(() -> page.findViewById(R.id.countrl).getVisibility() == android.view.View.VISIBLE);
		ListView list = page.findViewById(R.id.updatelist);
		// The view returned for row 0 goes back in as convertView for row 1, so Player's row must
		// clear the state text and icon Notes set.
		android.view.View row = list.getAdapter().getView(1, list.getAdapter().getView(0, null, list), list); // Notes' row reused
		assertEquals("", ((TextView) row.findViewById(R.id.state_des)).getText().toString());
		assertNull(((android.widget.ImageView) row.findViewById(R.id.update_img)).getDrawable());
	}

	@Test(timeout = 60000)
	public void destroyedUpdatesPageLetsGo() throws Exception {
		ActivityController<ApksMgrUpdate> page = Robolectric.buildActivity(ApksMgrUpdate.class).setup();
		// The page's handler is read before destroy, so afterwards it can be looked for in
		// Activity_AppMgrMain.handlers.
		Handler handler = page.get().handler;
		page.pause().stop().destroy();
		assertFalse(Activity_AppMgrMain.handlers.contains(handler));
		Field listener = UpdateUndownbsever.class.getDeclaredField("mListener");
		listener.setAccessible(true);
		// The singleton's mListener must be null after destroy, so the destroyed page is no longer
		// held there.
		assertNull(listener.get(UpdateUndownbsever.getInstance(app)));
	}
}
