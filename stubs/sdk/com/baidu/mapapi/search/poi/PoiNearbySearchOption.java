package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

/**
 * Stands in for the Baidu search SDK's nearby search request: centre, keyword, radius in metres and
 * page. Pages are counted from 1, as the app counts them.
 */
public class PoiNearbySearchOption {

	LatLng mLocation;
	String mKeyword;
	int mRadius = 1000;
	int mPageNum = 1;
	int mPageCapacity = 10;

	public PoiNearbySearchOption location(LatLng location) {
		mLocation = location;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		mKeyword = keyword;
		return this;
	}

	public PoiNearbySearchOption radius(int radius) {
		mRadius = radius;
		return this;
	}

	public PoiNearbySearchOption pageNum(int pageNum) {
		mPageNum = pageNum;
		return this;
	}
}
