/*
 * Exercises the daemon service in three ways. A time tick starts it only when it is not among the
 * running services. A call-log row for the called number is moved into the app's records and
 * notified. A ringing call shows an overlay window that going idle removes. setUp signs in a user
 * with a bound number on a stub server; work on the service's own thread is awaited with
 * Waits.until, while broadcasts on the main looper are delivered by idling it.
 */
package com.talrovik.fiveonenumber.sc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.provider.CallLog.Calls;
import android.telephony.TelephonyManager;
import android.view.WindowManager;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.TestCallLog;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.dao.impl.CallRecordDaoImpl;
import com.talrovik.fiveonenumber.sc.dao.impl.RecordsLastDaoImpl;
import com.talrovik.fiveonenumber.sc.dialog.CallerViewDialog;
import com.talrovik.fiveonenumber.sc.model.CallRecord;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class AppDeamonServiceTest {

	Application app;
	StubServer server;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
	}

	/**
	 * Drains the shadow application's queue of started services and returns their class names, so
	 * each call sees only the starts since the previous call or since the test began.
	 */
	List<String> startedServices() {
		List<String> names = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	@Test
	public void runsAfterStartAndTimeTickRestartsItWhenStopped() {
		// The daemon is already started before the test body runs; this first drain also empties
		// the queue so the tick below is checked alone.
		assertTrue(startedServices().contains(AppDeamonService.class.getName()));

		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		// Idling the main looper delivers the tick broadcast; with no running services reported,
		// it starts the daemon exactly once.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Collections.singletonList(AppDeamonService.class.getName()), startedServices());

		// Reporting the daemon as a running service makes the next tick start nothing.
		ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
		running.service = new ComponentName(app, AppDeamonService.class);
		shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setServices(Collections.singletonList(running));
		app.sendBroadcast(new Intent(Intent.ACTION_TIME_TICK));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(startedServices().isEmpty());
	}

	@Test
	public void missedCallThroughTheNumberMovesIntoTheAppAndIsNotified() throws Exception {
		TestCallLog.install();
		ServiceController<AppDeamonService> service = Robolectric.buildService(AppDeamonService.class).create();
		HandleBaseData.setCalledNumber("13800000002");
		// The row's number is the called number set above behind a prefix; the stored record and
		// summary keep just 13800000002.
		TestCallLog.add("10691700100000113800000002", Calls.MISSED_TYPE, 1700000000000L, 0);

		// The service's thread sends the reload broadcast; a receiver hears it on the main looper.
		final AtomicBoolean reload = new AtomicBoolean();
		app.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				reload.set(true);
			}
		}, new IntentFilter("has_new_call_log"));
		final CallRecordDaoImpl records = new CallRecordDaoImpl(app);
		// All three must hold before asserting (the broadcast, the system row gone and exactly one
		// app record), so the checks do not run partway through the move.
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return reload.get() && TestCallLog.count() == 0 && records.queryAll().size() == 1;
			}
		});
		CallRecord record = records.queryAll().get(0);
		assertEquals("13800000002", record.getNumber());
		assertEquals(Calls.MISSED_TYPE, record.getType());
		assertEquals("13800000002", new RecordsLastDaoImpl(app).queryAll().get(0).getNumber());
		// Id 124 is where the missed-call notification is expected; the message test uses 123.
		assertNotNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(124));
		service.destroy();
	}

	@Test
	public void callLogRowOfAnotherNumberStays() {
		TestCallLog.install();
		HandleBaseData.setCalledNumber("13800000002");
		TestCallLog.add("13900000009", Calls.OUTGOING_TYPE, 1700000000000L, 30);

		// Runs the move directly, without the service, so the outcome is known when it returns.
		new MigrateCallRecords(app).moveCallRecord();

		// A row for another number stays in the system log, with no record and no notification.
		assertEquals(1, TestCallLog.count());
		assertTrue(new CallRecordDaoImpl(app).queryAll().isEmpty());
		assertNull(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(124));
	}

	@Test
	public void ringingCallToTheNumberShowsIncomingOverlayAndIdleHidesIt() throws Exception {
		// an overlay was up when the last process ended: its flag is still stored, this process has no view
		new SharedPref(app).setValue("call_pop_whown", true);
		// Clearing the dialog's static mView by reflection models a new process: the stored flag
		// says an overlay is up but no view exists, and the ring must still show one.
		Field view = CallerViewDialog.class.getDeclaredField("mView");
		view.setAccessible(true);
		view.set(null, null);
		// The stub server holds a call between the bound number and 13900000009, the number that
		// rings below.
		server.placeCall("17001000001", "13900000009");
		ServiceController<AppDeamonService> service = Robolectric.buildService(AppDeamonService.class).create();
		ShadowTelephonyManager phone = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		final WindowManager wm = (WindowManager) app.getSystemService(Context.WINDOW_SERVICE);

		phone.setCallState(TelephonyManager.CALL_STATE_RINGING, "13900000009");
		Waits.until(new Callable<Boolean>() {
			public Boolean call() {
				return ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().size() == 1;
			}
		});
		// Handling the ring stores the ringing number as the called number.
		assertEquals("13900000009", HandleBaseData.getCalledNumber());

		phone.setCallState(TelephonyManager.CALL_STATE_IDLE, null);
		// Idle removes the overlay at once, so this is checked without waiting.
		assertTrue(((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews().isEmpty());
		service.destroy();
	}
}
