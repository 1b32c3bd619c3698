package com.baidu.mapapi.map;

import java.util.List;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu map SDK's map controller. It keeps the markers on its MapView, the area
 * shown and the marker click listener; each marker appears as a tappable label on the view.
 */
public class BaiduMap {

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	private final MapView mView;
	private OnMarkerClickListener mMarkerClickListener;
	/** Area shown: south, west, north, east; null until bounds are set. */
	private double[] mSpan;

	BaiduMap(MapView view) {
		mView = view;
	}

	public void clear() {
		mView.removeAllViews();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		mMarkerClickListener = listener;
	}

	public Marker addMarker(LatLng position, String title) {
		Marker marker = new Marker(position, title);
		mView.addMarkerView(marker);
		return marker;
	}

	/** Shows the smallest area holding all the points. */
	public void showBounds(List<LatLng> points) {
		if (points.isEmpty()) {
			return;
		}
		double[] span = { 90, 180, -90, -180 };
		for (LatLng p : points) {
			span[0] = Math.min(span[0], p.latitude);
			span[1] = Math.min(span[1], p.longitude);
			span[2] = Math.max(span[2], p.latitude);
			span[3] = Math.max(span[3], p.longitude);
		}
		mSpan = span;
		mView.requestLayout();
	}

	double[] getSpan() {
		return mSpan;
	}

	boolean onMarkerTapped(Marker marker) {
		return mMarkerClickListener != null && mMarkerClickListener.onMarkerClick(marker);
	}
}
