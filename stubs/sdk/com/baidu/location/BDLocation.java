package com.baidu.location;

import android.location.Location;

/** Stands in for the Baidu location SDK's fix: the position the platform reported. */
public class BDLocation {

	private final double mLatitude;
	private final double mLongitude;

	BDLocation(Location location) {
		mLatitude = location.getLatitude();
		mLongitude = location.getLongitude();
	}

	public double getLatitude() {
		return mLatitude;
	}

	public double getLongitude() {
		return mLongitude;
	}
}
