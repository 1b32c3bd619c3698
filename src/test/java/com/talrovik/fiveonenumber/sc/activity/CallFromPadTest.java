/*
 * Drives the dial pad of MainFramwork against StubServer, checking that pressing call either
 * starts an ACTION_CALL or opens the screen or dialog for whatever blocks calling. Stored user and
 * virtual-number state is set through TestUsers and setLocal before each press. started() drains
 * every activity the application started, so each result lists only what that press launched.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;
import com.talrovik.fiveonenumber.tnine.T9ContactService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallFromPadTest {

	Application app;
	StubServer server;
	MainFramwork home;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		server = TestUsers.server();
		Robolectric.buildService(T9ContactService.class).create();
	}

	void open() {
		// Opening the main screen may itself start activities; started() drains them so later
		// results hold only what a press launched.
		home = Robolectric.buildActivity(MainFramwork.class).setup().get();
		ServerCalls.finish();
		started();
	}

	/** Types the number on the pad, presses call and returns what was started (dial: the tel: uri). */
	List<String> call(String number) {
		((EditText) home.findViewById(R.id.main_et_dialog_input_number)).setText(number);
		// ServerCalls.finish runs after the press because the pad may ask the server for the
		// number's state before deciding what to start.
		home.findViewById(R.id.main_btn_dial_call).performClick();
		ServerCalls.finish();
		return started();
	}

	List<String> started() {
		List<String> names = new ArrayList<String>();
		Intent i;
		while ((i = shadowOf(app).getNextStartedActivity()) != null) {
			// Call intents are reported by their tel: uri and any other intent by short class
			// name, so a result reads like [tel:...] or [.activity.LoginActivity].
			names.add(Intent.ACTION_CALL.equals(i.getAction()) ? i.getDataString() : i.getComponent().getShortClassName());
		}
		return names;
	}

	String dialogMessage() {
		Dialog d = ShadowDialog.getLatestDialog();
		return ((TextView) d.findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString();
	}

	/**
	 * Overwrites only the stored row's validity and status; the server's record is left alone, so
	 * the two can disagree.
	 */
	void setLocal(int isValid, int status) {
		VirtualPhone vp = HandleBaseData.getVirtualPhone(app);
		vp.setIsValid(isValid);
		vp.setStatus(status);
		HandleBaseData.upateVirtualPhone(app, vp);
	}

	@Test
	public void usableNumberDialsAccessCodeAndNumber() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		server.number("17001000001").isValid = 1;
		server.number("17001000001").status = 1;
		// Verified but not yet active here: the pad asks the server for the state first.
		setLocal(1, 0);
		open();

		// The dialled uri is a fixed prefix, then the virtual number 17001000001, then the typed
		// number with its dashes removed; the pad input is cleared afterwards.
		assertEquals("[tel:10691700100000113800000002]", call("138-0000-0002").toString());
		assertEquals("", ((EditText) home.findViewById(R.id.main_et_dialog_input_number)).getText().toString());

		// A number handed in from elsewhere (a contact, a record) is the one dialled, not the pad's.
		setLocal(1, 0);
		// checkAndCall takes the number directly instead of reading the pad's text field.
		home.checkAndCall("13800000003");
		ServerCalls.finish();
		assertEquals("[tel:10691700100000113800000003]", started().toString());
	}

	@Test
	public void unusableStatesShowTheirScreensInsteadOfDialling() {
		open();
		// With nobody signed in, the press opens the login screen.
		assertEquals("[.activity.LoginActivity]", call("13800000002").toString());

		TestUsers.signIn("13800000001");
		// Signed in without a virtual number, nothing starts and a dialog offers to claim one.
		assertTrue(call("13800000002").isEmpty());
		assertEquals("您还没有小号，马上领取？", dialogMessage());

		TestUsers.signInWithNumber("13800000001", "17001000001");
		// Right after claiming a number, with nothing else changed, the press opens
		// OnlineAuthentication.
		assertEquals("[.activity.OnlineAuthentication]", call("13800000002").toString());

		// The user_cnet preference set to 1 together with a stored validity of 0 gives a dialog
		// about a missing top-up instead of any screen.
		new SharedPref(app).setValue("user_cnet", 1);
		setLocal(0, 0);
		assertTrue(call("13800000002").isEmpty());
		assertTrue(dialogMessage().contains("尚未进行充值"));
	}
}
