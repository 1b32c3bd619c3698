/*
 * Exercises SettingActivity's switches, dialogs and links against the StubServer that TestUsers
 * sets up before each test. Each test signs in, or stays signed out, and opens the screen through
 * open() so its start-up server calls have finished. It then clicks views and checks three places:
 * the server's records, what HandleBaseData and the local VirtualPhone table hold, and the next
 * activity Robolectric recorded. ServerCalls.finish() follows each click that reaches the server,
 * so the assertions see the completed reply.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.dao.impl.VirtualPhoneDaoImpl;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.view.WebActivity;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {

	private static final String USER = "13800000001";
	private static final String NUMBER = "17001000001";

	/**
	 * Tests edit this server's user and number records before opening the activity, so the screen
	 * loads that state.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		server = TestUsers.server();
	}

	/**
	 * Finishing the calls the activity starts during setup means every test begins from a screen
	 * that already shows the server's answers.
	 */
	private SettingActivity open() {
		SettingActivity setting = Robolectric.buildActivity(SettingActivity.class).setup().get();
		ServerCalls.finish();
		return setting;
	}

	/**
	 * The shadow's queue gives up one intent per call, so each call reads the next screen started
	 * and returns just its class name.
	 */
	private static String nextScreen(SettingActivity setting) {
		return shadowOf(setting).getNextStartedActivity().getComponent().getClassName();
	}

	@Test
	public void smsNoticeSwitchShowsServerStateAndChangesAfterConfirmationAgreementOpensInWeb() {
		TestUsers.signInWithNumber(USER, NUMBER);
		// Server value "1" is expected to show the closed icon; after confirming, the server holds
		// "0" and the icon is the opened one, so value and icon run in opposite senses.
		server.number(NUMBER).smsNotice = "1";
		SettingActivity setting = open();
		View notice = setting.findViewById(R.id.personal_setting_iv_notice_switch);
		// The current icon is read from the view's tag, where the activity records it.
		assertEquals(R.drawable.ic_settings_msg_notice_closed, notice.getTag());
		notice.performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("消息提醒是在您每天产生第一条短信时才发送",
				((TextView) confirm.findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());
		// "立即开启"
		confirm.findViewById(R.id.dialog_alert_btn_confirm).performClick();
		// Waits for the switch request, so the server record and the tag are checked after the
		// reply.
		ServerCalls.finish();
		assertEquals("0", server.number(NUMBER).smsNotice);
		assertEquals(R.drawable.ic_settings_msg_notice_opened, notice.getTag());

		setting.findViewById(R.id.personal_setting_rl_user_agreement).performClick();
		Intent agreement = shadowOf(setting).getNextStartedActivity();
		assertEquals(WebActivity.class.getName(), agreement.getComponent().getClassName());
		assertEquals("用户协议", agreement.getStringExtra("title"));
	}

	@Test
	public void cancellingTheNumberWaitsOutTheCountdownThenClearsItOnServerAndApp() {
		TestUsers.signInWithNumber(USER, NUMBER);
		SettingActivity setting = open();
		setting.findViewById(R.id.personal_setting_rl_log_off).performClick();
		Dialog dialog = ShadowDialog.getLatestDialog();
		// LogOffDialog puts its confirm text on the layout's left button
		Button confirm = dialog.findViewById(R.id.dialog_alert_btn_cancel);
		// One idle starts the countdown and the button stays disabled; it enables only after
		// twelve seconds of looper time, so a click sooner would not go through.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(confirm.isEnabled());
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(12));
		assertTrue(confirm.isEnabled());
		confirm.performClick();
		ServerCalls.finish();
		// Cancelling clears the number on the server, in HandleBaseData and in the local table,
		// but keeps the user number and the "login" flag, so the user stays signed in and returns
		// to MainFramwork.
		assertNull(server.user(USER).number);
		assertNull(HandleBaseData.getVirtualPhone());
		assertTrue(new VirtualPhoneDaoImpl(setting).queryAll().isEmpty());
		assertEquals(USER, HandleBaseData.getUserNumber());
		assertTrue(new SharedPref(setting).getValue("login", Boolean.class));
		assertEquals(MainFramwork.class.getName(), nextScreen(setting));
	}

	/**
	 * Reads the stored VirtualPhone, lets the caller change it, and writes it back, so the next
	 * activity opened sees the new busiType or virtualType.
	 */
	private static void changeNumber(java.util.function.Consumer<VirtualPhone> change) {
		VirtualPhone number = HandleBaseData.getVirtualPhone(RuntimeEnvironment.getApplication());
		change.accept(number);
		HandleBaseData.upateVirtualPhone(RuntimeEnvironment.getApplication(), number);
	}

	@Test
	public void packageNumberOnlyNamesTheHallWhileRealCardIsUnboundAfterDialing720() {
		TestUsers.signInWithNumber(USER, NUMBER);
		// With busiType 1, cancelling only shows a message naming the area's hall, and confirming
		// it sends no delUservirtualphone request.
		changeNumber(n -> n.setBusiType(1));
		SettingActivity setting = open();
		setting.findViewById(R.id.personal_setting_rl_log_off).performClick();
		assertEquals("请凭有效身份证到小号归属地" + HandleBaseData.getAreaName() + "电信营业厅注销小号",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_tv_dialog_message)).getText()
						.toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		ServerCalls.finish();
		assertEquals(0, server.requestCount("delUservirtualphone"));

		// busiType 3 with virtualType 2 relabels the cancel row, and its dialog's left button
		// unbinds the number on the server and locally.
		changeNumber(n -> {
			n.setBusiType(3);
			n.setVirtualType(2);
		});
		// A new activity is opened so that the row label reflects the changed number.
		setting = open();
		assertEquals("小号解绑", ((TextView) setting.findViewById(R.id.personal_setting_tv_logoff)).getText().toString());
		setting.findViewById(R.id.personal_setting_rl_log_off).performClick();
		// "已拨打*720" sits on the layout's left button
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_cancel).performClick();
		ServerCalls.finish();
		assertNull(server.user(USER).number);
		assertNull(HandleBaseData.getVirtualPhone());
	}
	@Test
	public void loggingOutClearsTheUserWithoutAServerCall() {
		TestUsers.signInWithNumber(USER, NUMBER);
		SettingActivity setting = open();
		// Exit clears the key, user, number and local table but leaves the number bound on the
		// server, which shows no server call was made.
		setting.findViewById(R.id.personal_setting_tv_exit).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		assertNull(HandleBaseData.getUserKey());
		assertNull(HandleBaseData.getUserNumber());
		assertNull(HandleBaseData.getVirtualPhone());
		assertTrue(new VirtualPhoneDaoImpl(setting).queryAll().isEmpty());
		assertEquals(NUMBER, server.user(USER).number.virtualPhone);
		assertEquals(MainFramwork.class.getName(), nextScreen(setting));
	}

	@Test
	public void versionCheckSaysAlreadyLatest() {
		SettingActivity setting = open();
		// The up-to-date text starts gone and appears only after the check has run on the main
		// looper.
		TextView latest = setting.findViewById(R.id.personal_setting_tv_update);
		assertEquals(View.GONE, latest.getVisibility());
		setting.findViewById(R.id.personal_settng_rl_version_check).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, latest.getVisibility());
	}

	@Test
	public void loggedOutHidesExitAndNoticeCoversCancelButOpensHelpAndSkills() {
		// With no sign-in, the exit and notice rows are hidden and a translucent layer covers the
		// disabled cancel row, yet help and skills still open their screens.
		SettingActivity setting = open();
		assertEquals(View.GONE, setting.findViewById(R.id.personal_setting_tv_exit).getVisibility());
		assertEquals(View.GONE, setting.findViewById(R.id.personal_settng_rl_notice_setting).getVisibility());
		assertEquals(View.VISIBLE, setting.findViewById(R.id.personal_setting_logoff_translucence).getVisibility());
		assertFalse(setting.findViewById(R.id.personal_setting_rl_log_off).isEnabled());
		setting.findViewById(R.id.personal_setting_rl_help_feedback).performClick();
		assertEquals(HelpAndFeedbackActivity.class.getName(), nextScreen(setting));
		setting.findViewById(R.id.personal_setting_rl_skills).performClick();
		assertEquals(UseSkillsActivity.class.getName(), nextScreen(setting));
	}
}
