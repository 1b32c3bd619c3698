package com.talrovik.fiveonenumber.tnine;

import android.util.Log;

/**
 * Debug logging of the T9 module, under the tag "T9" and prefixed with the simple name of the
 * class that logs.
 */
public class T9Log {

	private static final String TAG = "T9";

	public static void debug(Class<?> tag, String msg) {
		Log.d(TAG, "[" + tag.getSimpleName() + "] " + msg);
	}
}
