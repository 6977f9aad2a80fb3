package com.android.filetransfer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Test support: each tab A test starts the app's side first and stops it, with its peer if it has one, last. */
@RunWith(RobolectricTestRunner.class)
public abstract class TabTest {
	protected Peer.Phone phone;

	@Before
	public void startTheApp() throws Exception {
		Peer.startApp();
	}

	@After
	public void stopTheApp() throws Exception {
		// phone stays null in tests that start no peer.
		Peer.stopApp(phone);
	}
}
