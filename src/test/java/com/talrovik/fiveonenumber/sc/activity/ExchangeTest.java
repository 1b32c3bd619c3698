/*
 * Covers redeeming an invitation code in ExchangeActivity and using rewards in
 * ExchangeRecordsActivity against a StubServer. Users are signed in through TestUsers, and
 * invitations are seeded straight into the stub's user records. After each button press,
 * ServerCalls.finish() lets the answer arrive before the test reads notices, dialogs, the
 * is_get_exchange preference, invitation statuses and the stub's request counts. A redemption is
 * only counted against the inviter, whose invitations list grows by one.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;

@RunWith(RobolectricTestRunner.class)
public class ExchangeTest {

	/**
	 * The user whose invitation code is redeemed and whose invitations list records it.
	 */
	private static final String FRIEND = "13800000002";
	private StubServer server;

	@Before
	public void setUp() {
		server = TestUsers.server();
	}

	/**
	 * Calls finish before reading, so the notice is the one set from the server's answer; on
	 * success the first test reads the dialog instead.
	 */
	private static String redeem(ExchangeActivity exchange, String code) {
		((EditText) exchange.findViewById(R.id.exchange_et_code)).setText(code);
		exchange.findViewById(R.id.exchange_btn_submit).performClick();
		ServerCalls.finish();
		return ((TextView) exchange.findViewById(R.id.exchange_tv_notice)).getText().toString();
	}

	@Test
	public void friendsCodeIsRedeemedOnceThenCountsAsDone() {
		// The friend signs in first so the stub holds its user and code; the redeeming user then
		// signs in with a second number.
		server.signIn(FRIEND);
		String code = server.user(FRIEND).invitationCode;
		TestUsers.signInWithNumber("13800000001", "17001000001");
		ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		// Submit stays disabled while the code field is empty.
		assertFalse(exchange.findViewById(R.id.exchange_btn_submit).isEnabled());
		redeem(exchange, code);
		Dialog done = ShadowDialog.getLatestDialog();
		assertEquals("10元奖励将在48小时内存到您的小号帐户中",
				((TextView) done.findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());
		done.findViewById(R.id.dialog_alert_btn_confirm).performClick();
		// Confirming the dialog stores is_get_exchange as true and closes the screen.
		assertTrue(new SharedPref(exchange).getValue("is_get_exchange", Boolean.class));
		assertTrue(exchange.isFinishing());
		assertEquals(1, server.user(FRIEND).invitations.size());

		// With the local flag reset the request goes out again. The server's refusal shows inline,
		// sets the flag back, and adds no second invitation.
		new SharedPref(exchange).setValue("is_get_exchange", false);
		ExchangeActivity again = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		assertEquals("您已兑换过邀请码", redeem(again, code));
		assertTrue(new SharedPref(again).getValue("is_get_exchange", Boolean.class));
		assertEquals(1, server.user(FRIEND).invitations.size());
	}

	@Test
	public void unknownCodeIsShownInline() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		ExchangeActivity exchange = Robolectric.buildActivity(ExchangeActivity.class).setup().get();
		assertEquals("邀请码不存在", redeem(exchange, "NOSUCH"));
		assertEquals(View.VISIBLE, exchange.findViewById(R.id.exchange_tv_notice).getVisibility());
		// A failed redemption leaves is_get_exchange false.
		assertFalse(new SharedPref(exchange).getValue("is_get_exchange", Boolean.class));
	}

	/**
	 * Builds a reward invited today and valid for 30 days. Rows with status 0 can be used and
	 * those with status 1 cannot, as each row's button shows.
	 */
	private static StubServer.Invitation reward(int id, String phone, String status) {
		StubServer.Invitation i = new StubServer.Invitation();
		i.id = id;
		i.realPhone = phone;
		i.invitationTime = LocalDate.now().toString();
		i.validTime = LocalDate.now().plusDays(30).toString();
		i.status = status;
		return i;
	}

	private static Button useButton(ListView list, int position) {
		View row = list.getAdapter().getView(position, null, list);
		return row.findViewById(R.id.exchange_records_item_btn_use);
	}

	@Test
	public void recordsListRewardsAndUsingOneReachesServerAndReloads() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// storeNumberValid(1) lets the use button reach the server; the last test leaves it out
		// and gets the verification dialog.
		TestUsers.storeNumberValid(1);
		server.user("13800000001").invitations.add(reward(901, "138****0002", "0"));
		server.user("13800000001").invitations.add(reward(902, "138****0003", "1"));

		ExchangeRecordsActivity records = Robolectric.buildActivity(ExchangeRecordsActivity.class).setup().get();
		ServerCalls.finish();
		ListView list = records.findViewById(R.id.exchange_records_lv_listview);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View first = list.getAdapter().getView(0, null, list);
		// The row text names the invited phone, and the date line joins invitationTime and
		// validTime.
		assertEquals("邀请 138****0002 获得10元",
				((TextView) first.findViewById(R.id.exchange_records_item_tv_info)).getText().toString());
		assertEquals(LocalDate.now() + " 有效期至 " + LocalDate.now().plusDays(30),
				((TextView) first.findViewById(R.id.exchange_records_item_tv_date)).getText().toString());
		assertFalse(useButton(list, 1).isEnabled());

		useButton(list, 0).performClick();
		ServerCalls.finish();
		// Using a reward sets its status to 1 on the stub and reloads the list. That reload is why
		// there are two queryInvitationList requests and why the button is now disabled.
		assertEquals("1", server.user("13800000001").invitations.get(0).status);
		assertEquals(2, server.requestCount("queryInvitationList"));
		assertFalse(useButton(list, 0).isEnabled());
	}

	@Test
	public void rewardOnItsLastValidDayCanStillBeUsed() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		TestUsers.storeNumberValid(1);
		StubServer.Invitation last = reward(903, "138****0004", "0");
		// A validTime equal to today still counts, so the last day is included.
		last.validTime = LocalDate.now().toString();
		server.user("13800000001").invitations.add(last);
		ExchangeRecordsActivity records = Robolectric.buildActivity(ExchangeRecordsActivity.class).setup().get();
		ServerCalls.finish();
		useButton((ListView) records.findViewById(R.id.exchange_records_lv_listview), 0).performClick();
		ServerCalls.finish();
		assertEquals("1", server.user("13800000001").invitations.get(0).status);
	}

	@Test
	public void usingARewardUnverifiedOrWithoutNumberOnlyExplains() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		server.user("13800000001").invitations.add(reward(901, "138****0002", "0"));
		ExchangeRecordsActivity records = Robolectric.buildActivity(ExchangeRecordsActivity.class).setup().get();
		ServerCalls.finish();
		ListView list = records.findViewById(R.id.exchange_records_lv_listview);

		// a cNet 0 number starts unverified
		useButton(list, 0).performClick();
		assertEquals("实名认证之后方可使用", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());

		// the number was cancelled meanwhile
		HandleBaseData.clearVirtualPhone();
		useButton(list, 0).performClick();
		Dialog noNumber = ShadowDialog.getLatestDialog();
		assertEquals("您还没有小号，无法使用",
				((TextView) noNumber.findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());
		// "现在获取"
		noNumber.findViewById(R.id.dialog_alert_btn_confirm).performClick();
		Intent next = shadowOf(records).getNextStartedActivity();
		assertEquals(ApplyOrBindingNumberActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(0, server.requestCount("changeMyInvitation"));
		assertEquals("0", server.user("13800000001").invitations.get(0).status);
	}
}
