/*
 * Checks the outgoing-call overlay the app adds as a window. Calls are simulated in two ways: an
 * ordered NEW_OUTGOING_CALL broadcast, and phone-state changes delivered by callState().
 * overlays() picks the shown windows that hold the close button, so the tests can count them and
 * read their number and name.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.View;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.activity.MainFramwork;
import com.talrovik.fiveonenumber.sc.service.AppDeamonService;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;
import com.talrovik.fiveonenumber.tnine.T9ContactService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallerReceiverTest {

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The server and T9ContactService are ready before any test signs in or dials.
		TestUsers.server();
		Robolectric.buildService(T9ContactService.class).create();
	}

	/** The outgoing overlays among the windows shown (the home screen's own window is one too). */
	List<View> overlays() {
		List<View> overlays = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			// Windows are told apart by the close button, and any other window is skipped.
			if (v.findViewById(R.id.outgoing_btn_close) != null) {
				overlays.add(v);
			}
		}
		return overlays;
	}

	@Test
	public void outgoingCallShowsCalleeAndNameOnceAndCloses() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		Robolectric.buildActivity(MainFramwork.class).setup();
		ServerCalls.finish();
		TestContacts.install();
		TestContacts.add("张三", "138 0000 0002");
		// As PhoneCaller leaves it before dialling the access code and the number.
		HandleBaseData.setCalledNumber("13800000002");
		// The dialled string puts an access prefix before the called number, but the overlay is
		// expected to show the number set in HandleBaseData, grouped with dashes.
		Intent dialled = new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "10691700100000113800000002");

		app.sendOrderedBroadcast(dialled, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays().size());
		View overlay = overlays().get(0);
		assertEquals("138-0000-0002", ((TextView) overlay.findViewById(R.id.outgoing_tv_number)).getText().toString());
		assertEquals("张三", ((TextView) overlay.findViewById(R.id.outgoing_tv_name)).getText().toString());

		// A second broadcast of the same call must not add another overlay.
		app.sendOrderedBroadcast(dialled, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays().size());

		overlay.findViewById(R.id.outgoing_btn_close).performClick();
		assertTrue(overlays().isEmpty());
	}

	/**
	 * One intent is shared by every callState call.
	 */
	static final Intent PHONE_STATE = new Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED);

	/**
	 * Hands a call state out as a phone does: to the listeners, to the receivers registered in code,
	 * and to a new instance of each manifest receiver for it.
	 */
	void callState(int state, String number) throws Exception {
		// The state is set on the TelephonyManager shadow first, so listeners and receivers read
		// it when the broadcast arrives.
		shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setCallState(state, number);
		app.sendBroadcast(PHONE_STATE);
		// Class.forName with newInstance needs a public no-argument constructor on each manifest
		// receiver.
		for (ResolveInfo r : app.getPackageManager().queryBroadcastReceivers(PHONE_STATE, 0)) {
			((BroadcastReceiver) Class.forName(r.activityInfo.name).newInstance()).onReceive(app, PHONE_STATE);
		}
		// Waits for any server calls the receivers started.
		ServerCalls.finish();
	}

	@Test
	public void answeredCallBackFromANumberDialledThroughTheAppShowsOverlayOnce() throws Exception {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The server records a call from the virtual number to this caller, so the ring counts as
		// a call back to a number dialled through the app.
		StubServer.get().placeCall("17001000001", "13800000002");
		// the one instance Robolectric keeps of a manifest receiver; callState makes a new one each time
		for (BroadcastReceiver kept : shadowOf(app).getReceiversForIntent(PHONE_STATE)) {
			// Receivers are removed before the service is created, so those the service registers
			// itself stay in place.
			app.unregisterReceiver(kept);
		}
		Robolectric.buildService(AppDeamonService.class).create();

		// Ringing alone shows nothing; the overlay appears on offhook and is gone again at idle.
		callState(TelephonyManager.CALL_STATE_RINGING, "13800000002");
		assertTrue(overlays().isEmpty());
		callState(TelephonyManager.CALL_STATE_OFFHOOK, null);
		assertEquals(1, overlays().size());
		assertEquals("138-0000-0002", ((TextView) overlays().get(0).findViewById(R.id.outgoing_tv_number)).getText().toString());
		callState(TelephonyManager.CALL_STATE_IDLE, null);
		assertTrue(overlays().isEmpty());
	}
}
