package com.talrovik.fiveonenumber.sc;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

/** Lets work the app runs on its own threads finish and its results reach the main looper. */
public final class Waits {

	private Waits() {
	}

	/** Idles the main looper until condition holds; fails after twenty seconds. */
	public static void until(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 20000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("condition not reached");
			}
			Thread.sleep(10);
		}
	}
}
