package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/** Stands in for the Baidu search SDK's place detail result: name and address of one place. */
public class PoiDetailResult extends SearchResult {

	private final String mName;
	private final String mAddress;

	PoiDetailResult(String name, String address) {
		mName = name;
		mAddress = address;
	}

	public String getName() {
		return mName;
	}

	public String getAddress() {
		return mAddress;
	}
}
