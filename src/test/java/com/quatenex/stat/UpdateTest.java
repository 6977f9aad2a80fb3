/*
 * Tests UpdateChecker and UpdateActivity against HttpStandIn, which serves a temporary folder
 * holding version.json and update/ManagementMaster.apk. check runs the manual update check and
 * waits for the dialog with the given title. download starts UpdateActivity and waits until it
 * either finishes or shows its retry panel. assertInstallerStarted checks that the install intent
 * names a file holding exactly the served bytes and that progress reads 100%. Covered cases: a
 * newer version is offered, downloaded and installed; a newer version is found even when listed
 * second; a current-only list reports the latest version; a removed SD card refuses the download;
 * and a failed download succeeds on retry.
 */
package com.quatenex.stat;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.TextView;

import com.android.managementmaster.Phone;
import com.android.managementmaster.R;
import com.quatenex.stat.activity.UpdateActivity;
import com.quatenex.stat.utils.Config;
import com.quatenex.stat.utils.UpdateChecker;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubs.HttpStandIn;

/** The update check against the HTTP stand-in, the download and the installer; no SD card, failed download. */
@RunWith(RobolectricTestRunner.class)
public class UpdateTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private HttpStandIn server;
	private Activity activity;
	private File apk;
	/**
	 * 50000 bytes, filled from Random(1) so the content is the same on every run.
	 */
	private byte[] apkBytes = new byte[50000];

	@Before
	public void setUp() throws Exception {
		// The update folder must exist before the served files are written into it.
		new File(folder.getRoot(), "update").mkdir();
		apk = new File(folder.getRoot(), "update/ManagementMaster.apk");
		new Random(1).nextBytes(apkBytes);
		server = new HttpStandIn(folder.getRoot());
		Phone.card();
		// A plain Activity hosts the dialogs and records the activities they start.
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * For example, serveVersion(1, 2) writes a JSON array of two objects with verCode 1 and 2,
	 * each with the same two description lines.
	 */
	private void serveVersion(int... verCodes) throws Exception {
		StringBuilder json = new StringBuilder();
		for (int verCode : verCodes) {
			json.append(json.length() == 0 ? "[" : ",").append("{\"verCode\":" + verCode
					+ ",\"descriptionArray\":[{\"description\":\"Faster scan\"},{\"description\":\"New menu\"}]}");
		}
		Files.write(new File(folder.getRoot(), "update/version.json").toPath(), json.append("]").toString().getBytes());
	}

	private static View view(Dialog dialog, String name) {
		// Ids are looked up by name in the app's package.
		return dialog.findViewById(dialog.getContext().getResources().getIdentifier(name, "id", "com.android.managementmaster"));
	}

	/** Runs the manual check and returns the dialog it ends with, once it shows the given title. */
	private Dialog check(int title) throws Exception {
		new UpdateChecker(activity).checkUpdate(true);
		String expected = activity.getString(title);
		// Loops with no limit (the test timeout bounds it) until the latest dialog shows the
		// expected title and is showing, since an earlier dialog may be the latest one at first.
		while (true) {
			ShadowLooper.idleMainLooper();
			Dialog dialog = ShadowDialog.getLatestDialog();
			View text = dialog == null ? null : view(dialog, "textView1");
			if (text != null && expected.equals(((TextView) text).getText().toString()) && dialog.isShowing()) {
				return dialog;
			}
			Thread.sleep(10);
		}
	}

	private UpdateActivity download(Intent intent) throws Exception {
		UpdateActivity update = Robolectric.buildActivity(UpdateActivity.class, intent).setup().get();
		// Stops when the activity finishes after a download, or when update_rl becomes visible, as
		// it does after a failed download.
		while (!update.isFinishing() && update.findViewById(R.id.update_rl).getVisibility() != View.VISIBLE) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		return update;
	}

	private void assertInstallerStarted(UpdateActivity update) throws Exception {
		assertTrue(update.isFinishing());
		Intent install = shadowOf(update).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		// The file named by the install intent must hold the served bytes.
		assertArrayEquals(apkBytes, Files.readAllBytes(new File(install.getData().getPath()).toPath()));
		assertEquals("100%", ((TextView) update.findViewById(R.id.tvPb)).getText().toString());
	}

	@Test(timeout = 30000)
	public void newerVersionIsOfferedDownloadedAndInstalled() throws Exception {
		// verCode 2 is newer than the installed version, which latestVersionSaysSo treats as 1.
		serveVersion(2);
		Files.write(apk.toPath(), apkBytes);
		Dialog dialog = check(R.string.update_note);
		assertEquals("Faster scan\nNew menu", ((TextView) view(dialog, "textView2")).getText().toString());
		view(dialog, "button1").performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(UpdateActivity.class.getName(), intent.getComponent().getClassName());
		// The server address handed to UpdateActivity.
		assertEquals("http://127.0.0.1:18080", intent.getStringExtra("server"));
		assertInstallerStarted(download(intent));
	}

	@Test(timeout = 30000)
	public void newerVersionListedAfterTheInstalledOneIsOffered() throws Exception {
		serveVersion(1, 2);
		check(R.string.update_note);
	}

	@Test(timeout = 30000)
	public void latestVersionSaysSo() throws Exception {
		serveVersion(1);
		Dialog dialog = check(R.string.update_note1);
		assertEquals(activity.getString(R.string.update_lastest), ((TextView) view(dialog, "textView2")).getText().toString());
	}

	@Test(timeout = 30000)
	public void noSdCardRefusesTheDownload() throws Exception {
		serveVersion(2);
		Dialog dialog = check(R.string.update_note);
		// Storage is removed only after the dialog appears, so the check itself ran with storage
		// present.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
		view(dialog, "button1").performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());
		assertEquals(activity.getString(R.string.update_no_sdcard), ShadowToast.getTextOfLatestToast());
	}

	@Test(timeout = 30000)
	public void failedDownloadOffersRetry() throws Exception {
		new Config(activity).loadConfig(); // as UpdateChecker does before it starts UpdateActivity
		Intent intent = new Intent(activity, UpdateActivity.class).putExtra("server", "http://127.0.0.1:18080");
		// The apk is not written yet, so the download fails and the activity stays open.
		UpdateActivity update = download(intent);
		assertTrue(!update.isFinishing());
		Files.write(apk.toPath(), apkBytes);
		update.findViewById(R.id.update_btnretry).performClick();
		// Retrying hides the failure panel at once, before the new download completes.
		assertEquals(View.GONE, update.findViewById(R.id.update_rl).getVisibility());
		while (!update.isFinishing()) {
			ShadowLooper.idleMainLooper();
			Thread.sleep(10);
		}
		assertInstallerStarted(update);
	}
}
