package com.baidu.mapapi.model;

/** Stands in for the Baidu map SDK's geographic point: latitude and longitude in degrees. */
public class LatLng {

	public final double latitude;
	public final double longitude;

	public LatLng(double latitude, double longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}
}
