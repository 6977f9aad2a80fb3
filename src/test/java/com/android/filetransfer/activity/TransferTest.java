package com.android.filetransfer.activity;

import static com.android.filebrowser.Browser.click;
import static com.android.filebrowser.Browser.row;
import static com.android.filebrowser.Browser.text;
import static com.android.filebrowser.Browser.view;
import static com.android.filetransfer.Peer.*;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.android.filebrowser.Browser;
import com.android.filebrowser.activity.Activity_Sdcards;
import com.android.filetransfer.TabTest;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardOpenOption;

/** Tab A: sending the selection to the peer (and cancelling), receiving from it. */
public class TransferTest extends TabTest {
	private File inbox;
	private ActivityController<Activity_FileTransfer> transfer;

	@Before
	public void setUp() throws Exception {
		inbox = new File(sd.getParentFile(), "peer-inbox");
		// The inbox is emptied so that a file left by an earlier test cannot satisfy same() or the
		// existence check.
		Browser.delete(inbox);
		phone = start("127.0.0.2", 9091, inbox);
		transfer = Robolectric.buildActivity(Activity_FileTransfer.class, new Intent().putExtra("page", 4)).setup();
	}

	/** Taps the named files on the files page. */
	private void pick(String... names) throws Exception {
		final ListView files = (ListView) view(tab(transfer.get(), "E"), "listView1");
		waitFor(() -> files.getAdapter().getCount() > 0);
		for (String name : names) {
			for (int i = 0; i < files.getAdapter().getCount(); i++) {
				// Names are matched as shown on the current page. A name not shown there is not
				// tapped.
				if (name.equals(text(row(files, i), "textView1"))) {
					click(files, i);
				}
			}
		}
	}

	private void send() {
		view(view(transfer.get(), "filetransfer"), "button3").performClick();
	}

	/** The dialog on top when it is the one holding view id. */
	private static Dialog showing(int id) {
		Dialog d = ShadowDialog.getLatestDialog();
		// This returns null unless the dialog on top holds the id, so waitFor keeps polling until
		// that dialog is shown.
		return d != null && d.isShowing() && d.findViewById(id) != null ? d : null;
	}

	/** The transfer's progress dialog (one for the screen), shown at some point in the test. */
	private static View progress() {
		// All dialogs shown are searched, so this still finds the progress dialog after it has
		// gone.
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d.findViewById(R.id.progressBar1) != null) {
				return d.getWindow().getDecorView();
			}
		}
		return null;
	}

	private static void same(File a, File b) throws Exception {
		assertArrayEquals(Files.readAllBytes(a.toPath()), Files.readAllBytes(b.toPath()));
	}

	/** Picks the card's files, connects and sends them: the peer checks each MD5, the app says it has finished. */
	private void sendToThePeer(File... files) throws Exception {
		String[] names = new String[files.length];
		for (int i = 0; i < files.length; i++) {
			names[i] = files[i].getName();
		}
		pick(names);
		connect(transfer, phone);
		send();
		// There is one "md5 ok" for each file. f only counts them.
		for (File f : files) {
			await(phone, "md5 ok");
		}
		final String finished = transfer.get().getString(R.string.send_finish);
		waitFor(() -> finished.equals(ShadowToast.getTextOfLatestToast()));
		for (File f : files) {
			same(f, new File(inbox, f.getName()));
		}
	}

	@Test(timeout = 90000)
	public void selectedFilesReachThePeerWithTheirMd5() throws Exception {
		sendToThePeer(file(sd, "a.bin", 300000), file(sd, "b.txt", 10));
		// After the send, the progress dialog names the last file.
		assertEquals("b.txt", text(progress(), "textView3"));
	}

	/** A name holding '@' and content holding the four bytes of the cancel mark reach the peer whole. */
	@Test(timeout = 90000)
	public void atInTheNameAndTheCancelMarkInTheContentReachThePeer() throws Exception {
		File f = file(sd, "mark@2x.bin", 10000);
		// WRITE without TRUNCATE_EXISTING overwrites the first four bytes and keeps the file at
		// 10000 bytes.
		Files.write(f.toPath(), "SEOF".getBytes(), StandardOpenOption.WRITE);
		sendToThePeer(f);
	}

	@Test(timeout = 90000)
	public void cancelDuringASendStopsItAtThePeer() throws Exception {
		// 32 << 20 is 33554432 bytes, enough to fill the socket while the peer reads nothing.
		file(sd, "big.bin", 32 << 20);
		pick("big.bin");
		connect(transfer, phone);
		// hold() comes before send() so the gate is in place when onRecv answers "200".
		phone.hold(); // the peer reads nothing yet, so the send is under way when cancel is pressed
		send();
		waitFor(() -> showing(R.id.progressBar1) != null
				&& ((ProgressBar) showing(R.id.progressBar1).findViewById(R.id.progressBar1)).getProgress() > 0);
		showing(R.id.progressBar1).findViewById(R.id.button1).performClick();
		// After the cancel, release() lets the peer read the data that is pending, up to the
		// cancel.
		phone.release();
		await(phone, "cancelled big.bin");
		final String cancelled = transfer.get().getString(R.string.cancel_send_file);
		waitFor(() -> cancelled.equals(ShadowToast.getTextOfLatestToast()));
		// A cancelled file is not kept in the peer's inbox.
		assertFalse(new File(inbox, "big.bin").exists());
	}

	@Test(timeout = 90000)
	public void filesFromThePeerAreSavedThenOpenedAndThePeerClosing() throws Exception {
		File out = new File(sd.getParentFile(), "peer-out");
		File c = file(out, "c.bin", 200000);
		File d = file(out, "d.txt", 5);
		connect(transfer, phone);
		phone.send(c, d);
		await(phone, "sent");
		waitFor(() -> showing(R.id.textView2) != null);
		Dialog open = showing(R.id.textView2);
		assertEquals(transfer.get().getString(R.string.open_message), text(open.getWindow().getDecorView(), "textView2"));
		assertEquals("d.txt", text(progress(), "textView3"));
		assertEquals(View.GONE, view(progress(), "button1").getVisibility()); // no cancel while receiving
		same(c, new File(DeviceInfo.appDataPath, "c.bin"));
		same(d, new File(DeviceInfo.appDataPath, "d.txt"));
		open.findViewById(R.id.button1).performClick();
		Intent folder = started();
		assertEquals(Activity_Sdcards.class.getName(), folder.getComponent().getClassName());
		assertEquals(DeviceInfo.appDataPath, folder.getStringExtra("path"));

		// Closing the peer ends the connection, and the bar returns to rl1.
		phone.close();
		final View bar = view(transfer.get(), "filetransfer");
		waitFor(() -> view(bar, "rl1").getVisibility() == View.VISIBLE);
		assertTrue(view(bar, "rl2").getVisibility() == View.GONE);
	}

	/** An empty file, then a 24-byte one, to the peer and from it: each is saved and the next one follows. */
	@Test(timeout = 90000)
	public void emptyFileAndTheNextOneGoBothWays() throws Exception {
		// The empty file comes first, so the test shows that a zero-length file does not take the
		// next file's bytes.
		sendToThePeer(file(sd, "empty.txt", 0), file(sd, "a.txt", 24));

		File out = new File(sd.getParentFile(), "peer-out");
		File empty2 = file(out, "empty2.txt", 0);
		File b = file(out, "b.txt", 24);
		phone.send(empty2, b);
		await(phone, "sent");
		waitFor(() -> showing(R.id.textView2) != null); // the open dialog after the last file
		same(empty2, new File(DeviceInfo.appDataPath, "empty2.txt"));
		same(b, new File(DeviceInfo.appDataPath, "b.txt"));
	}
}
