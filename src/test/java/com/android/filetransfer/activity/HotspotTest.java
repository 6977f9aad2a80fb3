package com.android.filetransfer.activity;

import static com.android.filebrowser.Browser.click;
import static com.android.filebrowser.Browser.row;
import static com.android.filebrowser.Browser.text;
import static com.android.filebrowser.Browser.view;
import static com.android.filetransfer.Peer.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.DhcpInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.ScanResult;
import android.net.wifi.SupplicantState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.android.filetransfer.TabTest;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.util.Arrays;

/** Tab A: creating a hotspot and joining a peer's, on Robolectric's WifiManager. */
public class HotspotTest extends TabTest {

	/** The wait dialog goes (message 2012: dismiss and refresh) once the code reports the failure. */
	private static void waitsUntilTheFailure() throws Exception {
		waitFor(() -> ShadowDialog.getLatestDialog().isShowing());
		// The 40 s limit covers both the 28 s of status polling and the 30 s join time-out.
		long end = System.currentTimeMillis() + 40000;
		while (ShadowDialog.getLatestDialog().isShowing() && System.currentTimeMillis() < end) {
			// Idling the main looper runs the posted messages, among them 2012. The sleep gives
			// background threads time to move.
			ShadowLooper.idleMainLooper();
			Thread.sleep(200);
		}
		// The test fails if the dialog still shows after 40 s.
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}

	/** setWifiApEnabled is not on SDK 35's WifiManager: the status polling gives up after 14 checks (28 s). */
	@Test(timeout = 60000)
	public void hotspotThatNeverComesUpEndsInTheNoWifiPanel() throws Exception {
		Activity connections = connections();
		assertEquals("Create hotspot", ((Button) view(connections, "btStartAp")).getText().toString());
		view(connections, "btStartAp").performClick();
		waitsUntilTheFailure();
		assertFalse(wifi().isWifiEnabled()); // turned off for the hotspot
		assertEquals(View.VISIBLE, view(connections, "rlNowifiMain").getVisibility());
	}

	/** Robolectric reports no supplicant state change for the added network: the 30 s time-out reports the failure. */
	@Test(timeout = 60000)
	public void joiningAListedHotspotThatNeverConnectsEndsInTheListAgain() throws Exception {
		ScanResult ap = new ScanResult();
		ap.SSID = "17AMM-peer3";
		shadowOf(wifi()).setScanResults(Arrays.asList(ap));
		Activity connections = connections();
		final ListView list = (ListView) view(connections, "lvFriendList");
		waitFor(() -> list.getAdapter().getCount() == 1);
		// The list shows the peer's name, taken from the hotspot's SSID.
		assertEquals("peer", text(row(list, 0), "tvFriendName"));
		click(list, 0);
		waitsUntilTheFailure();
		// The added network's SSID is stored in quotes, as WifiConfiguration expects for a plain
		// SSID.
		assertEquals("\"17AMM-peer3\"", wifi().getConfiguredNetworks().get(0).SSID);
		// The test waits until the peer is listed again.
		waitFor(() -> list.getAdapter().getCount() == 1); // the scan runs again
	}

	/** Already on the hotspot (a phone reports its SSID quoted): the join logs in to the peer at the gateway. */
	@Test(timeout = 60000)
	public void joiningTheHotspotThePhoneIsOnLogsInToThePeer() throws Exception {
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("17AMM-peer3"); // getSSID() gives "\"17AMM-peer3\""
		shadowOf(wifi()).setConnectionInfo(info);
		tapThePeersHotspot();
		waitFor(() -> free(9090)); // the app gives up its own server before it joins
		phone.serve(true);
		await(phone, "login visitor@1");
	}

	/** The supplicant completes while the network still connects: the join waits for it, then logs in to the peer. */
	@Test(timeout = 60000)
	public void joiningAHotspotThatConnectsAfterTheSupplicantLogsInToThePeer() throws Exception {
		tapThePeersHotspot();
		// The connection info is set only after the network is added, so the join sees the hotspot
		// appear while it waits.
		waitFor(() -> free(9090) && !wifi().getConfiguredNetworks().isEmpty()); // the network is added
		phone.serve(true);
		WifiInfo info = ShadowWifiInfo.newInstance();
		shadowOf(info).setSSID("17AMM-peer3");
		shadowOf(info).setSupplicantState(SupplicantState.COMPLETED);
		shadowOf(wifi()).setConnectionInfo(info);
		// CONNECTING with the supplicant COMPLETED must count as neither failure nor success.
		network(DetailedState.CONNECTING, WifiManager.SUPPLICANT_STATE_CHANGED_ACTION);
		assertTrue(ShadowDialog.getLatestDialog().isShowing()); // no failure yet
		network(DetailedState.CONNECTED, WifiManager.NETWORK_STATE_CHANGED_ACTION);
		await(phone, "login visitor@1");
	}

	/** The peer's hotspot is listed (its gateway 127.0.0.2, where the peer listens on 9090) and tapped. */
	private void tapThePeersHotspot() throws Exception {
		ScanResult ap = new ScanResult();
		ap.SSID = "17AMM-peer3";
		shadowOf(wifi()).setScanResults(Arrays.asList(ap));
		DhcpInfo dhcp = new DhcpInfo();
		// DhcpInfo stores the address with the first byte lowest: 127 + (2 << 24) = 33554559, read
		// as 127.0.0.2.
		dhcp.gateway = 127 | 2 << 24; // 127.0.0.2
		shadowOf(wifi()).setDhcpInfo(dhcp);
		// Here the peer uses 9090, the port the join logs in to at the gateway.
		phone = start("127.0.0.2", 9090, new File(sd.getParentFile(), "peer-inbox"));
		final ListView list = (ListView) view(connections(), "lvFriendList");
		// The test also waits for the app's own server, so the later free(9090) shows that the
		// join gave it up.
		waitFor(() -> list.getAdapter().getCount() == 1 && listening());
		click(list, 0);
	}

	private static void network(DetailedState state, String action) {
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(state,
						ConnectivityManager.TYPE_WIFI, 0, true, state == DetailedState.CONNECTED));
		RuntimeEnvironment.getApplication().sendBroadcast(new Intent(action));
		// Idling runs the receivers before the caller asserts.
		ShadowLooper.idleMainLooper();
	}

	private static WifiManager wifi() {
		return (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
	}
}
