package com.android.hwmonitor;

import android.location.GnssStatus;
import android.location.GpsStatus;
import android.location.LocationManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Host fix: Robolectric's LocationManager refuses the GpsStatus APIs on every SDK above 30, while the
 * platform refuses them only to apps targeting above 30 (this app targets 17). As the platform does for
 * such apps, each GNSS status becomes a GPS_EVENT_SATELLITE_STATUS for the GpsStatus listeners and the
 * source of getGpsStatus.
 */
@Implements(LocationManager.class)
public class ShadowGpsStatusLocationManager extends ShadowLocationManager {

	private final List<GpsStatus.Listener> listeners = new ArrayList<GpsStatus.Listener>();
	/**
	 * Starts as an empty status, so getGpsStatus has something to wrap before any status is
	 * simulated.
	 */
	private GnssStatus lastStatus = new GnssStatus.Builder().build();

	@Implementation
	@Override
	protected boolean addGpsStatusListener(GpsStatus.Listener listener) {
		listeners.add(listener);
		// Reports success, as the platform does when it accepts a listener.
		return true;
	}

	@Implementation
	@Override
	protected void removeGpsStatusListener(GpsStatus.Listener listener) {
		listeners.remove(listener);
	}

	@Implementation
	protected GpsStatus getGpsStatus(GpsStatus status) {
		// Rebuilt from the last GNSS status on every call; the status argument is not reused.
		return GpsStatus.create(lastStatus, 0);
	}

	@Override
	public List<GpsStatus.Listener> getGpsStatusListeners() {
		return listeners;
	}

	@Override
	public void simulateGnssStatus(GnssStatus status) {
		// super still notifies the GnssStatus callbacks. lastStatus is set before the listeners
		// run, so a listener that calls getGpsStatus sees the new satellites.
		super.simulateGnssStatus(status);
		lastStatus = status;
		for (GpsStatus.Listener listener : listeners) {
			listener.onGpsStatusChanged(GpsStatus.GPS_EVENT_SATELLITE_STATUS);
		}
	}
}
