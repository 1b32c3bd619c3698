package com.talrovik.fiveonenumber.sc.service;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;

import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.Message;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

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

	void systemSms(String address, int type, String body, long date) {
		ContentValues v = new ContentValues();
		v.put("address", address);
		v.put("type", type);
		v.put("body", body);
		v.put("date", date);
		app.getContentResolver().insert(SMS, v);
	}

	int systemCount() {
		Cursor c = app.getContentResolver().query(SMS, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Test
	public void incomingAccessCodeSmsMovesIntoTheApp() {
		systemSms(accessCode, 1, "晚上七点见(来自于13912345678)", 5000L);

		new MigrateMessage(app).moveSms();

		List<Message> thread = new MessageDaoImpl(app).queryByThreadId("13912345678");
		assertEquals(1, thread.size());
		assertEquals("晚上七点见", thread.get(0).getBody());
		assertEquals("13912345678", thread.get(0).getAddress());
		assertEquals(0, thread.get(0).getRead());
		assertEquals(1, thread.get(0).getType());
		assertEquals(0, systemCount());
		Intent badge = null;
		boolean reload = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			reload |= "upate_msg_data".equals(i.getAction());
			if ("android.intent.action.BADGE_COUNT_UPDATE".equals(i.getAction())) {
				badge = i;
			}
		}
		assertEquals(true, reload);
		assertEquals(1, badge.getIntExtra("badge_count", -1));
	}

	@Test
	public void smsFromElsewhereStays() {
		systemSms("10086", 1, "话费余额(来自于13912345678)", 5000L);

		new MigrateMessage(app).moveSms();

		assertEquals(1, systemCount());
		assertEquals(0, new MessageDaoImpl(app).queryByThreadId("13912345678").size());
	}

	@Test
	public void sentCopyToAccessCodeIsOnlyDeleted() {
		systemSms(accessCode + "13912345678", 2, "明天见", 5000L);

		new MigrateMessage(app).moveSms();

		assertEquals(0, systemCount());
		assertEquals(0, new MessageDaoImpl(app).queryByThreadId("13912345678").size());
	}
}
