package com.umeng.analytics;

import android.content.Context;

/**
 * Stands in for Umeng analytics. Here it answers as a device that receives no online parameters:
 * updateOnlineConfig fetches nothing and getConfigParams gives an empty value.
 */
public class MobclickAgent {

	private static boolean sDebugMode;

	public static void setDebugMode(boolean debugMode) {
		sDebugMode = debugMode;
	}

	/** No online parameter server is reachable, so nothing is fetched. */
	public static void updateOnlineConfig(Context context) {
	}

	/** No online parameters were ever received, so every key gives the empty value. */
	public static String getConfigParams(Context context, String key) {
		return "";
	}
}
