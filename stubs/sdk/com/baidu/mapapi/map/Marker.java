package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

/** Stands in for the Baidu map SDK's marker: a titled point on the map. */
public class Marker {

	private final LatLng mPosition;
	private final String mTitle;

	Marker(LatLng position, String title) {
		mPosition = position;
		mTitle = title;
	}

	public LatLng getPosition() {
		return mPosition;
	}

	public String getTitle() {
		return mTitle;
	}
}
