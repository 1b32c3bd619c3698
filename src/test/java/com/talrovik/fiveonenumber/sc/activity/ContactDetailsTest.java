/*
 * Checks ContactDetailsActivity for a contact with two numbers in the fake contacts store: taps on
 * a number or its message icon go through the login, claim and authentication checks before
 * calling or opening MessageDetailActivity, and the edit, delete and blacklist actions set result
 * codes or start the next screen. The contact is read through ContactGenerator and passed in as a
 * serializable extra. next() takes started activities one at a time, so each assertion reads the
 * intent from the tap just before it.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;
import com.talrovik.fiveonenumber.sc.service.InvokeCall;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class ContactDetailsTest {

	Context app = RuntimeEnvironment.getApplication();
	ContactDetailsActivity act;
	/**
	 * Holds the last number the InvokeCall callback registered in the first test was given.
	 */
	String called;

	@Before
	public void setUp() {
		// Only the reset matters here; the returned server is not kept.
		TestUsers.server();
		TestContacts.install();
		// One contact with two numbers, so rows 0 and 1 of the detail list hold 13700000001 and
		// 13700000002.
		TestContacts.add("王五", "13700000001", "13700000002");
	}

	void open() {
		PhoneContact contact = new ContactGenerator(app).getContact("王五");
		Intent intent = new Intent(app, ContactDetailsActivity.class).putExtra("serializable_PHONE_CONTACT", contact);
		act = Robolectric.buildActivity(ContactDetailsActivity.class, intent).setup().get();
	}

	void tapRow(int position, int id) {
		ListView lv = act.findViewById(R.id.contacts_lv_detail_numbers);
		// Inflates the row afresh and clicks the child with the given id, so the list need not
		// have been laid out.
		lv.getAdapter().getView(position, null, lv).findViewById(id).performClick();
	}

	Intent next() {
		return shadowOf(act).getNextStartedActivity();
	}

	/**
	 * Marks the stored virtual number as validated, which lets taps get past the authentication
	 * check.
	 */
	static void verify() {
		TestUsers.storeNumberValid(1);
	}

	@Test
	public void numberTapCallsAndMessageIconWritesBehindTheGates() {
		// The callback records the number a call tap hands to InvokeCall.
		InvokeCall.getInstance().registerCall(number -> called = number);
		open();
		assertEquals("王五", ((TextView) act.findViewById(R.id.contacts_tv_detail_name)).getText().toString());
		tapRow(0, R.id.contacts_detail_number);
		// Signed out, a number tap opens LoginActivity; signed in without a number, the message
		// tap shows the claim dialog; with an unverified number, the number tap opens
		// OnlineAuthentication.
		assertEquals(LoginActivity.class.getName(), next().getComponent().getClassName());
		TestUsers.signIn("13800000001");
		tapRow(0, R.id.contacts_detail_message);
		assertEquals("您还没有小号，马上领取？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());
		TestUsers.signInWithNumber("13800000001", "17001000001");
		tapRow(0, R.id.contacts_detail_number);
		assertEquals(OnlineAuthentication.class.getName(), next().getComponent().getClassName());

		verify();
		// Once validated, the second row's message icon opens the conversation with that number
		// and the contact's name, and its number tap hands 13700000002 to InvokeCall and finishes
		// the screen.
		tapRow(1, R.id.contacts_detail_message);
		Intent msg = next();
		assertEquals(MessageDetailActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("13700000002", msg.getStringExtra("contactNumber"));
		assertEquals("王五", msg.getStringExtra("contactName"));
		tapRow(1, R.id.contacts_detail_number);
		assertEquals("13700000002", called);
		assertTrue(act.isFinishing());
	}

	@Test
	public void editRefreshesDeleteAsksAndBlacklistPicksANumber() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		verify();
		open();
		act.findViewById(R.id.contacts_btn_detail_edit).performClick();
		Intent edit = next();
		assertEquals(ContactAddOrEditActivity.class.getName(), edit.getComponent().getClassName());
		// Edit starts ContactAddOrEditActivity with contact_type true, the flag that puts that
		// screen into edit mode.
		assertTrue(edit.getBooleanExtra("contact_type", false));
		PhoneContact edited = new PhoneContact();
		edited.setDesplayName("王小五");
		edited.setNumbersList(Arrays.asList("13700000009"));
		// Result code 2 with an edited contact in the extra makes the screen redraw its name and
		// number list from it; back then passes result code 2 on.
		shadowOf(act).receiveResult(edit, 2, new Intent().putExtra("serializable_PHONE_CONTACT", edited));
		assertEquals("王小五", ((TextView) act.findViewById(R.id.contacts_tv_detail_name)).getText().toString());
		assertEquals(1, ((ListView) act.findViewById(R.id.contacts_lv_detail_numbers)).getAdapter().getCount());
		act.findViewById(R.id.contacts_detail_btn_back).performClick();
		assertEquals(2, shadowOf(act).getResultCode());

		open();
		// More shows the menu; blacklisting a contact with two numbers opens a popup list, and
		// picking position 1 opens AddContactToBlacklistActivity for the second number.
		act.findViewById(R.id.contacts_btn_detail_more).performClick();
		assertEquals(View.VISIBLE, act.findViewById(R.id.contacts_ll_more).getVisibility());
		act.findViewById(R.id.contacts_tv_add_blacklist).performClick();
		ListView numbers = act.mSelectPopWindow.getContentView().findViewById(R.id.popwindow_lv);
		numbers.performItemClick(null, 1, 1);
		Intent black = next();
		assertEquals(AddContactToBlacklistActivity.class.getName(), black.getComponent().getClassName());
		assertEquals("13700000002", black.getStringExtra("contactNumber"));

		act.findViewById(R.id.contacts_btn_detail_more).performClick();
		// Delete waits for the confirm dialog; confirming sets result 3, finishes, and removes the
		// contact from the store.
		act.findViewById(R.id.contacts_tv_delete).performClick();
		assertEquals(false, act.isFinishing());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		assertEquals(3, shadowOf(act).getResultCode());
		assertTrue(act.isFinishing());
		assertNull(new ContactGenerator(app).getContact("王五"));
	}

	@Test
	public void contactEditedAndThenDeletedLeavesAsDeleted() {
		open();
		act.findViewById(R.id.contacts_btn_detail_edit).performClick();
		PhoneContact edited = new ContactGenerator(app).getContact("王五");
		edited.setDesplayName("王小五");
		// Only the edit result is faked, so the store still holds the contact as 王五; deleting
		// afterwards is still expected to remove it although the screen now shows the new name.
		shadowOf(act).receiveResult(next(), 2, new Intent().putExtra("serializable_PHONE_CONTACT", edited));
		act.findViewById(R.id.contacts_btn_detail_more).performClick();
		act.findViewById(R.id.contacts_tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		assertEquals(3, shadowOf(act).getResultCode());
		assertNull(new ContactGenerator(app).getContact("王五"));
	}
}
