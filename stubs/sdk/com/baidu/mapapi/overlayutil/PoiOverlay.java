package com.baidu.mapapi.overlayutil;

import java.util.ArrayList;
import java.util.List;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;

/**
 * Stands in for the Baidu map helper that shows a place search result: one marker per place, and a
 * tap on a marker reaches onPoiClick with that place's index in the result.
 */
public class PoiOverlay implements BaiduMap.OnMarkerClickListener {

	private final BaiduMap mBaiduMap;
	private final List<Marker> mMarkers = new ArrayList<Marker>();
	private PoiResult mPoiResult;

	public PoiOverlay(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public void setData(PoiResult poiResult) {
		mPoiResult = poiResult;
	}

	public PoiResult getPoiResult() {
		return mPoiResult;
	}

	public void addToMap() {
		mMarkers.clear();
		for (PoiInfo poi : mPoiResult.getAllPoi()) {
			mMarkers.add(mBaiduMap.addMarker(poi.location, poi.name));
		}
	}

	/** Moves the map so that every marker of this overlay is in view. */
	public void zoomToSpan() {
		List<LatLng> points = new ArrayList<LatLng>();
		for (Marker marker : mMarkers) {
			points.add(marker.getPosition());
		}
		mBaiduMap.showBounds(points);
	}

	/** Called with the index of the tapped place; returns whether the tap was handled. */
	public boolean onPoiClick(int index) {
		return false;
	}

	@Override
	public boolean onMarkerClick(Marker marker) {
		int index = mMarkers.indexOf(marker);
		return index >= 0 && onPoiClick(index);
	}
}
