/*
 * For any broadcast it receives, scans the running services for AppDeamonService and starts it
 * when no match is found.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.app.ActivityManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrovik.fiveonenumber.sc.service.AppDeamonService;

public class GlobleReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		checkDeamonService(context);
	}

	void checkDeamonService(Context context) {
		boolean isRunning = false;
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : am.getRunningServices(Integer.MAX_VALUE)) {
			// The match is a substring test on the class name, so any service whose name contains
			// this text counts as running; the loop keeps scanning after a hit, but the result
			// stays true.
			if (service.service.getClassName().contains("sc.service.AppDeamonService")) {
				isRunning = true;
			}
		}

		if (!isRunning) {
			Intent i = new Intent(context, AppDeamonService.class);
			context.startService(i);
		}
	}

}
