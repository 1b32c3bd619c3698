/*
 * Tests LoginActivity's two-step sign-in, a check code followed by a login, against the stub
 * server. A successful login stores the user key, user number and invitation code through
 * HandleBaseData. It opens ApplyOrBindingNumberActivity for a user with no virtual number, and
 * MainFramwork with the number's row stored locally for a user who has one. A wrong code stores
 * nothing, and a malformed number or empty code is refused before any request.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.dao.impl.VirtualPhoneDaoImpl;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {

	private StubServer mServer;
	private LoginActivity mLogin;
	/**
	 * Application context, used to open the local virtual-phone table and to read the broadcasts
	 * the app sent.
	 */
	private final Application mApp = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() {
		mServer = TestUsers.server();
		// The activity is built after the server is obtained, so every request it makes goes to
		// this test's server.
		mLogin = Robolectric.buildActivity(LoginActivity.class).setup().get();
	}

	private void type(int id, String text) {
		((TextView) mLogin.findViewById(id)).setText(text);
	}

	private void click(int id) {
		mLogin.findViewById(id).performClick();
		// Every click waits for the server calls it started, so the asserts after it see their
		// effects.
		ServerCalls.finish();
	}

	/** Types the number, has a check code sent and returns it as the server issued it. */
	private String askCode(String userNo) {
		type(R.id.login_act_user, userNo);
		click(R.id.login_btn_verification);
		return mServer.lastCheckCode(userNo);
	}

	@Test
	public void newNumberGetsCheckCodeAndLogsIn() {
		type(R.id.login_et_verification, askCode("13800000001"));
		// Once a code has been requested, the request button is disabled.
		assertFalse(mLogin.findViewById(R.id.login_btn_verification).isEnabled());
		click(R.id.login_btn_login);

		StubServer.User user = mServer.user("13800000001");
		assertEquals(user.userKey, HandleBaseData.getUserKey());
		assertEquals("13800000001", HandleBaseData.getUserNumber());
		assertEquals(user.invitationCode, HandleBaseData.getInvitationCode());
		// A new user has no virtual number, so the local virtual-phone table stays empty and login
		// continues to the apply-or-bind screen.
		assertTrue(new VirtualPhoneDaoImpl(mApp).queryAll().isEmpty());
		Intent next = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(ApplyOrBindingNumberActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(mLogin.isFinishing());
	}

	@Test
	public void userWithNumberIsStoredAndHomeOpensAnew() {
		// Registers the user and gives them a number on the server before login, so the login
		// reply carries that number.
		mServer.signIn("13800000002");
		mServer.giveNumber("13800000002", "17001000001");
		type(R.id.login_et_verification, askCode("13800000002"));
		click(R.id.login_btn_login);

		StubServer.VNumber number = mServer.number("17001000001");
		VirtualPhone row = HandleBaseData.getVirtualPhone(mApp);
		// The local row copies the server's access code, status and isValid for the number.
		assertEquals(number.accessCode, row.getAccessCode());
		assertEquals(number.status, row.getStatus());
		assertEquals(number.isValid, row.getIsValid());
		assertEquals(mServer.user("13800000002").userKey, HandleBaseData.getUserKey());
		// Login sends a broadcast with action finish_this; it is searched for among every
		// broadcast recorded in the app.
		assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(i -> "finish_this".equals(i.getAction())));
		Intent next = shadowOf(mLogin).getNextStartedActivity();
		assertEquals(MainFramwork.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void wrongCodeIsRefusedAndNothingStored() {
		String code = askCode("13800000003");
		// Picks a code that cannot match: if the issued code is "000000" it types "111111",
		// otherwise it types "000000".
		type(R.id.login_et_verification, code.equals("000000") ? "111111" : "000000");
		click(R.id.login_btn_login);

		assertEquals("验证码错误或已过期", ShadowToast.getTextOfLatestToast());
		assertNull(HandleBaseData.getUserKey());
		assertNull(HandleBaseData.getUserNumber());
		// The failed login left no user record on the server.
		assertNull(mServer.user("13800000003"));
		assertFalse(mLogin.isFinishing());
	}

	@Test
	public void badNumberAndEmptyCodeAreRefusedBeforeTheServer() {
		// Seven digits is refused with the mobile-format message from resources. The next login
		// click is refused because the code field is empty.
		type(R.id.login_act_user, "1380000");
		click(R.id.login_btn_verification);
		assertEquals(mLogin.getString(R.string.login_msg_mobile_error), ShadowToast.getTextOfLatestToast());
		type(R.id.login_act_user, "13800000004");
		click(R.id.login_btn_login);
		assertEquals(mLogin.getString(R.string.login_msg_input_verify), ShadowToast.getTextOfLatestToast());
		// The sum of both request counts is zero, so neither refusal reached the server.
		assertEquals(0, mServer.requestCount("getCheckCode") + mServer.requestCount("login"));
	}
}
