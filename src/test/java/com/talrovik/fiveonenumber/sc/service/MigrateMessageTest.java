package com.talrovik.fiveonenumber.sc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.activity.MainFramwork;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.view.MainViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class MigrateMessageTest {

	static final Uri SMS = Uri.parse("content://sms");
	Application app = RuntimeEnvironment.getApplication();
	String accessCode;

	@Before
	public void signedInWithNumber() {
		Robolectric.setupContentProvider(SmsTestProvider.class, "sms");
		TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
		accessCode = HandleBaseData.getAccessCode();
	}

	/**
	 * Type 1 is a received message and 2 a sent one; the provider's insert notifies the new row's
	 * URI, which the daemon's observer hears.
	 */
	void systemSms(String address, int type, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("body", body);
		v.put("date", date);
		app.getContentResolver().insert(SMS, v);
	}

	/**
	 * A count of 0 means the move deleted the source row.
	 */
	int systemCount() {
		Cursor c = app.getContentResolver().query(SMS, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void incomingAccessCodeSmsMovesIntoTheAppAndIsNotified() throws Exception {
		TestContacts.install();
		// 李四 is a contact, so the moved message takes that name.
		TestContacts.add("李四", "13912345678");
		ServiceController<AppDeamonService> service = Robolectric.buildService(AppDeamonService.class).create();
		// The daemon's observer on content://sms hears the new row and runs MigrateMessage.moveSms.
		systemSms(accessCode, 1, "晚上七点见(来自于13912345678)", 5000L);

		// The move runs on the service's own thread; its last broadcast reaches this receiver on the
		// main looper, so the sent broadcasts are read only after that thread has sent them all.
		final AtomicBoolean reloaded = new AtomicBoolean();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reloaded.set(true);
			}
		}, new IntentFilter("upate_msg_data"));
		final MessageDaoImpl dao = new MessageDaoImpl(app);
		Waits.until(() -> reloaded.get() && systemCount() == 0);
		List<Message> thread = dao.queryByThreadId("13912345678");
		assertEquals(1, thread.size());
		assertEquals("晚上七点见", thread.get(0).getBody());
		assertEquals("13912345678", thread.get(0).getAddress());
		assertEquals("李四", thread.get(0).getName());
		// Read 0 and type 1: the moved message is an unread received one.
		assertEquals(0, thread.get(0).getRead());
		assertEquals(1, thread.get(0).getType());
		// The last badge broadcast counts this one unread message.
		assertEquals(1, lastBroadcast("android.intent.action.BADGE_COUNT_UPDATE").getIntExtra("badge_count", -1));
		assertNotified("李四", "晚上七点见");

		// a sender who is no contact is named by the number; its notification replaces the first
		reloaded.set(false);
		systemSms(accessCode, 1, "收到了(来自于13900000009)", 6000L);
		Waits.until(() -> reloaded.get() && systemCount() == 0);
		Notification notification = assertNotified("13900000009", "收到了");
		// Starting MainFramwork with the notification's saved intent opens page 1 of its pager.
		MainFramwork main = Robolectric.buildActivity(MainFramwork.class,
				shadowOf(notification.contentIntent).getSavedIntent()).setup().get();
		ServerCalls.finish();
		assertEquals(1, ((MainViewPager) main.findViewById(R.id.main_vp_viewpager)).getCurrentItem());
		service.destroy();
	}

	/** The one message notification shown, with its title and text. */
	Notification assertNotified(String sender, String text) {
		ShadowNotificationManager shown = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
		// Exactly one notification under id 123, so the second message's notification replaced the
		// first.
		assertEquals(1, shown.size());
		Notification notification = shown.getNotification(123);
		assertEquals(sender, shadowOf(notification).getContentTitle().toString());
		assertEquals(text, shadowOf(notification).getContentText().toString());
		return notification;
	}

	/**
	 * Returns the last broadcast with this action, or null if there is none, since each match
	 * overwrites found.
	 */
	Intent lastBroadcast(String action) {
		Intent found = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}

	@Test
	public void smsFromElsewhereStays() {
		// A row from a sender other than the access code is left where it is, even with a (来自于
		// number) body.
		systemSms("10086", 1, "话费余额(来自于13912345678)", 5000L);

		new MigrateMessage(app).moveSms();

		assertEquals(1, systemCount());
		assertEquals(0, new MessageDaoImpl(app).queryByThreadId("13912345678").size());
	}

	@Test
	public void sentCopyToAccessCodeIsOnlyDeleted() {
		// A sent row addressed to the access code followed by a number.
		systemSms(accessCode + "13912345678", 2, "明天见", 5000L);

		new MigrateMessage(app).moveSms();

		assertEquals(0, systemCount());
		assertEquals(0, new MessageDaoImpl(app).queryByThreadId("13912345678").size());
	}
}
