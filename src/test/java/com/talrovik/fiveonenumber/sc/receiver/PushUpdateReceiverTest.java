/*
 * Checks that a push token saved before sign-in reaches the stub server. The token from
 * UmengRegistrar is stored as the client id, and signing in sends it on. The server's record for
 * the user then holds the same value.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;
import com.umeng.message.UmengRegistrar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushUpdateReceiverTest {

	@Test
	public void savedLoginSendsThePushTokenToTheServer() {
		StubServer server = TestUsers.server();
		Application app = RuntimeEnvironment.getApplication();
		// Stored as the home screen stores it; saving the user then broadcasts update_client_id.
		String token = UmengRegistrar.getRegistrationId(app);
		HandleBaseData.setClientId(app, token);
		TestUsers.signIn("13800000001");
		// The server's record is read only after this, so the assertion sees what sign-in sent.
		ServerCalls.finish();

		assertEquals(token, server.user("13800000001").clientId);
	}
}
