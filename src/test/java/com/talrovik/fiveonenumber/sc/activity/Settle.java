package com.talrovik.fiveonenumber.sc.activity;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.function.BooleanSupplier;

/** Lets server calls made in AsyncTasks come back: runs the main looper until a condition holds. */
final class Settle {

	private Settle() {
	}

	static void until(BooleanSupplier done) {
		long end = System.currentTimeMillis() + 10000;
		shadowOf(Looper.getMainLooper()).idle();
		while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return;
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
