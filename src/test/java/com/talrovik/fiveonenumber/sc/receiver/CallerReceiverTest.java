package com.talrovik.fiveonenumber.sc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.activity.MainFramwork;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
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
		TestUsers.server();
		Robolectric.buildService(T9ContactService.class).create();
	}

	/** The outgoing overlays among the windows shown (the home screen's own window is one too). */
	List<View> overlays() {
		List<View> overlays = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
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
		Intent dialled = new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "10691700100000113800000002");

		app.sendOrderedBroadcast(dialled, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays().size());
		View overlay = overlays().get(0);
		assertEquals("138-0000-0002", ((TextView) overlay.findViewById(R.id.outgoing_tv_number)).getText().toString());
		assertEquals("张三", ((TextView) overlay.findViewById(R.id.outgoing_tv_name)).getText().toString());

		app.sendOrderedBroadcast(dialled, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays().size());

		overlay.findViewById(R.id.outgoing_btn_close).performClick();
		assertTrue(overlays().isEmpty());
	}
}
