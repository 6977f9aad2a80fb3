/*
 * Starts AlarmStatTask twice against HttpStandIn and checks which report paths arrive, with query
 * strings removed. The first start sends both install and start. The second sends only start. A
 * repeating daily alarm aimed at AlermReceiver must be scheduled, and firing it must send the
 * alarm report.
 */
package com.quatenex.stat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.content.Context;


import com.quatenex.stat.utils.AlarmStatTask;
import com.quatenex.stat.utils.AlermReceiver;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLooper;

import stubs.HttpStandIn;

/** Install (once), start and alarm statistics reach the statistics server (the HTTP stand-in). */
@RunWith(RobolectricTestRunner.class)
public class StatTest {
	private HttpStandIn server;

	@Before
	public void startServer() throws Exception {
		// No folder is served; only the request log is used.
		server = new HttpStandIn();
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/**
	 * Waits with no limit of its own (the test timeout bounds it) until count requests arrived;
	 * the extra 200 ms lets stray requests arrive too, so they would show up in the list. Each URI
	 * must contain a query string, which is cut off at the '?'.
	 */
	private List<String> paths(int count) throws InterruptedException {
		while (server.requests.size() < count) {
			Thread.sleep(20);
		}
		Thread.sleep(200);
		List<String> paths = new ArrayList<String>();
		for (HttpStandIn.Request r : server.requests) {
			paths.add(r.uri.substring(0, r.uri.indexOf('?')));
		}
		return paths;
	}

	@Test(timeout = 30000)
	public void reportsInstallOnceStartEachTimeAndTheDailyAlarm() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new AlarmStatTask(context).start();
		List<String> first = paths(2);
		assertTrue(first.toString(), first.contains("/stat/install") && first.contains("/stat/start"));
		// The first logged request carries the package, channel and version parameters.
		assertTrue(server.requests.get(0).uri, server.requests.get(0).uri.contains("packagename=com.android.managementmaster&channel=1001&version=1"));

		// Cleared so the second start's requests stand alone, showing install is not sent again.
		server.requests.clear();
		new AlarmStatTask(context).start();
		assertEquals("[/stat/start]", paths(1).toString());

		ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
		// The scheduled alarm repeats once a day.
		assertEquals(AlarmManager.INTERVAL_DAY, alarm.getIntervalMs());
		assertEquals(AlermReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
		server.requests.clear();
		// Fires the alarm's PendingIntent; idling the looper delivers the broadcast to the
		// receiver.
		alarm.operation.send();
		ShadowLooper.idleMainLooper();
		assertEquals("[/stat/alarm]", paths(1).toString());
	}
}
