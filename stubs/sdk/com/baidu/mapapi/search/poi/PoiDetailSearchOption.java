package com.baidu.mapapi.search.poi;

/** Stands in for the Baidu search SDK's detail search request: the uid of the place asked about. */
public class PoiDetailSearchOption {

	String mUid;

	public PoiDetailSearchOption poiUid(String uid) {
		mUid = uid;
		return this;
	}
}
