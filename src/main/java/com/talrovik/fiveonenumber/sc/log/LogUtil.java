package com.talrovik.fiveonenumber.sc.log;

import android.util.Log;

/**
 * Logging for the app. Every line goes to the system log under the tag given to init()
 * ("51number" from MyApplication), prefixed with the simple name of the class that logs it.
 */
public class LogUtil {

	private static String sTag = "LogUtil";

	public static LogUtil getInstance() {
		return SingleHolder.mLogUtil;
	}

	/**
	 * Sets the tag all later lines are logged under.
	 */
	public void init(String name) {
		sTag = name;
	}

	public static void debug(Class<?> tag, String msg) {
		Log.d(sTag, format(tag, msg));
	}

	public static void info(Class<?> tag, String msg) {
		Log.i(sTag, format(tag, msg));
	}

	/**
	 * Logs the exception with its stack trace at error level.
	 */
	public static void exception(Class<?> tag, Exception e) {
		Log.e(sTag, format(tag, String.valueOf(e)), e);
	}

	private static String format(Class<?> tag, String msg) {
		return "[" + tag.getSimpleName() + "] " + msg;
	}

	static class SingleHolder {
		static final LogUtil mLogUtil = new LogUtil();
	}
}
