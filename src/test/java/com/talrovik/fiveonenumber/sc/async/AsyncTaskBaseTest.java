/*
 * Tests how AsyncTaskBase subclasses report server replies and failures to their callback. Each
 * test alters the StubServer to force a case, runs GetCheckCode or GetVirtualPhoneStatus with the
 * callback from record(), and waits with ServerCalls.finish(). It then checks the state, code,
 * message and result stored in mResult, along with what HandleBaseData kept.
 */
package com.talrovik.fiveonenumber.sc.async;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;

import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.async.impl.GetCheckCode;
import com.talrovik.fiveonenumber.sc.async.impl.GetVirtualPhoneStatus;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;

import java.util.HashMap;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AsyncTaskBaseTest {

	private StubServer mServer;
	private final Application mApp = RuntimeEnvironment.getApplication();
	/** State, code, message and result the callback got. */
	private final Object[] mResult = new Object[4];

	@Before
	public void setUp() {
		mServer = TestUsers.server();
	}

	/**
	 * Generic, so one recorder serves tasks of any result type; the explicit type argument at each
	 * call picks it.
	 */
	private <T> AsyncCallBack<T> record() {
		return new AsyncCallBack<T>() {
			@Override
			public void callback(State state, T t) {
				mResult[0] = state;
				mResult[1] = state.getCode();
				mResult[2] = state.getMsg();
				mResult[3] = t;
			}
		};
	}

	private void askCode() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", "13800000001");
		new GetCheckCode(this.<String>record(), mApp).postExecute(params, "13800000001");
		ServerCalls.finish();
	}

	@Test
	public void answerForAnotherRequestIdFails() {
		// The server answers with a request id other than the one sent: the code is still issued
		// on the server, yet the callback gets FAILURE with 1385012.
		mServer.forgeNextRequestId("another-request");
		askCode();
		assertNotNull(mServer.lastCheckCode("13800000001"));
		assertEquals(State.FAILURE, mResult[0]);
		assertEquals(1385012, mResult[1]);
	}

	@Test
	public void nonZeroCodeFailsWithServerText() {
		// 2001 (number unknown) also drops the stored virtual number, the user stays logged in.
		TestUsers.signInWithNumber("13800000001", "17001000001");
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", "13800000001");
		params.put("virtualPhone", "17001000002");
		// Asks about a number other than the signed-in one.
		new GetVirtualPhoneStatus(this.<VirtualPhone>record(), mApp).postExecute(params, HandleBaseData.getUserKey());
		ServerCalls.finish();

		assertEquals(State.FAILURE, mResult[0]);
		assertEquals(2001, mResult[1]);
		assertEquals("该小号不存在或已注销", mResult[2]);
		assertNull(HandleBaseData.getVirtualPhone(mApp));
		assertEquals(mServer.user("13800000001").userKey, HandleBaseData.getUserKey());
	}

	private void askStatus() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", "13800000001");
		params.put("virtualPhone", "17001000001");
		new GetVirtualPhoneStatus(this.<VirtualPhone>record(), mApp).postExecute(params, HandleBaseData.getUserKey());
		ServerCalls.finish();
	}

	@Test
	public void spacesInsideAnswerValuesStay() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The value has an inner space, and the parsed VirtualPhone must return it unchanged.
		mServer.number("17001000001").checkEndTime = "2026-12-31 23:59:59";
		askStatus();
		assertEquals(State.SUCCESS, mResult[0]);
		assertEquals("2026-12-31 23:59:59", ((VirtualPhone) mResult[3]).getCheckEndTime());
	}

	@Test
	public void noNetworkAfterAnExpiredKeyKeepsTheNewLogin() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// An expired key yields 1003 and clears the stored key; after signing in again, a missing
		// network yields -1111 and leaves the new key in place.
		mServer.expireUserKey("13800000001");
		askStatus();
		assertEquals(1003, mResult[1]);
		assertNull(HandleBaseData.getUserKey());

		TestUsers.signIn("13800000001");
		// A null active network makes the task fail before it sends any request.
		shadowOf((ConnectivityManager) mApp.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		askCode();
		assertEquals("网络连接不可用!", mResult[2]);
		assertEquals(-1111, mResult[1]);
		assertEquals(mServer.user("13800000001").userKey, HandleBaseData.getUserKey());
	}

	@Test
	public void unreachableServerFailsWithNetworkError() {
		// Stopping the server makes the request fail to connect; the finally block restarts it
		// even if askCode throws.
		mServer.stop();
		try {
			askCode();
		} finally {
			mServer.start();
		}
		assertEquals(State.FAILURE, mResult[0]);
		assertEquals(-9999, mResult[1]);
		assertEquals("网络连接异常！", mResult[2]);
	}
}
