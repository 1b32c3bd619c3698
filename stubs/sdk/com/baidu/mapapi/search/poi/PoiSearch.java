/*
 * Unlike Baidu's place search, which queries Baidu's online service, this stub reads the bundled
 * place list once into a static cache that every instance shares, and answers from it without any
 * network. A pending result is dropped if destroy runs before the main thread delivers it, and any
 * search call after destroy throws.
 */
package com.baidu.mapapi.search.poi;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/**
 * Stands in for the Baidu place search service. It searches the service halls listed in the
 * class-path file halls.json next to this class: a nearby search keeps the places whose name holds
 * the keyword and that lie within the radius of the centre, nearest first, and answers one page of
 * them; a detail search answers the name and address of the place with the given uid. Results reach
 * the listener on the main thread.
 */
public class PoiSearch {

	private static final double EARTH_RADIUS_M = 6371000;
	private static List<PoiInfo> sPlaces;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private OnGetPoiSearchResultListener mListener;
	private boolean mDestroyed;

	private PoiSearch() {
	}

	public static PoiSearch newInstance() {
		return new PoiSearch();
	}

	public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
		mListener = listener;
	}

	public boolean searchNearby(PoiNearbySearchOption option) {
		checkAlive();
		final LatLng centre = option.mLocation;
		List<PoiInfo> hits = new ArrayList<PoiInfo>();
		for (PoiInfo place : places()) {
			if (place.name.contains(option.mKeyword) && distance(centre, place.location) <= option.mRadius) {
				hits.add(place);
			}
		}
		Collections.sort(hits, new Comparator<PoiInfo>() {
			@Override
			public int compare(PoiInfo a, PoiInfo b) {
				return Double.compare(distance(centre, a.location), distance(centre, b.location));
			}
		});
		int capacity = option.mPageCapacity;
		int from = Math.max(0, (option.mPageNum - 1) * capacity);
		final PoiResult result;
		if (from >= hits.size()) {
			result = new PoiResult(new ArrayList<PoiInfo>(), 0);
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		} else {
			int pages = (hits.size() + capacity - 1) / capacity;
			result = new PoiResult(new ArrayList<PoiInfo>(hits.subList(from, Math.min(hits.size(), from + capacity))), pages);
		}
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetPoiResult(result);
				}
			}
		});
		return true;
	}

	public boolean searchPoiDetail(PoiDetailSearchOption option) {
		checkAlive();
		PoiDetailResult found = null;
		for (PoiInfo place : places()) {
			if (place.uid.equals(option.mUid)) {
				found = new PoiDetailResult(place.name, place.address);
				break;
			}
		}
		if (found == null) {
			found = new PoiDetailResult(null, null);
			found.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
		}
		final PoiDetailResult result = found;
		mHandler.post(new Runnable() {
			@Override
			public void run() {
				if (!mDestroyed && mListener != null) {
					mListener.onGetPoiDetailResult(result);
				}
			}
		});
		return true;
	}

	public void destroy() {
		mDestroyed = true;
		mListener = null;
	}

	private void checkAlive() {
		if (mDestroyed) {
			throw new IllegalStateException("PoiSearch is destroyed");
		}
	}

	/** Great-circle distance in metres. */
	static double distance(LatLng a, LatLng b) {
		double dLat = Math.toRadians(b.latitude - a.latitude);
		double dLng = Math.toRadians(b.longitude - a.longitude);
		double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(a.latitude))
				* Math.cos(Math.toRadians(b.latitude)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
		return 2 * EARTH_RADIUS_M * Math.asin(Math.sqrt(h));
	}

	private static synchronized List<PoiInfo> places() {
		if (sPlaces == null) {
			InputStream in = PoiSearch.class.getResourceAsStream("halls.json");
			if (in == null) {
				throw new RuntimeException("halls.json is missing from the class path");
			}
			try {
				ByteArrayOutputStream out = new ByteArrayOutputStream();
				byte[] buf = new byte[4096];
				for (int n; (n = in.read(buf)) > 0;) {
					out.write(buf, 0, n);
				}
				in.close();
				JSONArray array = new JSONArray(out.toString("UTF-8"));
				List<PoiInfo> places = new ArrayList<PoiInfo>();
				for (int i = 0; i < array.length(); i++) {
					JSONObject o = array.getJSONObject(i);
					PoiInfo place = new PoiInfo();
					place.uid = o.getString("uid");
					place.name = o.getString("name");
					place.address = o.getString("address");
					place.city = o.getString("city");
					place.location = new LatLng(o.getDouble("lat"), o.getDouble("lng"));
					places.add(place);
				}
				sPlaces = places;
			} catch (IOException e) {
				throw new RuntimeException(e);
			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		return sPlaces;
	}
}
