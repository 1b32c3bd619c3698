package com.umeng.socialize.utils;

/** Stands in for Umeng social's log helper: writes to Android's log. */
public class Log {

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, msg);
	}
}
