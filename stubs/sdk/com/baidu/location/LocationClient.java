package com.baidu.location;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Stands in for the Baidu location SDK's client on the device. It hands on to Android's
 * LocationManager: once started it asks the network provider, and the GPS provider when the options
 * open GPS, for updates on the main looper, and passes each fix to its listeners as a BDLocation.
 */
public class LocationClient {

	private final LocationManager mLocationManager;
	private final List<BDLocationListener> mListeners = new ArrayList<BDLocationListener>();
	private LocationClientOption mOption = new LocationClientOption();
	private boolean mStarted;

	private final LocationListener mPlatformListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			deliver(location);
		}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

		@Override
		public void onProviderEnabled(String provider) {
		}

		@Override
		public void onProviderDisabled(String provider) {
		}
	};

	public LocationClient(Context context) {
		mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
	}

	public void registerLocationListener(BDLocationListener listener) {
		mListeners.add(listener);
	}

	public void setLocOption(LocationClientOption option) {
		mOption = option;
		if (mStarted) {
			mLocationManager.removeUpdates(mPlatformListener);
			requestUpdates();
		}
	}

	public boolean isStarted() {
		return mStarted;
	}

	public void start() {
		if (!mStarted) {
			mStarted = true;
			requestUpdates();
		}
	}

	public void stop() {
		if (mStarted) {
			mStarted = false;
			mLocationManager.removeUpdates(mPlatformListener);
		}
	}

	/**
	 * Passes on the newest fix the platform already holds. Returns 0 when asked while started, 1 when
	 * the client is not started.
	 */
	public int requestLocation() {
		if (!mStarted) {
			return 1;
		}
		Location newest = null;
		for (String provider : providers()) {
			Location known = mLocationManager.getLastKnownLocation(provider);
			if (known != null && (newest == null || known.getTime() > newest.getTime())) {
				newest = known;
			}
		}
		if (newest != null) {
			deliver(newest);
		}
		return 0;
	}

	private void requestUpdates() {
		for (String provider : providers()) {
			mLocationManager.requestLocationUpdates(provider, mOption.mScanSpan, 0, mPlatformListener,
					Looper.getMainLooper());
		}
	}

	/** The platform providers this client uses that the device has. */
	private List<String> providers() {
		List<String> present = mLocationManager.getAllProviders();
		List<String> used = new ArrayList<String>();
		if (present.contains(LocationManager.NETWORK_PROVIDER)) {
			used.add(LocationManager.NETWORK_PROVIDER);
		}
		if (mOption.mOpenGps && present.contains(LocationManager.GPS_PROVIDER)) {
			used.add(LocationManager.GPS_PROVIDER);
		}
		return used;
	}

	private void deliver(Location location) {
		BDLocation fix = new BDLocation(location);
		for (BDLocationListener listener : new ArrayList<BDLocationListener>(mListeners)) {
			listener.onReceiveLocation(fix);
		}
	}
}
