package com.android.filetransfer;

import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.ListView;

import com.android.filebrowser.Browser;
import com.android.filetransfer.activity.Activity_ConnectManager;
import com.android.filetransfer.activity.Activity_FileTransfer;
import com.android.filetransfer.activity.Activity_Main1;
import com.android.filetransfer.service.FileTransferService;
import com.android.managementmaster.R;
import com.android.managementmaster.util.DeviceInfo;
import com.app.wifi.manager.WifiApManager;
import com.app.wifi.manager.WifiConnector;
import com.normerex.transfer.TransferServer;

import org.apache.commons.io.IOUtils;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Test support for tab A: the app's side (shadow SD card, the real FileTransferService handed to bindService)
 * and the loopback peer, a PeerPhone loaded with the protocol classes in a class loader of its own.
 */
public class Peer {

	/** What a test asks of the peer; PeerPhone does it. */
	public interface Phone {
		String poll();

		void announce(boolean on);

		void serve(boolean accept) throws IOException;

		void login(String host);

		void send(File... files);

		void hold();

		void release();

		void close() throws IOException;
	}

	public static File sd;
	public static FileTransferService service;
	private static Activity openConnections;

	/**
	 * The app as a phone starts it: storage mounted with free space, the data folder under it, Wi-Fi
	 * singletons new, announcements to loopback, and the service bound by the screens.
	 */
	public static void startApp() throws Exception {
		// Announcements are sent to loopback so that the in-process peer receives them.
		System.setProperty("transfer.broadcast", "127.0.0.1");
		sd = Browser.sd();
		DeviceInfo.appDataPath = new File(sd, "ManagementMaster").getPath();
		// Each singleton's static "instance" is reset so the next call builds a fresh one.
		clear(WifiApManager.class);
		clear(WifiConnector.class);
		service = com.android.managementmaster.Phone.transferService();
	}

	/** Process singletons outlive a test here, as they would not outlive the app on a phone. */
	private static void clear(Class<?> c) throws Exception {
		Field f = c.getDeclaredField("instance");
		f.setAccessible(true);
		f.set(null, null);
	}

	/** Whether the app's transfer server (the service's TransferServer) holds a listening socket. */
	public static boolean listening() throws Exception {
		// This is two reflective steps: the service's server object, then that server's socket.
		// The server is null before it starts.
		Field f = FileTransferService.class.getDeclaredField("serverSocket");
		f.setAccessible(true);
		Object server = f.get(service);
		Field s = TransferServer.class.getDeclaredField("serverSocket");
		s.setAccessible(true);
		ServerSocket socket = server == null ? null : (ServerSocket) s.get(server);
		return socket != null && socket.isBound() && !socket.isClosed();
	}

	/** Whether port can be bound (a closed listener frees it only once its accepting thread has left). */
	public static boolean free(int port) {
		// try-with-resources closes the probe socket at once, so a successful check leaves the
		// port free.
		try (ServerSocket socket = new ServerSocket(port)) {
			return true;
		} catch (IOException e) {
			return false;
		}
	}

	public static void stopApp(Phone phone) throws Exception {
		if (phone != null) {
			phone.close();
		}
		if (openConnections != null) {
			openConnections.finish(); // closed before its service ends, as on a phone; else its empty state starts the service again
			openConnections = null;
		}
		// onDestroy is called directly because nothing else ends the service here.
		service.onDestroy();
		// selectedFiles is static, and clearing it keeps one test's selection out of the next.
		Activity_FileTransfer.selectedFiles.clear();
		// Lets work posted during shutdown run before the next test.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** A peer at ip (127.0.0.x) that announces port and saves what it gets in inbox. */
	public static Phone start(String ip, int port, File inbox) throws Exception {
		inbox.mkdirs();
		final ClassLoader parent = Peer.class.getClassLoader();
		// Classes under these prefixes are defined again from the same bytes, so the peer holds
		// its own copies of their static state, apart from the app's. Everything else, including
		// the Phone interface, comes from the parent, so the cast below works.
		ClassLoader own = new ClassLoader(parent) {
			@Override
			protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
				if (!name.startsWith("com.normerex.transfer.") && !name.startsWith("com.b.")
						&& !name.startsWith(PeerPhone.class.getName())) {
					return super.loadClass(name, resolve);
				}
				// Takes the per-name lock and checks for an earlier definition, because defining
				// one name twice in a loader fails.
				synchronized (getClassLoadingLock(name)) {
					Class<?> c = findLoadedClass(name);
					if (c == null) {
						byte[] b = bytes(parent.getResourceAsStream(name.replace('.', '/') + ".class"));
						c = defineClass(name, b, 0, b.length);
					}
					return c;
				}
			}
		};
		return (Phone) own.loadClass(PeerPhone.class.getName()).getConstructor(String.class, int.class, File.class)
				.newInstance(ip, port, inbox);
	}

	private static byte[] bytes(InputStream in) throws ClassNotFoundException {
		try (InputStream stream = in) {
			return IOUtils.toByteArray(stream);
		} catch (IOException e) {
			throw new ClassNotFoundException(e.toString());
		}
	}

	/** Runs the app's main looper until the peer reports event; other events on the way are passed over. */
	public static void await(Phone phone, String event) throws Exception {
		List<String> seen = new ArrayList<String>();
		long end = System.currentTimeMillis() + 40000;
		while (System.currentTimeMillis() < end) {
			// Drains every event queued so far before the looper runs again.
			for (String e; (e = phone.poll()) != null;) {
				if (e.equals(event)) {
					return;
				}
				seen.add(e);
			}
			// Runs 50 ms of main-looper time, then sleeps for real so the app's own threads can
			// move on.
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		fail("peer never reported " + event + "; it reported " + seen);
	}

	/** Runs the app's main looper until done, for at most 40 s of real time (the app's threads and clocks are real). */
	public static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 40000;
		while (!done.call() && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(10);
		}
		// Calls done once more after the deadline so a late success still passes.
		assertTrue("timed out", done.call());
	}

	/** The connections screen as the home grid's last cell opens it, once bound (the wait dialog gone). */
	public static Activity connections() throws Exception {
		Activity main1 = Robolectric.buildActivity(Activity_Main1.class).setup().get();
		((GridView) Browser.view(main1, "gridView1")).performItemClick(null, 5, 5);
		Activity connections = Robolectric.buildActivity(Activity_ConnectManager.class, started()).setup().get();
		// Kept so stopApp can finish it before the service ends.
		openConnections = connections;
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return connections;
	}

	/**
	 * From the transfer screen's state bar to the connections screen, where the announced peer is tapped and
	 * accepts; the connections screen closes and the transfer screen comes back in front, connected.
	 */
	public static void connect(ActivityController<Activity_FileTransfer> transfer, Phone phone) throws Exception {
		phone.serve(true);
		phone.announce(true);
		Browser.view(transfer.get(), "filetransfer").findViewById(R.id.button1).performClick();
		// The transfer screen is paused and stopped, as it would be when the connections screen
		// covers it.
		transfer.pause().stop();
		final ActivityController<Activity_ConnectManager> connections =
				Robolectric.buildActivity(Activity_ConnectManager.class, started()).setup();
		final ListView list = (ListView) Browser.view(connections.get(), "lvFriendList");
		// Exactly one peer is expected, the one announcing.
		waitFor(() -> list.getAdapter().getCount() == 1);
		Browser.click(list, 0);
		await(phone, "login visitor@1");
		phone.announce(false);
		waitFor(() -> connections.get().isFinishing());
		connections.pause().stop().destroy();
		transfer.restart().resume();
	}

	/** The activity a tap started, from the app's list of started activities. */
	public static Intent started() {
		return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
	}

	/** A file of size bytes with no "SEOF" in it (the in-band cancel mark). */
	public static File file(File dir, String name, int size) throws IOException {
		dir.mkdirs();
		File f = new File(dir, name);
		byte[] data = new byte[size];
		for (int i = 0; i < size; i++) {
			// Bytes cycle through the 23 letters 'a' to 'w' (i = 23 gives 'a' again), so the
			// uppercase letters of "SEOF" never appear.
			data[i] = (byte) ('a' + i % 23);
		}
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		return f;
	}

	public static Activity tab(Activity transfer, String id) throws Exception {
		Field f = Activity_FileTransfer.class.getDeclaredField("localActivityManager");
		f.setAccessible(true);
		// Gets a tab's activity by its id from the transfer screen's private LocalActivityManager.
		return ((android.app.LocalActivityManager) f.get(transfer)).getActivity(id);
	}
}
