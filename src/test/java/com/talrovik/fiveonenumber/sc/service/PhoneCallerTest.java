/*
 * Drives PhoneCaller against a stub server with a signed-in user and bound number, capturing what
 * its callback reports. A server refusal comes back as a failure with its code and starts no
 * dialing activity. A message goes out by SMS and is handed back as a sent message.
 */
package com.talrovik.fiveonenumber.sc.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.telephony.SmsManager;

import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowSmsManager;

@RunWith(RobolectricTestRunner.class)
public class PhoneCallerTest {

	Application app;
	StubServer server;
	State state;
	Object result;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
	}

	/** Marks the number verified on the server and in the app's own copy. */
	void verify() {
		server.number("17001000001").isValid = 1;
		TestUsers.storeNumberValid(1);
	}

	/**
	 * The callback writes into the state and result fields, which the tests read after the call.
	 */
	PhoneCaller caller() {
		return new PhoneCaller(app, new ICommonCallback<Object>() {
			@Override
			public void callback(State s, Object t) {
				state = s;
				result = t;
			}
		});
	}

	@Test
	public void refusalFromServerIsHandedBackWithoutDialing() {
		verify();
		// With the number verified, powerFlag 1 makes the server refuse the call.
		server.number("17001000001").powerFlag = 1;
		caller().startCall("13800000002");
		ServerCalls.finish();
		assertEquals(State.FAILURE, state);
		assertEquals(2314803, state.getCode());
		// No activity was started, so no dial happened.
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void messageGoesToAccessCodeAndComesBackAsSent() {
		verify();
		// The dashes are dropped: the message's address and thread id come back as 13800000002.
		caller().sentMsg("138-0000-0002", "你好");
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		assertEquals("10691700100000113800000002", sms.getDestinationAddress());
		assertEquals("你好", sms.getText());
		// The callback has already run with SUCCESS when sentMsg returns.
		assertEquals(State.SUCCESS, state);
		Message msg = (Message) result;
		assertEquals("13800000002", msg.getAddress());
		assertEquals("13800000002", msg.getThread_id());
		assertEquals("你好", msg.getBody());
		assertEquals(2, msg.getType());
	}
}
