package com.talrovik.fiveonenumber.sc.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.talrovik.fiveonenumber.sc.log.LogUtil;

/**
 * Shows a count on the app's launcher icon (设置桌面小红点). Launchers that draw icon badges listen
 * for a badge broadcast naming the package, the launcher activity and the count; 0 clears it.
 */
public class LauncherBadge {

	private Context mContext;

	public LauncherBadge(Context context) {
		mContext = context;
	}

	/**
	 * Sends count in the generic badge broadcast and in Sony's, the two forms launchers take.
	 */
	public void sendBadgeNumber(int count) {
		String packageName = mContext.getPackageName();
		String className = getLauncherClassName();
		LogUtil.debug(getClass(), "badge: " + count + " " + className);

		Intent badge = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
		badge.putExtra("badge_count", count);
		badge.putExtra("badge_count_package_name", packageName);
		badge.putExtra("badge_count_class_name", className);
		mContext.sendBroadcast(badge);

		Intent sony = new Intent("com.sonyericsson.home.action.UPDATE_BADGE");
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", className);
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", count > 0);
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(count));
		sony.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", packageName);
		mContext.sendBroadcast(sony);
	}

	/** The activity the launcher starts for this app, or null when it has none. */
	String getLauncherClassName() {
		Intent launch = mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName());
		ComponentName component = launch == null ? null : launch.getComponent();
		return component == null ? null : component.getClassName();
	}
}
