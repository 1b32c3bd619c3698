/*
 * Drives PoiSearchActivity with simulated GPS fixes through Robolectric's location manager shadow
 * and checks what its MapView shows. A fix is delivered and the main looper idled, and only then
 * are the markers counted and the first one tapped; the markers are TextView children of the map.
 * A second fix far from every hall is then checked for the toast it raises instead.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.TextView;

import com.baidu.mapapi.map.MapView;
import com.talrovik.fiveonenumber.sc.R;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PoiSearchActivityTest {

	/**
	 * Both time fields are set from the current clocks, so the fix has a present age by wall time
	 * and by elapsed time, whichever one a consumer reads.
	 */
	static Location fix(double lat, double lng) {
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(lat);
		l.setLongitude(lng);
		l.setAccuracy(10);
		l.setTime(System.currentTimeMillis());
		l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		return l;
	}

	@Test
	public void fixShowsNearbyHallsAsMarkersAndTapShowsAddress() {
		ShadowLocationManager location = shadowOf((LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE));
		PoiSearchActivity a = Robolectric.buildActivity(PoiSearchActivity.class).setup().get();
		MapView map = a.findViewById(R.id.login_mv_telecom);

		// In Tianhe, Guangzhou: four halls lie within 5 km, the Panyu one and the shop do not.
		location.simulateLocation(fix(23.1400, 113.3300));
		// Idling runs the posted location callback and the marker work before the map's children
		// are counted.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, map.getChildCount());
		// The test relies on the first child being the hall closest to the fix.
		TextView nearest = (TextView) map.getChildAt(0);
		assertEquals("天河北路电信营业厅", nearest.getText().toString());

		nearest.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("天河北路电信营业厅: 广州市天河区天河北路218号首层", ShadowToast.getTextOfLatestToast());

		// Advances the main looper's clock six seconds, so messages delayed after the tap run
		// before the second fix arrives.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
		// A Beijing fix, far from every Guangzhou hall, is expected to add no markers and to raise
		// the toast asserted below.
		location.simulateLocation(fix(39.9042, 116.4074));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("未找到结果", ShadowToast.getTextOfLatestToast());
	}
}
