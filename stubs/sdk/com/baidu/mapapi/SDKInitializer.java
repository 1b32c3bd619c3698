package com.baidu.mapapi;

import android.content.Context;

/**
 * Stands in for the Baidu map SDK's start-up. The stand-in map and search parts need no map engine
 * or key check, so there is nothing to start.
 */
public class SDKInitializer {

	public static void initialize(Context context) {
	}
}
