package com.talrovik.fiveonenumber.sc;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/** Lets the server calls the app has started run to their callbacks. */
public final class ServerCalls {

	private ServerCalls() {
	}

	/**
	 * Waits until every AsyncTask queued on the app's default (serial) executor has finished its
	 * background part, then runs the main looper so onPostExecute and the callbacks run. Repeated a
	 * few times, since a callback or the broadcasts it sends may start further calls.
	 */
	public static void finish() {
		for (int i = 0; i < 4; i++) {
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			try {
				if (!done.await(20, TimeUnit.SECONDS)) {
					throw new AssertionError("server calls still running");
				}
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
