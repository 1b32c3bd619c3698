package com.baidu.location;

/** Stands in for the Baidu location SDK's callback: hears each location fix. */
public interface BDLocationListener {

	void onReceiveLocation(BDLocation location);
}
