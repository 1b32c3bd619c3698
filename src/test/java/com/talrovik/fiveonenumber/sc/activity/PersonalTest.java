/*
 * Tests the personal tab fragment for a signed-out user, a user without a number and a user with
 * one. It also covers going offline, the power switch, broadcasts that refresh the tab, the unread
 * notice dot, the tab inside the home screen, and the share screen it leads to. Most tests host
 * the fragment alone in a bare FragmentActivity through open and call ServerCalls.finish before
 * reading server-driven views. They then check views or the next started intent on the host's
 * shadow. The stub server is seeded before opening, so the tab's first load already sees the
 * seeded balance, power flag or invitations.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.dao.impl.PushMessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.PushMessage;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.view.WebActivity;
import com.talrovik.fiveonenumber.server.StubServer;
import com.talrovik.fiveonenumber.tnine.T9ContactService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class PersonalTest {

	/**
	 * Replaced in setUp for each test, and seeded or read back directly by the tests.
	 */
	private StubServer server;
	/**
	 * Set by open, and opened reads started intents from it, so open must run before opened.
	 */
	private FragmentActivity host;

	@Before
	public void setUp() {
		server = TestUsers.server();
	}

	/** The tab hosted on its own, as MainFramwork's pager hosts it. */
	private View open() {
		// A plain FragmentActivity hosts the tab, so nothing but the fragment's own views is on
		// screen.
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		// commitNow adds the fragment synchronously, so its views exist as soon as this returns.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new Personal()).commitNow();
		// Returns the window's root view, from which any of the tab's views can be found.
		return host.findViewById(R.id.personal_fl_state_layout).getRootView();
	}

	/**
	 * Clicks the view and returns the started activity's class name, or null if nothing started.
	 * Each read takes that intent off the shadow's queue, so later calls see only their own.
	 */
	private String opened(View tab, int id) {
		tab.findViewById(id).performClick();
		Intent next = shadowOf(host).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	@Test
	public void loggedOutOffersLoginAndCoversNumberRows() {
		View tab = open();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_fl_state_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.personal_fl_number_layout).getVisibility());
		assertEquals("登录", ((Button) tab.findViewById(R.id.personal_btn_state)).getText().toString());
		assertEquals(LoginActivity.class.getName(), opened(tab, R.id.personal_btn_state));
		// Without a number, number-only rows are covered by a translucent image and disabled.
		assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_iv_black_list_translucence).getVisibility());
		assertFalse(tab.findViewById(R.id.personal_rl_black_list).isEnabled());
		assertFalse(tab.findViewById(R.id.personal_btn_recharge).isEnabled());
		// rows that need no number stay open
		assertEquals(PoiSearchActivity.class.getName(), opened(tab, R.id.personal_rl_business_hall));
		assertEquals(SettingActivity.class.getName(), opened(tab, R.id.personal_rl_setting));
	}

	@Test
	public void userWithoutNumberIsSentToClaimOne() {
		TestUsers.signIn("13800000001");
		View tab = open();
		assertEquals("领取小号", ((Button) tab.findViewById(R.id.personal_btn_state)).getText().toString());
		assertEquals(ApplyOrBindingNumberActivity.class.getName(), opened(tab, R.id.personal_btn_state));
	}

	@Test
	public void userWithNumberSeesItsNumberAreaBalanceAndRows() {
		TestUsers.signInWithNumber("13800000002", "17001000001");
		// The balance is kept in hundredths: 599 shows as 5.99, and 2345 later shows as 23.45.
		server.number("17001000001").balance = 599;
		View tab = open();
		TextView balance = tab.findViewById(R.id.personal_tv_balance);
		ServerCalls.finish();
		assertEquals("5.99", balance.getText().toString());
		assertEquals(View.GONE, tab.findViewById(R.id.personal_tv_check_balance_error).getVisibility());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_fl_number_layout).getVisibility());
		// Non-digits are dropped, so only the digits of the shown text are compared.
		assertTrue(((TextView) tab.findViewById(R.id.personal_tv_virtual_number)).getText().toString()
				.replaceAll("\\D", "").equals("17001000001"));
		assertEquals("成都", ((TextView) tab.findViewById(R.id.personal_tv_attribution)).getText().toString());
		assertEquals("10元/月", ((TextView) tab.findViewById(R.id.personal_tv_busytype)).getText().toString());
		// a cNet 0 number starts unverified; the mark leads to the ID upload
		assertEquals("未认证", ((TextView) tab.findViewById(R.id.personal_tv_register_mark)).getText().toString());
		assertEquals(OnlineAuthentication.class.getName(), opened(tab, R.id.personal_tv_register_mark));
		assertEquals(PushMessageActivity.class.getName(), opened(tab, R.id.personal_btn_message));
		assertEquals(UserDisturbancePeriod.class.getName(), opened(tab, R.id.personal_rl_user_period));
		assertEquals(BlacklistActivity.class.getName(), opened(tab, R.id.personal_rl_black_list));
		assertEquals(GraphiclockSettingActivity.class.getName(), opened(tab, R.id.personal_rl_graphic_lock));
		assertEquals(ExchangeActivity.class.getName(), opened(tab, R.id.personal_rl_exchange));
		assertEquals(ShareActivity.class.getName(), opened(tab, R.id.personal_rl_share));
		assertEquals(View.GONE, tab.findViewById(R.id.personal_iv_recharge_translucence).getVisibility());
		tab.findViewById(R.id.personal_btn_recharge).performClick();
		Intent pay = shadowOf(host).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), pay.getComponent().getClassName());
		// The recharge page URL must end with the number as accNbr.
		assertTrue(pay.getStringExtra("url").endsWith("?accNbr=17001000001"));
	}

	@Test
	public void powerSwitchReachesServerAndDimsNumber() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		View tab = open();
		ServerCalls.finish();
		CheckBox power = tab.findViewById(R.id.personal_cb_power);
		// A server flag of 0 leaves the switch checked. Each click sends the flipped flag, 1 and
		// then back to 0.
		assertTrue(power.isChecked());
		power.performClick();
		ServerCalls.finish();
		assertEquals(1, server.number("17001000001").powerFlag);
		assertEquals(1, HandleBaseData.getVirtualPhone(host).getPowerFlag());
		// With flag 1 the number text takes the disabled colour.
		assertEquals(host.getResources().getColor(R.color.personal_number_disable),
				((TextView) tab.findViewById(R.id.personal_tv_virtual_number)).getCurrentTextColor());
		power.performClick();
		ServerCalls.finish();
		assertEquals(0, server.number("17001000001").powerFlag);
	}

	@Test
	public void powerStateComesFromServer() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The flag is set before open so that the first load reads it. The label then shows the
		// off state and the stored record takes flag 1.
		server.number("17001000001").powerFlag = 1;
		View tab = open();
		CheckBox power = tab.findViewById(R.id.personal_cb_power);
		ServerCalls.finish();
		assertEquals("已关机", power.getText().toString());
		assertEquals(1, HandleBaseData.getVirtualPhone(host).getPowerFlag());
	}

	@Test
	public void offlineShowsNetworkGuideAndNoBalance() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		Context app = org.robolectric.RuntimeEnvironment.getApplication();
		// Clearing the active network info makes the device look offline.
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		View tab = open();
		View error = tab.findViewById(R.id.personal_tv_check_balance_error);
		ServerCalls.finish();
		// Offline, the balance shows -- and the network guide row appears.
		assertEquals("--", ((TextView) tab.findViewById(R.id.personal_tv_balance)).getText().toString());
		assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_rl_guide_network).getVisibility());
	}

	@Test
	public void redeemedInvitationHidesExchangeRowAndStateBroadcastRefreshes() {
		TestUsers.signIn("13800000001");
		View tab = open();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_fl_state_layout).getVisibility());
		// claiming elsewhere stores the number and announces it; the tab follows
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The exchange flag is stored before the broadcast, so the refresh hides both the exchange
		// row and its cover.
		new com.talrovik.android.lib.sharedpref.SharedPref(host).setValue("is_get_exchange", true);
		host.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
		// Idling the main looper lets the broadcast be handled before the tab is checked.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, tab.findViewById(R.id.personal_fl_number_layout).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.personal_rl_exchange).getVisibility());
		assertEquals(View.GONE, tab.findViewById(R.id.personal_iv_exchange_translucence).getVisibility());
	}

	@Test
	public void unreadNoticeShowsDotOnMessageButton() {
		View tab = open();
		View message = tab.findViewById(R.id.personal_btn_message);
		// The dot is checked through the drawable resource the background was created from.
		assertEquals(R.drawable.ic_personal_message, shadowOf(message.getBackground()).getCreatedFromResId());
		PushMessage notice = new PushMessage();
		notice.setType(2);
		notice.setContent("系统维护通知");
		notice.setDate(System.currentTimeMillis());
		// Type 2 with status 0 is the unread notice that should light the dot.
		notice.setStatus(0);
		new PushMessageDaoImpl(host).insert(notice);
		// The update_push_message broadcast makes the tab look at notices again.
		host.sendBroadcast(new Intent("update_push_message"));
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals(R.drawable.ic_personal_message_hint, shadowOf(message.getBackground()).getCreatedFromResId());
	}
	@Test
	public void tabShowsInsideTheHomeScreen() {
		Robolectric.buildService(T9ContactService.class).create();
		TestUsers.signInWithNumber("13800000001", "17001000001");
		server.number("17001000001").balance = 2345;
		MainFramwork main = Robolectric.buildActivity(MainFramwork.class).setup().get();
		ServerCalls.finish();
		// The personal button switches the home screen to this tab. isShown then confirms the
		// number view is on screen, not just inflated.
		main.findViewById(R.id.main_btn_personal).performClick();
		ServerCalls.finish();
		TextView number = main.findViewById(R.id.personal_tv_virtual_number);
		assertTrue(number.isShown());
		assertEquals("17001000001", number.getText().toString().replaceAll("\\D", ""));
		assertEquals("23.45", ((TextView) main.findViewById(R.id.personal_tv_balance)).getText().toString());
	}

	@Test
	public void shareRowShowsOwnCodeRewardsTotalAndSharesTheCode() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The code is read from the stub server so the share screen can be checked against it.
		String code = server.user("13800000001").invitationCode;
		View tab = open();
		ServerCalls.finish();
		tab.findViewById(R.id.personal_rl_share).performClick();
		// The controller is kept so the screen can be paused and resumed later.
		ActivityController<ShareActivity> controller = Robolectric.buildActivity(ShareActivity.class,
				shadowOf(host).getNextStartedActivity()).setup();
		ShareActivity share = controller.get();
		ServerCalls.finish();
		TextView total = share.findViewById(R.id.share_tv_price_get);
		assertEquals(code, ((TextView) share.findViewById(R.id.share_tv_share_code)).getText().toString());
		assertEquals("已获得邀请奖励0元，查看邀请记录", total.getText().toString());

		share.findViewById(R.id.share_btn_detail_shareto).performClick();
		// Sharing starts a chooser. The wrapped intent, read from EXTRA_INTENT, carries the text
		// that holds the code.
		Intent shared = shadowOf(share).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
		assertTrue(shared.getStringExtra(Intent.EXTRA_TEXT).contains(code));

		// the rewards line opens the records, where a friend's reward is used; back, the total follows
		total.performClick();
		assertEquals(ExchangeRecordsActivity.class.getName(), shadowOf(share).getNextStartedActivity().getComponent().getClassName());
		StubServer.Invitation used = new StubServer.Invitation();
		// One invitation with status "1" raises the reward total from 0 to 10 元.
		used.status = "1";
		server.user("13800000001").invitations.add(used);
		// Pausing and then resuming the screen reloads the total, as coming back from the records
		// screen would.
		controller.pause().resume();
		ServerCalls.finish();
		assertEquals("已获得邀请奖励10元，查看邀请记录", total.getText().toString());
	}
}
