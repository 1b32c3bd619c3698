package com.tencent.stat;

import android.content.Context;

/**
 * Stands in for Tencent MTA's statistics service. No statistics server is reachable, so nothing is
 * sent; starting only records the app key and SDK version the app names.
 */
public class StatService {

	private static String sAppKey;
	private static String sSdkVersion;

	public static boolean startStatService(Context context, String appKey, String sdkVersion) {
		sAppKey = appKey;
		sSdkVersion = sdkVersion;
		return true;
	}
}
