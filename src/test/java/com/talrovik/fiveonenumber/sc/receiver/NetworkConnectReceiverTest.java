/*
 * Sends CONNECTIVITY_ACTION broadcasts to the app's network receiver after signing in through
 * TestUsers, then waits for the server calls it makes. A valid key leads to a new login that
 * stores the server's number state and key. An expired key clears the user and starts
 * LoginActivity.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.activity.LoginActivity;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NetworkConnectReceiverTest {

	private StubServer mServer;
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		mServer = TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
	}

	@Test
	public void networkBackLogsInAgainAndStoresTheServersState() {
		// This change is seen locally only if the receiver's login stored the server's copy.
		mServer.number("17001000001").isValid = 1;
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ServerCalls.finish();

		assertEquals(1, mServer.requestCount("login"));
		assertEquals(1, HandleBaseData.getVirtualPhone(mApp).getIsValid());
		assertEquals(mServer.user("13800000001").userKey, HandleBaseData.getUserKey());
	}

	@Test
	public void expiredUserKeyClearsTheUserAndOpensLogin() {
		mServer.expireUserKey("13800000001");
		mApp.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		ServerCalls.finish();

		assertNull(HandleBaseData.getUserKey());
		assertNull(HandleBaseData.getVirtualPhone(mApp));
		Intent next = shadowOf(mApp).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		// NEW_TASK is required because the start comes from the application context, not from an
		// activity.
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, next.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
	}
}
