// SKELETON
package com.talrovik.fiveonenumber.sc.util;

import android.content.Context;

public class LauncherBadge {

	public LauncherBadge(Context context) {
	}

	public void sendBadgeNumber(int count) {
	}
}
