/*
 * Shows nearby points matching KEY_WORD on a map, found around the device's position. init starts
 * the location client. Each fix it delivers calls nearbySearch, and the search listener draws the
 * result as an overlay. Tapping a marker goes through MyPoiOverlay, which asks for that point's
 * detail, and the detail listener shows its name and address in a toast. The map view, the search
 * object and the location client are shared fields set up in init and released in onDestroy.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.overlayutil.PoiOverlay;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchOption;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;

/**
 * Map screen that finds nearby service halls matching KEY_WORD around the user's position and
 * shows them as tappable markers.
 */
public class PoiSearchActivity extends BaseActivity {
	
	/**
	 * Search radius in metres, passed to every nearby search option.
	 */
	private static final int MAX_RADIUS = 5000;
	/**
	 * Keyword that every nearby search matches against.
	 */
	private static final String KEY_WORD = "电信营业厅";
	
	/**
	 * The map view must get the activity's lifecycle calls, which onResume, onPause and onDestroy
	 * pass on to it.
	 */
	@ViewAnnotation(id = R.id.login_mv_telecom)
	private MapView mmvTelecom;
	
	@ViewAnnotation(id = R.id.login_btn_piosearch_back, 
		onClick = "onClick")
	private Button mbtnBack;
	
	/**
	 * Created in init; onDestroy stops it and sets it to null only if it is still started.
	 */
	private LocationClient locationClient = null;
	
	LocationClientOption option  = new LocationClientOption();

	private BaiduMap bdMap;
	private PoiSearch poiSearch;
	/**
	 * Page count reported by the last successful result.
	 */
	private int totalPage = 0;

	/**
	 * Each fix starts a fresh search at page 1. Latitude goes in as x and longitude as y, matching
	 * the LatLng argument order in nearbySearch.
	 */
	BDLocationListener mBdLocationListener = new BDLocationListener() {
		@Override
		public void onReceiveLocation(BDLocation bdLocation) {
			// 搜索中心点为用户的地理位置, 半径为5000米
			nearbySearch(1, bdLocation.getLatitude(),bdLocation.getLongitude());
		}
	};

	OnGetPoiSearchResultListener poiSearchListener = new OnGetPoiSearchResultListener() {

		// 获取POI检索结果
		@Override
		public void onGetPoiResult(PoiResult result) {
			// A null or not-found result only shows a toast and leaves the current markers in
			// place. Other error codes fall through both branches and change nothing.
			if(result == null || result.error == SearchResult.ERRORNO.RESULT_NOT_FOUND) {
				Toast.makeText(PoiSearchActivity.this, "未找到结果", Toast.LENGTH_LONG).show();
			} else if (result.error == SearchResult.ERRORNO.NO_ERROR) {
				// Clearing first removes the markers of the previous search, so repeated fixes do
				// not stack overlays.
				bdMap.clear();
				MyPoiOverlay overlay = new MyPoiOverlay(bdMap);
				overlay.setData(result);
				// The overlay also acts as the marker click listener, which is how taps reach
				// onPoiClick.
				bdMap.setOnMarkerClickListener(overlay);
				overlay.addToMap();
				// Called after addToMap so the camera fits the markers just added.
				overlay.zoomToSpan();
				totalPage = result.getTotalPageNum();
			}
		}

		// 获取POI详情搜索结果
		@Override
		public void onGetPoiDetailResult(PoiDetailResult result) {
			// Any error code other than NO_ERROR gets the same not-found toast.
			if (result.error != SearchResult.ERRORNO.NO_ERROR) {
				Toast.makeText(PoiSearchActivity.this, "抱歉，未找到结果",
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(PoiSearchActivity.this,
						result.getName() + ": " + result.getAddress(),
						Toast.LENGTH_SHORT).show();
			}
		}

	};

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_poi_search);
		init();
	}

	@Override
	protected void onResume() {
		super.onResume();
		mmvTelecom.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mmvTelecom.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		poiSearch.destroy();
		mmvTelecom.onDestroy();
		// Stopping is needed only while the client is running.
		if (locationClient != null && locationClient.isStarted()) {
			locationClient.stop();
			locationClient = null;
		}
	}

	/**
	 * Both listeners are registered before the client starts, so they are in place when the first
	 * fix arrives and triggers a search.
	 */
	private void init() {
		locationClient = new LocationClient(this);
		locationClient.registerLocationListener(mBdLocationListener);
		// 默认remove ZoomControl
		mmvTelecom.showZoomControls(false);
		bdMap = mmvTelecom.getMap();
		poiSearch = PoiSearch.newInstance();
		poiSearch.setOnGetPoiSearchResultListener(poiSearchListener);
		
		// A client that was just created takes the start branch and asks for a fix at once. The
		// options below are applied after that.
		if (locationClient != null) {
			if (locationClient.isStarted()) {
				locationClient.stop();
			} else {
				locationClient.start();
				locationClient.requestLocation();
			}
			LocationClientOption option = new LocationClientOption();
			option.setOpenGps(true);
			option.setAddrType("detail");
			option.setCoorType("gcj02");
			option.setScanSpan(5000);
			locationClient.setLocOption(option);
		}

	}

	public void onClick(View v) {
		finish();
	}
	
	
	/**
	 * 根据中心点位置, 半径检索POI
	 */
	private void nearbySearch(int page, double x, double y) {
		PoiNearbySearchOption option = new PoiNearbySearchOption();
		// LatLng takes latitude first, so x must hold latitude and y longitude.
		option.location(new LatLng(x, y));
		option.keyword(KEY_WORD);
		option.radius(MAX_RADIUS);
		option.pageNum(page);
		
		// If searchNearby throws IllegalStateException, init rebuilds the search and location
		// objects and the same option is sent once more. A second exception is not caught here.
		try {
			poiSearch.searchNearby(option);
		} catch (IllegalStateException ise) {
			init();
			poiSearch.searchNearby(option);
		}
	}

	class MyPoiOverlay extends PoiOverlay {

		public MyPoiOverlay(BaiduMap baiduMap) {
			super(baiduMap);
		}

		@Override
		public boolean onPoiClick(int index) {
			super.onPoiClick(index);
			// index is the marker's position in the overlay's result list, so it picks the
			// matching POI and its uid.
			PoiInfo poi = getPoiResult().getAllPoi().get(index);
			poiSearch.searchPoiDetail((new PoiDetailSearchOption()).poiUid(poi.uid));
			// Returning true marks the click as handled.
			return true;
		}
		
	}
}
