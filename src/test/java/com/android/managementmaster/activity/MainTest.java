/*
 * Follows the main screen from launch to exit, with the local hosts, the HTTP server and the SD
 * card prepared before each test. The main activity starts the welcome screen, which finishes
 * after three simulated seconds. The five-page pager and the radio tabs must stay in step in both
 * directions. The data folder, the scanner's volume list and the floating service must be set up,
 * and both the update and the start-statistics requests must reach the server. The header buttons
 * open settings and the game page, back finishes the activity, and destroying it stops the
 * transfer service and gives back every handler its pages added.
 */
package com.android.managementmaster.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.widget.RadioButton;

import com.android.filebrowser.util.FileScanner;
import com.android.filebrowser.util.StorageVolumes;
import com.android.filetransfer.service.FileTransferService;
import com.android.managementmaster.Phone;
import com.android.managementmaster.R;
import com.android.managementmaster.Start;
import com.android.managementmaster.util.DeviceInfo;
import com.android.radialmenu.FloatingService;

import java.io.File;
import java.time.Duration;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import stubs.HttpStandIn;

/** The start: splash, five tabs in step with their pages, data folder, update check and statistics, exit. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {
	private HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		Start.loopback();
		server = new HttpStandIn();
		Phone.card();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	@Test(timeout = 60000)
	public void startsWithTheSplashThenTabsAndPagesGoTogether() throws Exception {
		// The static handler list outlives activities, so its size is taken before setup and
		// compared after destroy.
		int handlers = Activity_Main.handlers.size();
		ActivityController<Activity_Main> controller = Robolectric.buildActivity(Activity_Main.class).setup();
		Activity_Main main = controller.get();
		// The main activity only records an intent for the welcome screen; building an activity
		// from that intent is what runs it.
		Activity_Welcome welcome = Robolectric.buildActivity(Activity_Welcome.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		assertTrue(welcome.isFinishing());

		ViewPager pager = (ViewPager) main.findViewById(R.id.vPager);
		assertEquals(5, pager.getAdapter().getCount());
		// The check runs in both directions: a tab click moves the pager, and a page change checks
		// the matching tab.
		main.findViewById(R.id.text5).performClick();
		assertEquals(3, pager.getCurrentItem());
		pager.setCurrentItem(1);
		assertTrue(((RadioButton) main.findViewById(R.id.text2)).isChecked());

		assertTrue(new File(DeviceInfo.appDataPath).isDirectory());
		// The scanner's static volume paths must equal the volumes StorageVolumes reports for this
		// device.
		assertEquals(Arrays.asList(new StorageVolumes(main).getVolumePaths()), Arrays.asList(FileScanner.volumePaths));
		assertEquals(FloatingService.class.getName(), shadowOf(main).getNextStartedService().getComponent().getClassName());
		String requests = "";
		// The two requests arrive asynchronously and in any order, so the loop rebuilds a
		// space-joined string of URIs until both appear; the 60 s timeout ends the test otherwise.
		while (!(requests.contains("/update/version.json") && requests.contains("/stat/start"))) {
			Thread.sleep(20);
			requests = "";
			for (HttpStandIn.Request r : server.requests) {
				requests += r.uri + " ";
			}
		}

		main.findViewById(R.id.main_header_rbtn_img).performClick();
		assertEquals(Activity_Settings.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		main.findViewById(R.id.main_header_game_img).performClick();
		assertEquals(Activity_Fox.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// Back is dispatched as a key event, so the activity's own key handling decides to finish.
		main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(main.isFinishing());
		// Taking the lifecycle down to destroy is what stops the transfer service and lets the tab
		// pages remove their handlers.
		controller.pause().stop().destroy();
		assertEquals(FileTransferService.class.getName(), shadowOf(main).getNextStoppedService().getComponent().getClassName());
		assertEquals(handlers, Activity_Main.handlers.size()); // the tab pages took theirs back
	}
}
