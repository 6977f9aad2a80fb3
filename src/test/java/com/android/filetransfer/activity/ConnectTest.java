package com.android.filetransfer.activity;

import static com.android.filebrowser.Browser.click;
import static com.android.filebrowser.Browser.idle;
import static com.android.filebrowser.Browser.row;
import static com.android.filebrowser.Browser.text;
import static com.android.filebrowser.Browser.view;
import static com.android.filetransfer.Peer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.ListView;

import com.android.filetransfer.TabTest;
import com.android.filetransfer.adapter.ClientInfo;
import com.android.filetransfer.adapter.ConnectMgrAdapter;
import com.android.managementmaster.R;
import com.app.wifi.manager.WifiApManager;
import com.app.wifi.manager.WifiConnector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** Tab A: finding peers, logging in either way, disconnecting. */
public class ConnectTest extends TabTest {

	/**
	 * Looks only at fields declared on the owner's own runtime class, because getDeclaredField
	 * does not search superclasses; an inherited field throws NoSuchFieldException.
	 */
	private static Object field(Object owner, String name) throws Exception {
		Field f = owner.getClass().getDeclaredField(name);
		f.setAccessible(true);
		return f.get(owner);
	}

	/** The service holds a new TransferServer whose socket listens. */
	private static boolean listeningAgain(Object old) throws Exception {
		// The service's "serverSocket" field holds a server object, and that object holds the
		// actual ServerSocket under the same name, so two reads are needed.
		Object server = field(service, "serverSocket");
		// A null server, or the very object seen before the refusal, counts as not restarted yet,
		// so the caller keeps polling instead of passing on the old socket.
		if (server == null || server == old) {
			return false;
		}
		ServerSocket socket = (ServerSocket) field(server, "serverSocket");
		// A socket that is bound and not closed is the one accepting the next login.
		return socket != null && socket.isBound() && !socket.isClosed();
	}

	@Before
	public void setUp() throws Exception {
		// The peer's inbox sits beside sd rather than inside it, so files it receives never show
		// up in the app's own storage listing.
		phone = start("127.0.0.2", 9091, new File(sd.getParentFile(), "peer-inbox"));
	}

	/** The Wi-Fi helpers that the service makes keep the application, not the service, for the process. */
	@Test(timeout = 60000)
	public void wifiHelpersKeepTheApplication() throws Exception {
		// assertSame needs the exact application object in each singleton's "context" field; an
		// equal but different context fails.
		Context app = RuntimeEnvironment.getApplication();
		assertSame(app, field(WifiConnector.getInstance(app), "context"));
		assertSame(app, field(WifiApManager.getInstance(app), "context"));
	}

	/**
	 * Wi-Fi is switched off before the screen is built, so it opens straight into the no-Wi-Fi
	 * state with the peer list GONE.
	 */
	@Test(timeout = 60000)
	public void withoutWifiTheNoWifiPanelShows() throws Exception {
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		Activity connections = connections();
		assertEquals(View.VISIBLE, view(connections, "rlNowifiMain").getVisibility());
		assertEquals(View.GONE, view(connections, "lvFriendList").getVisibility());
	}

	@Test(timeout = 60000)
	public void announcedPeerIsListedAndDroppedWhenSilent() throws Exception {
		// The list starts empty; one announce(true) must give exactly one row named "peer", and
		// announce(false) must bring the count back to 0 and show llNoFriend.
		Activity connections = connections();
		final ListView list = (ListView) view(connections, "lvFriendList");
		phone.announce(true);
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("peer", text(row(list, 0), "tvFriendName"));
		assertEquals(View.VISIBLE, list.getVisibility());
		phone.announce(false);
		waitFor(() -> list.getAdapter().getCount() == 0);
		assertEquals(View.VISIBLE, view(connections, "llNoFriend").getVisibility());
	}

	@Test(timeout = 60000)
	public void peerAcceptsTheLoginThenDisconnectCloses() throws Exception {
		// The screen is opened on page 4 and connected through the shared helper; after that rl2
		// holds the peer's name and button2 disconnects, which the peer reports as "closed" before
		// rl1 comes back.
		ActivityController<Activity_FileTransfer> transfer = Robolectric.buildActivity(Activity_FileTransfer.class,
				new Intent().putExtra("page", 4)).setup();
		connect(transfer, phone);
		View bar = view(transfer.get(), "filetransfer");
		assertEquals(View.VISIBLE, view(bar, "rl2").getVisibility());
		assertEquals("peer", text(bar, "textView1"));
		view(bar, "button2").performClick();
		await(phone, "closed");
		assertEquals(View.VISIBLE, view(bar, "rl1").getVisibility());
	}

	/** Also: neither side prints the login's password. */
	@Test(timeout = 60000)
	public void peerRefusesTheLogin() throws Exception {
		// The peer is set to refuse before it announces itself, so the app's login is refused; the
		// expected outcome is the socket_connect_refuse toast.
		phone.serve(false);
		phone.announce(true);
		Activity connections = connections();
		final ListView list = (ListView) view(connections, "lvFriendList");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// System.out is swapped only around the click and the peer's receipt of the login, and put
		// back in finally so a failed await cannot leave later tests printing into the buffer.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		System.setOut(new PrintStream(log, true));
		try {
			click(list, 0);
			await(phone, "login visitor@1");
		} finally {
			System.setOut(out);
		}
		// The captured output is the assertion message, so a failure shows what was printed next
		// to the login text it must not contain.
		assertFalse(log.toString(), log.toString().contains("LOGI@visitor@1"));
		final String refused = connections.getString(R.string.socket_connect_refuse);
		waitFor(() -> refused.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test(timeout = 60000)
	public void incomingLoginIsRefusedThenAccepted() throws Exception {
		final Activity connections = connections();
		phone.login("127.0.0.1");
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("peer wants to connect to you", text(confirm.getWindow().getDecorView(), "textView2"));
		// The server is read before the refuse click, because by the time the peer sees "closed"
		// the app may already have put a new one in its place.
		final Object refusedOn = field(service, "serverSocket");
		confirm.findViewById(R.id.button2).performClick();
		// The peer must first receive "151" after the refusal; the second round below expects
		// "150" after acceptance.
		await(phone, "151");
		await(phone, "closed");
		waitFor(() -> listeningAgain(refusedOn)); // after a refusal the app restarts its server; log in once it listens

		phone.login("127.0.0.1");
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		ShadowDialog.getLatestDialog().findViewById(R.id.button1).performClick();
		await(phone, "150");
		// Acceptance ends the connections screen, and the intent it started is handed unchanged to
		// a new transfer screen so that screen sees the same extras.
		waitFor(() -> connections.isFinishing());
		Intent opened = started();
		assertEquals(2013, opened.getIntExtra("flag", 0));
		Activity transfer = Robolectric.buildActivity(Activity_FileTransfer.class, opened).setup().get();
		waitFor(() -> view(view(transfer, "filetransfer"), "rl2").getVisibility() == View.VISIBLE);
		assertEquals("peer", text(view(transfer, "filetransfer"), "textView1"));
	}

	/** Wi-Fi going off reaches WifiStateReceiver (hotspot off too), which stops the listening server: 9090 is free. */
	@Test(timeout = 60000)
	public void wifiGoingOffStopsTheListeningServer() throws Exception {
		connections();
		// The server must be listening first, so the later free(9090) proves it was stopped rather
		// than never started.
		waitFor(() -> listening());
		((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(false);
		// The state broadcast is sent by hand with WIFI_STATE_DISABLED, so the receiver gets
		// exactly the disabled state.
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.WIFI_STATE_CHANGED_ACTION)
				.putExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_DISABLED));
		waitFor(() -> free(9090));
	}

	/** A change of signal strength also reaches WifiStateReceiver: the server keeps listening. */
	@Test(timeout = 60000)
	public void signalStrengthChangeKeepsTheServerListening() throws Exception {
		connections();
		waitFor(() -> listening());
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(WifiManager.RSSI_CHANGED_ACTION));
		// idle runs the main looper, so the receiver has already handled the broadcast when
		// listening is checked.
		idle();
		assertTrue(listening());
	}

	/** A row reused for a peer whose header is no number shows and holds that peer. */
	@Test
	public void reusedRowShowsAPeerWhoseHeaderIsNoNumber() {
		// Two peers with headers "1" and "x" give rows "peer1" and "peerx".
		List<ClientInfo> peers = new ArrayList<ClientInfo>();
		for (String header : new String[] {"1", "x"}) {
			ClientInfo peer = new ClientInfo();
			peer.setName("peer" + header);
			peer.setHeader(header);
			peers.add(peer);
		}
		ConnectMgrAdapter adapter = new ConnectMgrAdapter(RuntimeEnvironment.getApplication(), peers);
		// The row made for position 0 goes back in as convertView for position 1, so the adapter
		// must rebind a reused row; the checks expect "peerx" and the second ClientInfo as the tag
		// on the name view.
		View row = adapter.getView(1, adapter.getView(0, null, null), null);
		assertEquals("peerx", text(row, "tvFriendName"));
		assertEquals(peers.get(1), ((ConnectMgrAdapter.FriendViewHolder) row.getTag()).name.getTag());
	}
}
