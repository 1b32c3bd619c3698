package com.baidu.mapapi.search.poi;

/** Stands in for the Baidu search SDK's callback: hears nearby and detail search results. */
public interface OnGetPoiSearchResultListener {

	void onGetPoiResult(PoiResult result);

	void onGetPoiDetailResult(PoiDetailResult result);
}
