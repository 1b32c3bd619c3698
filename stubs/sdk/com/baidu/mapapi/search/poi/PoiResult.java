package com.baidu.mapapi.search.poi;

import java.util.List;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;

/** Stands in for the Baidu search SDK's place search result: one page of hits and the page count. */
public class PoiResult extends SearchResult {

	private List<PoiInfo> mPois;
	private int mTotalPageNum;

	PoiResult(List<PoiInfo> pois, int totalPageNum) {
		mPois = pois;
		mTotalPageNum = totalPageNum;
	}

	public List<PoiInfo> getAllPoi() {
		return mPois;
	}

	public int getTotalPageNum() {
		return mTotalPageNum;
	}
}
