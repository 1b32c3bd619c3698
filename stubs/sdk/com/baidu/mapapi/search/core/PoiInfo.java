package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

/** Stands in for the Baidu search SDK's place entry: id, name, address, city and position of a hit. */
public class PoiInfo {

	public String uid;
	public String name;
	public String address;
	public String city;
	public LatLng location;
}
