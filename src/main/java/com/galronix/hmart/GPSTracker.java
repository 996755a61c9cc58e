/*
 * Takes one snapshot of the GPS provider's last known fix in the constructor; the getters only
 * return what was stored then, so a fix that arrives later is seen only by a new instance.
 */
package com.galronix.hmart;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * The phone's last known GPS fix, read once when constructed. Both coordinates are 0 when there
 * is none.
 */
public class GPSTracker {
	private double m_latitude = 0.0;
	private double m_longitude = 0.0;

	public GPSTracker(Context context) {
		LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		// A null location leaves the field defaults, so a real fix at latitude 0, longitude 0
		// reads the same as none.
		if (location != null) {
			m_latitude = location.getLatitude();
			m_longitude = location.getLongitude();
		}
	}

	public double getLatitude() {
		return m_latitude;
	}

	public double getLongitude() {
		return m_longitude;
	}
}
