/*
 * Drives the hardware test host through its nine pages, with Robolectric shadows standing in for
 * the dialer, location, audio, vibrator, camera and sensor services. Each test opens the host on
 * one page through open, which keeps the controller so that leave can run pause, stop and destroy
 * afterwards. Page views are reached through the pager adapter's pages, and system services
 * through the child activity that owns them. Every MediaPlayer the app creates is caught into
 * players, and assertPlaying checks the newest one. Pass and Fail answers are read back from
 * background drawables, from TestResults and from the results screen.
 */
package com.android.hwmonitor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.location.GnssStatus;
import android.location.LocationManager;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.hwmonitor.activity.Activity_HWMonitor;
import com.android.hwmonitor.activity.Activity_HWMonitor_Result;
import com.android.hwmonitor.activity.Activity_Screen_Bad;
import com.android.hwmonitor.activity.Activity_Screen_Touch;
import com.android.hwmonitor.adapter.ViewPagerAdapter;
import com.android.hwmonitor.display.TestResults;
import com.android.hwmonitor.display.TouchTestView;
import com.android.managementmaster.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** Tab E: the test host Activity_HWMonitor, its nine pages, and the results screen. */
@RunWith(RobolectricTestRunner.class)
public class HwMonitorTest {

	/**
	 * Filled in creation order by the listener set in setUp, so index 0 is the first player made
	 * in the test and the last entry is the newest.
	 */
	private final List<MediaPlayer> players = new ArrayList<MediaPlayer>();
	private Activity_HWMonitor host;
	private ActivityController<Activity_HWMonitor> controller;

	@Before
	public void setUp() {
		// Registered before each test, so the players the app creates during the test are
		// recorded.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
	}

	private Activity_HWMonitor open(int page) {
		// The "page" extra selects the pager page the host opens on, as the tab checks in
		// hostTabsSwipeHeaderButtons confirm.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), Activity_HWMonitor.class).putExtra("page", page);
		controller = Robolectric.buildActivity(Activity_HWMonitor.class, intent);
		host = controller.setup().get();
		// Runs the work posted to the main looper during setup before the test reads any view.
		idle();
		return host;
	}

	private void leave() {
		// A full teardown, so the page activities' own clean-up runs; the GPS and sensor tests
		// then check that their listeners were removed.
		controller.pause().stop().destroy();
		idle();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private ViewPager pager() {
		return (ViewPager) host.findViewById(R.id.vPager);
	}

	/** A view of page n; the page's views are inflated by its child activity. */
	private View view(int page, int id) {
		return ((ViewPagerAdapter) pager().getAdapter()).pages.get(page).findViewById(id);
	}

	/**
	 * The yes button's context is taken as the page's child activity; the tests below fetch system
	 * services from it.
	 */
	private Activity child(int page) {
		return (Activity) view(page, R.id.btn_tab1_yes).getContext();
	}

	private void click(int page, int id) {
		// performClick returns true only when a click listener is attached, so this also fails on
		// a button with no handler.
		assertTrue(view(page, id).performClick());
		idle();
	}

	private Intent nextStarted() {
		return shadowOf(host).getNextStartedActivity();
	}

	/**
	 * The resource id the background drawable was created from; hwmonitor_success and
	 * hwmonitor_fail mark a Pass or a Fail tap.
	 */
	private int bgRes(View v) {
		return shadowOf(v.getBackground()).getCreatedFromResId();
	}

	/**
	 * An android.resource URI for raw sound a, built the same way as the data source registered
	 * for the earpiece, speaker and headset tests.
	 */
	private static Uri soundA() {
		return Uri.parse("android.resource://" + RuntimeEnvironment.getApplication().getPackageName() + "/" + R.raw.a);
	}

	@Test(timeout = 60000)
	public void hostTabsSwipeHeaderButtons() {
		open(2);
		assertEquals(2, pager().getCurrentItem());
		// Radio ids count from 1 and pages from 0: page 2 goes with text3, checking text8 selects
		// page 7, and page 4 checks text5.
		assertTrue(((RadioButton) host.findViewById(R.id.text3)).isChecked());
		((RadioButton) host.findViewById(R.id.text8)).setChecked(true);
		assertEquals(7, pager().getCurrentItem());
		pager().setCurrentItem(4);
		assertTrue(((RadioButton) host.findViewById(R.id.text5)).isChecked());
		assertFalse(((RadioButton) host.findViewById(R.id.text8)).isChecked());
		host.findViewById(R.id.header_rbtn_img).performClick();
		assertEquals(Activity_HWMonitor_Result.class.getName(), nextStarted().getComponent().getClassName());
		host.findViewById(R.id.header_lbtn_img).performClick();
		assertTrue(host.isFinishing());
	}

	@Test(timeout = 60000)
	public void resultsScreenShowsRecordedResults() {
		open(4);
		// Yes on page 4 and No on page 5 should land in result rows 10 and 11 below.
		click(4, R.id.btn_tab1_yes);
		pager().setCurrentItem(5);
		idle();
		click(5, R.id.btn_tab1_no);
		host.findViewById(R.id.header_rbtn_img).performClick();
		Activity result = Robolectric.buildActivity(Activity_HWMonitor_Result.class, nextStarted()).setup().get();
		ListView list = (ListView) result.findViewById(R.id.list_result);
		// Fifteen rows; row 0, Phone call, was never answered in this test, so it reads Not tested
		// in gray.
		assertEquals(15, list.getAdapter().getCount());
		String[] names = {"Vibrator", "Headset", "Phone call"};
		String[] texts = {"Pass", "Fail", "Not tested"};
		int[] colors = {R.color.green, R.color.red, R.color.gray_hard};
		int[] rows = {10, 11, 0};
		for (int i = 0; i < 3; i++) {
			View row = list.getAdapter().getView(rows[i], null, list);
			assertEquals(names[i], ((TextView) row.findViewById(R.id.tv_name)).getText().toString());
			TextView res = (TextView) row.findViewById(R.id.tv_result);
			assertEquals(texts[i], res.getText().toString());
			assertEquals(result.getResources().getColor(colors[i]), res.getCurrentTextColor());
		}
	}

	@Test(timeout = 60000)
	public void communicationOpensDialBluetoothWifiAndRecords() {
		open(0);
		click(0, R.id.btn_tab1);
		assertEquals(Intent.ACTION_DIAL, nextStarted().getAction());
		click(0, R.id.btn_tab1_yes);
		pager().setCurrentItem(1);
		// Leaving page 0 and coming back does not rebuild it, so it stays on the second tab that
		// the yes tap moved it to.
		pager().setCurrentItem(0); // back on page 0, set up once: still on its second tab
		idle();
		assertEquals(View.VISIBLE, view(0, R.id.ll_tab2).getVisibility());
		assertEquals(View.GONE, view(0, R.id.ll_tab1).getVisibility());
		assertEquals(R.drawable.hwmonitor_success, bgRes(view(0, R.id.bg_tab1)));
		click(0, R.id.btn_tab2);
		assertEquals(Settings.ACTION_BLUETOOTH_SETTINGS, nextStarted().getAction());
		click(0, R.id.btn_tab2_no);
		assertEquals(R.drawable.hwmonitor_fail, bgRes(view(0, R.id.bg_tab2)));
		click(0, R.id.btn_tab3);
		assertEquals(Settings.ACTION_WIFI_SETTINGS, nextStarted().getAction());
		// The dial tab's yes gives Pass at index 0, and the Bluetooth tab's no gives Fail at index
		// 1.
		assertEquals("Pass", TestResults.results.get(0).getMessage());
		assertEquals("Fail", TestResults.results.get(1).getMessage());
	}

	@Test(timeout = 60000)
	public void screenColourTouchAndMultiTouchTests() {
		open(1);
		click(1, R.id.btn_tab1);
		Intent bad = nextStarted();
		assertEquals(Activity_Screen_Bad.class.getName(), bad.getComponent().getClassName());
		Activity_Screen_Bad colours = Robolectric.buildActivity(Activity_Screen_Bad.class, bad).setup().get();
		assertEquals("Tap the screen to show the next colour", ShadowToast.getTextOfLatestToast());
		View screen = colours.findViewById(R.id.ll_test);
		int[] expected = {R.color.black, R.color.red, R.color.green, R.color.blue};
		// Each tap moves to the next colour, in the order black, red, green, blue; the fifth tap
		// closes the screen.
		for (int c : expected) {
			screen.performClick();
			assertEquals(colours.getResources().getColor(c), ((android.graphics.drawable.ColorDrawable) screen.getBackground()).getColor());
		}
		screen.performClick();
		assertTrue(colours.isFinishing());

		click(1, R.id.btn_tab2);
		Intent touch = nextStarted();
		// The two buttons differ in the type extra: 0 for the touch test and 1 for multi-touch,
		// which the screen below shows as a TouchTestView.
		assertEquals(0, touch.getIntExtra("type", -1));
		click(1, R.id.btn_tab3);
		Intent multi = nextStarted();
		assertEquals(1, multi.getIntExtra("type", -1));
		Activity_Screen_Touch m = Robolectric.buildActivity(Activity_Screen_Touch.class, multi).setup().get();
		View content = ((android.view.ViewGroup) m.findViewById(android.R.id.content)).getChildAt(0);
		assertTrue(content instanceof TouchTestView);
		android.view.MotionEvent ev = android.view.MotionEvent.obtain(0, 0, android.view.MotionEvent.ACTION_DOWN, 10, 20, 0);
		// A single ACTION_DOWN at (10, 20) must be consumed by that view.
		assertTrue(content.dispatchTouchEvent(ev));
	}

	@Test(timeout = 60000)
	public void gpsStartsAndShowsSatellites() {
		open(2);
		click(2, R.id.btn_tab1_2);
		LocationManager lm = child(2).getSystemService(LocationManager.class);
		// Starting the search registers exactly one listener on ShadowGpsStatusLocationManager.
		assertEquals(1, ((ShadowGpsStatusLocationManager) shadowOf(lm)).getGpsStatusListeners().size());
		// One GPS satellite with svid 12 and a carrier-to-noise density of 33.5; the status line
		// shows these values as sat_num:12 and snr:33.5.
		GnssStatus status = new GnssStatus.Builder()
				.addSatellite(GnssStatus.CONSTELLATION_GPS, 12, 33.5f, 40f, 100f, true, true, true, false, 0f, false, 0f)
				.build();
		((ShadowGpsStatusLocationManager) shadowOf(lm)).simulateGnssStatus(status);
		idle();
		String text = ((TextView) view(2, R.id.tv_status)).getText().toString();
		assertTrue(text, text.startsWith("Searching for satellites"));
		assertTrue(text, text.contains("sat_num:12   snr:33.5"));

		// With the GPS provider off, the start button shows a toast asking for GPS to be turned
		// on.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
		click(2, R.id.btn_tab1_2);
		assertEquals("GPS is off: turn it on in the location settings", ShadowToast.getTextOfLatestToast());
		click(2, R.id.btn_tab1_1);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, nextStarted().getAction());
		// Removing the setting leaves it with no value; the press that follows is checked only
		// through the running toast total of two.
		ShadowSettings.ShadowSecure.remove(Settings.Secure.LOCATION_PROVIDERS_ALLOWED); // no value, as newer platforms give
		click(2, R.id.btn_tab1_2);
		assertEquals(2, ShadowToast.shownToastCount());
		leave();
		// After leave, both the GNSS status listener and the location update listeners must be
		// gone.
		assertTrue(((ShadowGpsStatusLocationManager) shadowOf(lm)).getGpsStatusListeners().isEmpty());
		assertTrue(shadowOf(lm).getLocationUpdateListeners().isEmpty());
	}

	@Test(timeout = 60000)
	public void audioRecordsPlaysEarpieceSpeakerAndBackStops() {
		open(3);
		AudioManager am = child(3).getSystemService(AudioManager.class);
		String rec = Environment.getExternalStorageDirectory().getAbsolutePath() + "/audiorecordtest.3gp";
		// ShadowMediaPlayer needs MediaInfo registered for a data source before it will prepare
		// it; the recording gets 5000 ms and the raw sound 2000 ms.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(rec), new ShadowMediaPlayer.MediaInfo(5000, 0));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(child(3), soundA()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		Button record = (Button) view(3, R.id.btn_tab1_1);
		Button play = (Button) view(3, R.id.btn_tab1_2);
		// Play starts disabled, before anything has been recorded.
		assertFalse(play.isEnabled());
		click(3, R.id.btn_tab1_1);
		assertEquals("Recording…", record.getText().toString());
		assertFalse(record.isEnabled());
		// Advancing the main looper's clock by 5 seconds ends the recording: the button text
		// changes back and play becomes enabled.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(5000));
		assertEquals("Record again", record.getText().toString());
		assertTrue(play.isEnabled());
		click(3, R.id.btn_tab1_2);
		assertPlaying(DataSource.toDataSource(rec));
		click(3, R.id.btn_tab1_yes);
		// The yes tap stops the first player, the one playing the recording.
		assertFalse(players.get(0).isPlaying());

		click(3, R.id.btn_tab2_1);
		// The earpiece test puts audio into call mode, and the speaker test below sets it back to
		// normal.
		assertEquals(AudioManager.MODE_IN_CALL, am.getMode());
		assertPlaying(DataSource.toDataSource(child(3), soundA()));
		click(3, R.id.btn_tab2_yes);
		click(3, R.id.btn_tab3_1);
		assertEquals(AudioManager.MODE_NORMAL, am.getMode());
		MediaPlayer speaker = assertPlaying(DataSource.toDataSource(child(3), soundA()));

		// Back on the host stops the speaker's player and finishes the host.
		host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		idle();
		assertFalse(speaker.isPlaying());
		assertTrue(host.isFinishing());
	}

	private MediaPlayer assertPlaying(DataSource source) {
		MediaPlayer player = players.get(players.size() - 1);
		assertEquals(source, shadowOf(player).getDataSource());
		assertTrue(player.isPlaying());
		return player;
	}

	@Test(timeout = 60000)
	public void vibratorVibratesThreeSeconds() {
		open(4);
		click(4, R.id.btn_tab1);
		Vibrator vibrator = child(4).getSystemService(Vibrator.class);
		assertTrue(shadowOf(vibrator).isVibrating());
		assertEquals(3000, shadowOf(vibrator).getMilliseconds());
		click(4, R.id.btn_tab1_yes);
		assertEquals(R.drawable.hwmonitor_success, bgRes(view(4, R.id.radio_button_tab1)));
	}

	@Test(timeout = 60000)
	public void headsetPlaysOnlyWhenPluggedIn() {
		open(5);
		click(5, R.id.btn_tab1);
		// Without a wired headset, the page shows a toast and creates no player.
		assertEquals("Please plug in a headset", ShadowToast.getTextOfLatestToast());
		assertTrue(players.isEmpty());
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(child(5), soundA()), new ShadowMediaPlayer.MediaInfo(2000, 0));
		AudioManager am = child(5).getSystemService(AudioManager.class);
		am.setWiredHeadsetOn(true);
		click(5, R.id.btn_tab1);
		assertPlaying(DataSource.toDataSource(child(5), soundA()));
		assertFalse(am.isSpeakerphoneOn()); // the headset's test sound is not put on the speaker
		// 2500 ms passes the 2000 ms duration registered for the sound, so the sound has ended,
		// and speakerphone must still be off.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500)); // the sound ends: the earpiece test that follows is not on the speaker
		assertFalse(am.isSpeakerphoneOn());
	}

	@Test(timeout = 60000)
	public void keysHighlightMenuAndVolumeWhileHeld() {
		open(6);
		int[] codes = {KeyEvent.KEYCODE_MENU, KeyEvent.KEYCODE_VOLUME_UP, KeyEvent.KEYCODE_VOLUME_DOWN};
		int[] buttons = {R.id.btn_tab1_1, R.id.btn_tab1_2, R.id.btn_tab1_3};
		for (int i = 0; i < 3; i++) {
			// Key downs for menu, volume up and volume down must be consumed; each one's button
			// shows master_setting1 while held and master_cancel2 after release.
			assertTrue(host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, codes[i])));
			assertEquals(R.drawable.master_setting1, bgRes(view(6, buttons[i])));
			host.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, codes[i]));
			assertEquals(R.drawable.master_cancel2, bgRes(view(6, buttons[i])));
		}
		click(6, R.id.btn_tab1_no);
		assertEquals(R.drawable.hwmonitor_fail, bgRes(view(6, R.id.radio_button_tab1)));
	}

	@Test(timeout = 60000)
	public void cameraStartsCaptureIntent() {
		open(7);
		click(7, R.id.btn_tab1);
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, nextStarted().getAction());
		// Yes records a Pass, which shows as the success background.
		click(7, R.id.btn_tab1_yes);
		assertEquals(R.drawable.hwmonitor_success, bgRes(view(7, R.id.radio_button_tab1)));
	}

	@Test(timeout = 60000)
	public void sensorShowsDirection() {
		open(8);
		SensorManager sm = child(8).getSystemService(SensorManager.class);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		// The accelerometer is added before start is pressed, so the page can find it when it
		// registers.
		shadowOf(sm).addSensor(accelerometer);
		click(8, R.id.btn_tab1);
		TextView status = (TextView) view(8, R.id.tv_status);
		// Gravity along +x reads Left, along -x Right, along +y Up and along -y Down; gravity only
		// on z gives an empty status.
		float[][] values = {{9.8f, 0, 0}, {-9.8f, 0, 0}, {0, 9.8f, 0}, {0, -9.8f, 0}, {0, 0, 9.8f}};
		String[] texts = {"Left", "Right", "Up", "Down", ""};
		for (int i = 0; i < values.length; i++) {
			shadowOf(sm).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, values[i]).build());
			assertEquals(texts[i], status.getText().toString());
		}
		leave();
		assertTrue(shadowOf(sm).getListeners().isEmpty());
	}
}
