/*
 * Checks GPS by listing the satellites the receiver reports. startLocating first confirms that the
 * gps provider is allowed in the system settings, then registers a status listener and a location
 * listener. Each satellite status event rewrites the status text with up to five satellites'
 * number and signal-to-noise ratio, while the location listener only logs. The tester then stores
 * pass or fail as test 6. Views are bound when message 1001 reaches the handler registered in
 * onCreate, and onDestroy removes both listeners if startLocating got as far as fetching the
 * LocationManager.
 */
package com.android.hwmonitor.activity;

import android.app.Activity;
import android.content.Context;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.location.LocationProvider;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.android.hwmonitor.display.TestActions;
import com.android.hwmonitor.display.TestResults;
import com.android.managementmaster.R;
import com.android.managementmaster.util.ResUtil;
import com.android.managementmaster.util.ToastUtil;

import java.util.Iterator;

/**
 * GPS参数。
 */
public class Activity_GPS extends Activity implements View.OnClickListener {
	private Context context;

	private TextView statusText;
	private GpsSatellite satellite;
	private Button locationSettingsButton, startGpsButton, tab1YesButton, tab1NoButton;

	private Button tab1Button;
	private int[] satellitePrns;
	private float[] satelliteSnrs;
	/**
	 * Set to false while one status event is being processed and back to true once its list has
	 * been printed.
	 */
	boolean satellitesReady = true;
	/**
	 * Shared by the counting and filling loops and left at the number of satellites shown when an
	 * event ends, so the next event starts counting from that number.
	 */
	int satelliteCount = 0;
	LocationManager locationManager;
	private LocationProvider provider;
	GpsStatus gpsStatus;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		// handler is assigned during construction, so it is already set here.
		Activity_HWMonitor.handlers.add(handler);
		setContentView(ResUtil.inflateLayout(context, "hwmonitor_activity_gps"));
	}

	/**
	 * handler处理，1001: 初始化界面。
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 1001) {
				initViews();
			}
		}
	};

	/**
	 * 界面初始化。
	 */
	private void initViews() {
		tab1Button = (Button) findViewById(R.id.radio_button_tab1);
		locationSettingsButton = (Button) findViewById(R.id.btn_tab1_1);
		startGpsButton = (Button) findViewById(R.id.btn_tab1_2);
		tab1YesButton = (Button) findViewById(R.id.btn_tab1_yes);
		tab1NoButton = (Button) findViewById(R.id.btn_tab1_no);
		statusText = (TextView) findViewById(R.id.tv_status);
		locationSettingsButton.setOnClickListener(this);
		startGpsButton.setOnClickListener(this);
		tab1YesButton.setOnClickListener(this);
		tab1NoButton.setOnClickListener(this);
	}

	/**
	 * 单击事件处理。测试结果：1 通过，0 失败。
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_tab1_1:
			TestActions.openLocationSettings(context);
			break;
		case R.id.btn_tab1_2:
			startLocating();
			break;
		case R.id.btn_tab1_yes:
			TestActions.setResultBackground(tab1Button, true);
			TestResults.setResult(context, 6, 1);
			break;
		case R.id.btn_tab1_no:
			TestActions.setResultBackground(tab1Button, false);
			TestResults.setResult(context, 6, 0);
			break;
		default:
			break;
		}
	}

	/**
	 * 整个测试流程。检测GPS是否开启，如果没有开启，则弹出提示。
	 */
	public void startLocating() {
		String str = Settings.System.getString(getContentResolver(),
				"location_providers_allowed");
		// The setting is a string of allowed provider names; a missing value or one without gps
		// means GPS is off, and only a toast is shown.
		if (str == null || !str.contains("gps")) {
			ToastUtil.showResToast(context, "gps_isclosed");
		} else {
			locationManager = (LocationManager) context
					.getSystemService(Context.LOCATION_SERVICE);
			provider = locationManager
					.getProvider(LocationManager.GPS_PROVIDER);
			// A device without a GPS provider gets no listeners and no message.
			if (provider != null) {
				locationManager.addGpsStatusListener(gpsStatusListener);
				// Time and distance limits of 0 ask for updates as often as the provider delivers
				// them.
				locationManager.requestLocationUpdates(
						LocationManager.GPS_PROVIDER, 0, 0, locationListener);
			}
		}
	}

	@Override
	protected void onDestroy() {
		// locationManager is set only once the settings check in startLocating has passed, so on
		// any other path there is nothing to unregister.
		if (locationManager != null) {
			locationManager.removeGpsStatusListener(gpsStatusListener);
			locationManager.removeUpdates(locationListener);
		}
		super.onDestroy();
	}

	/**
	 * GPS状态监听器。用于监听GPS状态的改变。
	 */
	private GpsStatus.Listener gpsStatusListener = new GpsStatus.Listener() {
		@Override
		public void onGpsStatusChanged(int event) {
			Log.v("GPS", "event" + event);
			// Every event resets the text first, so only the latest satellite list stays on
			// screen.
			statusText.setText(ResUtil.getString(context, "gps_searching"));
			gpsStatus = locationManager.getGpsStatus(null);
			Iterator<GpsSatellite> satellites;
			switch (event) {
			case GpsStatus.GPS_EVENT_SATELLITE_STATUS:
				if (satellitesReady) {
					satellitesReady = false;
					satellites = locationManager.getGpsStatus(null)
							.getSatellites().iterator();
					//count 最大为5，此处不移动迭代器
					while (satellites.hasNext() && satelliteCount < 5) {
						satelliteCount++;
					}
					// With at least one satellite the counting loop runs until the count reaches
					// 5, so both arrays get 5 slots; with none, their length is the count left
					// over from the previous event.
					satellitePrns = new int[satelliteCount];
					satelliteSnrs = new float[satelliteCount];
					satelliteCount = 0;

					// Fills at most five slots and skips null entries, so satelliteCount ends as
					// the number actually listed, for example 3 when only three satellites are
					// reported.
					while (satellites.hasNext() && satelliteCount < 5) {
						satellite = satellites.next();
						if (satellite != null) {
							satellitePrns[satelliteCount] = satellite.getPrn();
							satelliteSnrs[satelliteCount] = satellite.getSnr();
							satelliteCount++;
						}
					}

					// Only the filled slots are printed, one line per satellite.
					for (int i = 0; i < satelliteCount; i++) {
						statusText.append("sat_num:" + satellitePrns[i]
								+ "   snr:" + satelliteSnrs[i] + "\n");
					}
					satellitesReady = true;
				}
				break;
			default:
				break;
			}
		}
	};

	/**
	 * GPS用以监听位置改变。
	 */
	private LocationListener locationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Positions are only logged; the test reads satellites, not fixes.
			Log.v("GPS", "onLocationChanged");
		}

		@Override
		public void onProviderDisabled(String provider) {
			Log.v("GPS", "onProviderDisabled");
		}

		@Override
		public void onProviderEnabled(String provider) {
			Log.v("GPS", "onProviderEnabled");
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			Log.v("GPS", "onStatusChanged");
		}
	};
}
