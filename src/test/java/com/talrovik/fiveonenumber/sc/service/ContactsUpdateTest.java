/*
 * Checks how contact changes reach the app's own data. In the first test, the running daemon picks
 * up a rename in the contacts provider. It renames the matching call records and messages, keeps
 * the number's summary at its latest call, sends both reload broadcasts and empties the T9 table
 * so a rebuild shows the new name. In the second, opening the Contacts tab starts
 * UpdateContactActivity, which strips one leading 小号 from each name and stores UPDATE_DATA as 1; a
 * second tab starts nothing.
 */
package com.talrovik.fiveonenumber.sc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.FragmentActivity;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.activity.Contacts;
import com.talrovik.fiveonenumber.sc.activity.UpdateContactActivity;
import com.talrovik.fiveonenumber.sc.dao.impl.CallRecordDaoImpl;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageDaoImpl;
import com.talrovik.fiveonenumber.sc.dao.impl.RecordsLastDaoImpl;
import com.talrovik.fiveonenumber.sc.model.CallRecord;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.model.RecordsLast;
import com.talrovik.fiveonenumber.tnine.T9ContactService;
import com.talrovik.fiveonenumber.tnine.T9IndexTest;
import com.talrovik.fiveonenumber.tnine.dao.impl.ContactDaoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class ContactsUpdateTest {

	Application app = RuntimeEnvironment.getApplication();

	/**
	 * True if any broadcast recorded since the last clear has this action; the shadow keeps every
	 * broadcast sent, so the clear after the daemon starts decides what counts.
	 */
	boolean broadcast(String action) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (action.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void renamingAContactRenamesItsRecordsAndMessagesAndRebuildsT9() throws InterruptedException {
		TestContacts.install();
		// The contact's number has spaces, while the records and message below use 13700000001
		// without them.
		long raw = TestContacts.add("王五", "137 0000 0001");
		// A second raw contact (a name only) joined into the same contact is read after the one
		// renamed below.
		ContentValues joined = new ContentValues();
		joined.put(RawContacts.CONTACT_ID, raw);
		app.getContentResolver().update(RawContacts.CONTENT_URI, joined, RawContacts._ID + "=?",
				new String[] { String.valueOf(TestContacts.add("王五")) });
		// One CallRecord object is inserted twice with a new date and type, giving two rows for
		// the same number.
		CallRecord record = new CallRecord();
		record.setName("王五");
		record.setNumber("13700000001");
		record.setDate(1000);
		record.setType(1);
		new CallRecordDaoImpl(app).insert(record);
		// A later missed call from the same number.
		record.setDate(2000);
		record.setType(3);
		new CallRecordDaoImpl(app).insert(record);
		Message msg = new Message();
		msg.setName("王五");
		msg.setAddress("13700000001");
		msg.setBody("你好");
		msg.setDate(1000);
		msg.setThread_id("13700000001");
		new MessageService(app).saveMessage(msg);
		// The index is built before the rename so that the count of zero below shows the update
		// cleared it.
		T9IndexTest.buildIndex();
		// The daemon service's contacts observer runs ContactsChangeService on its own thread.
		AppDeamonService daemon = Robolectric.buildService(AppDeamonService.class).create().get();
		// Broadcasts sent during setup are dropped here, so only those caused by the rename are
		// checked.
		shadowOf(app).clearBroadcastIntents();

		ContentValues name = new ContentValues();
		name.put(StructuredName.DISPLAY_NAME, "王小五");
		app.getContentResolver().update(Data.CONTENT_URI, name, Data.RAW_CONTACT_ID + "=? AND " + Data.MIMETYPE + "=?",
				new String[] { String.valueOf(raw), StructuredName.CONTENT_ITEM_TYPE });
		// The latch falls when the daemon's handler runs this task, which comes after work it had
		// already queued; waiting at most ten seconds bounds the test if that never happens.
		CountDownLatch observed = new CountDownLatch(1);
		daemon.mHandler.post(observed::countDown);
		assertTrue(observed.await(10, TimeUnit.SECONDS));

		assertEquals("王小五", new CallRecordDaoImpl(app).queryAllByNumber("13700000001").get(0).getName());
		// The number's summary still shows its latest call.
		RecordsLast last = new RecordsLastDaoImpl(app).queryAll().get(0);
		assertEquals(2000, last.getDate());
		assertEquals(3, last.getType());
		assertEquals("王小五", new MessageDaoImpl(app).queryByThreadId("13700000001").get(0).getName());
		assertTrue(broadcast("has_new_call_log"));
		assertTrue(broadcast("upate_msg_data"));
		// The update empties the T9 table rather than editing it; the rebuild below fills it with
		// the new name.
		assertEquals(0, new ContactDaoImpl(app).count());
		T9IndexTest.buildIndex();
		assertEquals("王小五", T9ContactService.getContactInfos().get(0).getName());
	}

	@Test
	public void theTabRunsTheUpdateOnceAndItDropsTheXiaohaoPrefixOnce() {
		TestContacts.install();
		TestContacts.add("小号张三", "13700000001");
		TestContacts.add("小号小号李四", "13700000002");
		TestContacts.add("王五", "13700000003");
		// Adding the Contacts fragment to a bare host is what starts UpdateContactActivity;
		// commitNow attaches it at once, so the start is there to read.
		FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Contacts()).commitNow();
		Intent update = shadowOf(host).getNextStartedActivity();
		assertEquals(UpdateContactActivity.class.getName(), update.getComponent().getClassName());

		Activity act = Robolectric.buildActivity(UpdateContactActivity.class, update).setup().get();
		// Idles the main looper and sleeps 10 ms per round, at most 500 rounds or about five
		// seconds, until the activity finishes.
		for (int i = 0; i < 500 && !act.isFinishing(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
		assertEquals(Integer.valueOf(1), new SharedPref(app).getValue(UpdateContactActivity.UPDATE_DATA, Integer.class));
		List<String> names = new ArrayList<String>();
		for (PhoneContact contact : new ContactGenerator(app).getContacts(app)) {
			names.add(contact.getDesplayName());
		}
		// 小号小号李四 keeps one 小号, so the prefix is taken off only once per name; size 3 shows no
		// contact was added or lost.
		assertTrue(names.contains("张三") && names.contains("小号李四") && names.contains("王五") && names.size() == 3);

		// A second host, with the flag now stored, starts no activity.
		FragmentActivity again = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		again.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Contacts()).commitNow();
		assertEquals(null, shadowOf(again).getNextStartedActivity());
	}
}
