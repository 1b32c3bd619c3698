/*
 * Robolectric tests that feed push payloads to MyApplication.saxContent and check the outcome. A
 * type 1 push is stored as an SP message, raises the unread count, sends the SP-update and badge
 * broadcasts and posts notification 123, which opens SPMessageActivity. A type 2 push goes to the
 * notice list and posts no notification. A payload without a time key throws JSONException and
 * stores nothing. The fields are built per test on Robolectric's application, so each test starts
 * with empty tables.
 */
package com.talrovik.fiveonenumber.sc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.talrovik.fiveonenumber.sc.activity.SPMessageActivity;
import com.talrovik.fiveonenumber.sc.dao.impl.PushMessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.MessageService;
import com.talrovik.fiveonenumber.sc.util.Base64;

import org.json.JSONException;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

	MyApplication app = (MyApplication) RuntimeEnvironment.getApplication();
	PushMessageDaoImpl dao = new PushMessageDaoImpl(app);

	/**
	 * Builds the push JSON with a fixed time and a Base64-encoded body; the assertions on
	 * getContent show saxContent hands back the decoded text.
	 */
	static String payload(int type, String number, String text) {
		return "{\"type\":" + type + ",\"content\":{\"number\":\"" + number + "\",\"time\":1466000000000,\"body\":\""
				+ Base64.encode(text) + "\"}}";
	}

	@Test
	public void spPushIsStoredCountedAndNotified() throws Exception {
		app.saxContent(payload(1, "10658000", "您的验证码是1234"));

		assertEquals(1, dao.querySPMsg().size());
		assertEquals("您的验证码是1234", dao.querySPMsg().get(0).getContent());
		assertEquals(1, HandleBaseData.getUnReadMsg(app));
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		assertTrue(last(sent, "com.talrovik.fiveonenumber.sc.update_sp_message") != null);
		Intent badge = last(sent, "android.intent.action.BADGE_COUNT_UPDATE");
		assertEquals(1, badge.getIntExtra("badge_count", -1));
		assertEquals(app.getPackageName(), badge.getStringExtra("badge_count_package_name"));
		assertEquals("com.talrovik.fiveonenumber.sc.activity.UnlockGesturePasswordActivity",
				badge.getStringExtra("badge_count_class_name"));

		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The SP notification is looked up by id 123; a different id would find nothing here.
		Notification n = shadowOf(nm).getNotification(123);
		assertEquals("你有新短消息，请点击查看", shadowOf(n).getContentText().toString());
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(SPMessageActivity.class.getName(), open.getComponent().getClassName());
	}

	@Test
	public void noticePushLandsInNoticeListWithoutNotification() throws Exception {
		app.saxContent(payload(2, "", "系统维护通知"));

		assertEquals(1, dao.queryPushMsg().size());
		assertEquals(0, dao.querySPMsg().size());
		// Matched with equals, so the notice broadcast's action is exactly this short string,
		// unlike the SP update action above.
		assertTrue(last(shadowOf(app).getBroadcastIntents(), "update_push_message") != null);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).size());
	}

	@Test
	public void payloadWithMissingKeyStoresNothing() {
		try {
			app.saxContent("{\"type\":1,\"content\":{\"number\":\"10658000\",\"body\":\"" + Base64.encode("x") + "\"}}");
			// saxContent must throw before it stores anything, which the count check after the
			// catch confirms.
			fail("a payload without time must not parse");
		} catch (JSONException expected) {
		}
		assertEquals(0, dao.querySPMsg().size());
	}

	@Test
	public void unreadCountAddsThreadsAndUnreadSpMessages() throws Exception {
		MessageService messages = new MessageService(app);
		messages.saveMessage(message("13900000001", 0));
		messages.saveMessage(message("13900000001", 0));
		messages.saveMessage(message("13900000002", 0));
		messages.saveMessage(message("13900000002", 1));
		app.saxContent(payload(1, "10658000", "a"));
		app.saxContent(payload(1, "10658000", "b"));
		app.saxContent(payload(2, "", "c"));
		// Four saved messages (three unread) and three pushes give 5. Marking type 1 as read drops
		// it by 2, the two SP pushes, leaving 3.
		assertEquals(5, HandleBaseData.getUnReadMsg(app));

		dao.updateAllToRead(1);
		assertEquals(3, HandleBaseData.getUnReadMsg(app));
	}

	/**
	 * Shared and only ever incremented, so dates stay distinct across every test in the run.
	 */
	static long sDate = 1466000000000L;

	static Message message(String from, int read) {
		// tb_message keeps one row per date, so each message gets its own.
		Message m = new Message();
		m.setAddress(from);
		m.setThread_id(from);
		m.setBody("hi");
		m.setDate(sDate++);
		m.setRead(read);
		m.setType(1);
		return m;
	}

	/**
	 * Returns the last intent with exactly this action, or null when none was sent, which the
	 * tests check with != null.
	 */
	static Intent last(List<Intent> intents, String action) {
		Intent found = null;
		for (Intent i : intents) {
			if (action.equals(i.getAction())) {
				found = i;
			}
		}
		return found;
	}
}
