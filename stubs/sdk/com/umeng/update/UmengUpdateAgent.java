package com.umeng.update;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stands in for Umeng's update service. Here every version check answers "no update": the
 * registered UmengUpdateListener hears status 1 on the main thread, and no dialog is shown.
 */
public class UmengUpdateAgent {

	/** Status passed to the update listener when no newer version exists. */
	static final int STATUS_NO_UPDATE = 1;

	private static UmengUpdateListener sUpdateListener;
	private static UmengDialogButtonListener sDialogListener;
	private static boolean sUpdateOnlyWifi = true;
	private static boolean sUpdateAutoPopup = true;

	public static void setUpdateOnlyWifi(boolean updateOnlyWifi) {
		sUpdateOnlyWifi = updateOnlyWifi;
	}

	public static void setUpdateAutoPopup(boolean updateAutoPopup) {
		sUpdateAutoPopup = updateAutoPopup;
	}

	public static void setUpdateListener(UmengUpdateListener listener) {
		sUpdateListener = listener;
	}

	public static void setDialogListener(UmengDialogButtonListener listener) {
		sDialogListener = listener;
	}

	public static void update(Context context) {
		check();
	}

	public static void silentUpdate(Context context) {
		check();
	}

	public static void forceUpdate(Context context) {
		check();
	}

	/** Only an available update has a response to show; with none, no dialog appears. */
	public static void showUpdateDialog(Context context, UpdateResponse updateInfo) {
	}

	private static void check() {
		final UmengUpdateListener listener = sUpdateListener;
		if (listener == null) {
			return;
		}
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onUpdateReturned(STATUS_NO_UPDATE, null);
			}
		});
	}
}
