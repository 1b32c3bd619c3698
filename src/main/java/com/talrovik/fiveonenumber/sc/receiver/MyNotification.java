/*
 * Process-wide singleton, created through the holder class, that posts the app's notifications.
 * showMessage and showSPMessage post a title-and-text notification with the default sound under id
 * 123, so each replaces whatever the other last posted. showRecords posts a custom-layout
 * call-record notification under id 124, which can sit alongside them. Each notification
 * auto-cancels on tap and opens an activity whose "action" extra names the screen to enter.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.widget.RemoteViews;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.activity.MainFramwork;
import com.talrovik.fiveonenumber.sc.activity.SPMessageActivity;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.text.SimpleDateFormat;
import java.util.Date;

public class MyNotification {

	public static MyNotification getInstance() {
		return SingleHolder.instance;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showMessage(Context context, String phone, String message) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification;
		Intent action = new Intent(context, MainFramwork.class);
		action.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		action.putExtra("action", "enter_msg_view");
		// With request code 10 and FLAG_UPDATE_CURRENT, a later call reuses the same PendingIntent
		// and only refreshes its extras. showSPMessage also uses 10, but its intent targets a
		// different activity, so it gets a separate PendingIntent.
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, action, PendingIntent.FLAG_UPDATE_CURRENT);

		// API 16 and later use Notification.Builder; older releases set the fields directly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(context).setContentTitle(phone).setContentText(message)
					.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND).build();
		} else {
			// Releases before API 16 have no builder, so the flags, icon and sound are set as
			// fields, and setLatestEventInfo fills the standard title/text layout and the tap
			// intent.
			notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.ic_launcher;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(context, phone, message, pendingIntent);
		}

		// Posting under an id that is already shown replaces that notification instead of adding a
		// second one.
		nm.notify(123, notification);

	}

	@SuppressLint("SimpleDateFormat")
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showRecords(Context context, String name, String phone, long date) {
		// The pattern has no year and uses the device's default time zone, so a timestamp on 7
		// March at 14:05 local time renders as "03-07 14:05".
		SimpleDateFormat sdf = new SimpleDateFormat("MM-dd HH:mm");
		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		Notification notification;
		Intent action = new Intent(context, MainFramwork.class);
		action.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		action.putExtra("action", "enter_call_records");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 20, action, PendingIntent.FLAG_UPDATE_CURRENT);

		RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.notification_call_records);

		// With name "Ann" and phone "123" the text is "[Ann]123"; with an empty name only "123" is
		// shown.
		String message = StringUtil.isEmpty(name) ? phone : StringUtil.concat("[" + name + "]" + phone);

		rv.setTextViewText(R.id.notification_tv_phone, message);
		rv.setTextViewText(R.id.notification_tv_date, sdf.format(new Date(date)));
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			// The RemoteViews is the whole content, so no title, text or sound is set, unlike the
			// message notifications.
			notification = new Notification.Builder(context).setContent(rv).setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true)
					.setContentIntent(pendingIntent).build();
		} else {
			notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.ic_launcher;
			notification.contentIntent = pendingIntent;
			notification.contentView = rv;
		}

		// Id 124 differs from the message id 123, so a call-record notification does not replace a
		// message notification.
		nm.notify(124, notification);
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public void showSPMessage(Context context, String phone, String message) {

		NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		Notification notification;
		// Opens SPMessageActivity rather than the main screen, though with the same "action" extra
		// as showMessage.
		Intent action = new Intent(context, SPMessageActivity.class);
		action.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
		action.putExtra("action", "enter_msg_view");
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 10, action, PendingIntent.FLAG_UPDATE_CURRENT);

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			notification = new Notification.Builder(context).setContentTitle(phone).setContentText(message)
					.setSmallIcon(R.drawable.ic_launcher).setAutoCancel(true).setContentIntent(pendingIntent).setDefaults(Notification.DEFAULT_SOUND).build();
		} else {
			notification = new Notification();
			notification.flags = Notification.FLAG_AUTO_CANCEL;
			notification.icon = R.drawable.ic_launcher;
			notification.defaults = Notification.DEFAULT_SOUND;
			notification.setLatestEventInfo(context, phone, message, pendingIntent);
		}

		nm.notify(123, notification);

	}

	/**
	 * The JVM initialises this class only on the first getInstance call, which makes creating the
	 * instance lazy and thread-safe.
	 */
	private static class SingleHolder {
		public final static MyNotification instance = new MyNotification();
	}

}
