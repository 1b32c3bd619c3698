// SKELETON
package com.talrovik.fiveonenumber.sc.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class AppDeamonService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
