/*
 * Checks the T9 index that the app's start builds, and offers buildIndex to other tests.
 * buildIndex finds the T9ContactService start the app already queued, runs it, and waits for its
 * completion broadcast. The test adds three contacts with four numbers, one of them shared, and
 * reads the table back.
 */
package com.talrovik.fiveonenumber.tnine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.tnine.dao.impl.ContactDaoImpl;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class T9IndexTest {

	/** Runs the T9ContactService that the app's start asked for and waits for its index. */
	public static void buildIndex() {
		Application app = RuntimeEnvironment.getApplication();
		// Clears the cached list and earlier broadcasts so completed sees only this run's
		// completion.
		T9ContactService.clearContactInfos();
		shadowOf(app).clearBroadcastIntents();
		// The empty loop body skips every other queued service until T9ContactService's intent, or
		// null if none is queued.
		Intent started;
		while ((started = shadowOf(app).getNextStartedService()) != null
				&& !T9ContactService.class.getName().equals(started.getComponent().getClassName())) {
		}
		assertNotNull("the app's start starts T9ContactService", started);
		Robolectric.buildService(T9ContactService.class, started).create().startCommand(0, 1);
		// Idles the main looper and sleeps 10 ms per round, at most 500 rounds.
		for (int i = 0; i < 500 && !completed(app); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		assertTrue(completed(app));
	}

	private static boolean completed(Application app) {
		for (Intent intent : shadowOf(app).getBroadcastIntents()) {
			if (T9ContactService.ACTION_QUERY_COMPLETE.equals(intent.getAction())) {
				return true;
			}
		}
		return false;
	}

	@Test
	public void appStartIndexesEveryNumberWithNamePinyin() {
		TestContacts.install();
		// 张三 has two numbers, the first written with spaces; 张三丰 repeats it without them.
		TestContacts.add("张三", "138 0013 8000", "13900000002");
		TestContacts.add("Li Si", "13700000003");
		TestContacts.add("张三丰", "13800138000");
		buildIndex();

		List<ContactInfo> rows = new ContactDaoImpl(RuntimeEnvironment.getApplication()).queryAll();
		Map<String, ContactInfo> byNumber = new HashMap<String, ContactInfo>();
		for (ContactInfo info : rows) {
			byNumber.put(info.getNumber(), info);
		}
		// A number two contacts share is indexed once.
		assertEquals(3, rows.size());
		ContactInfo zhang = byNumber.get("13800138000");
		// The shared number stays with 张三, not 张三丰, and keeps the spaced form as its format.
		assertEquals("张三", zhang.getName());
		assertEquals("138 0013 8000", zhang.getFormat());
		assertEquals("ZHANGSAN", zhang.getPinyin());
		assertEquals("97", zhang.getPyFirstLetter());
		assertEquals("Li Si", byNumber.get("13700000003").getName());
		assertEquals("张三", byNumber.get("13900000002").getName());
		// The cached list holds as many entries as the table.
		assertEquals(3, T9ContactService.getContactInfos().size());
	}
}
