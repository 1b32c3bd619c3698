package com.umeng.message;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.umeng.message.entity.UMessage;

/**
 * Stands in for Umeng push's message handler. A custom message needs no default handling; a
 * notification message is shown in the status bar with its title and text.
 */
public class UmengMessageHandler {

	private static int sNotificationId;

	public void dealWithCustomMessage(Context context, UMessage msg) {
	}

	@SuppressWarnings("deprecation")
	public void dealWithNotificationMessage(Context context, UMessage msg) {
		int icon = context.getApplicationInfo().icon;
		Notification notification = new Notification.Builder(context)
				.setSmallIcon(icon != 0 ? icon : android.R.drawable.stat_notify_chat)
				.setContentTitle(msg.title)
				.setContentText(msg.text)
				.setAutoCancel(true)
				.build();
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		nm.notify(++sNotificationId, notification);
	}
}
