/*
 * Drives MainFramwork's dial pad through T9 contact search. Contacts are installed and indexed
 * through T9ContactService, digits are typed by clicking the pad's buttons in type(), and until()
 * keeps idling the main looper while the filter thread works. The test then checks either the
 * matching list or the no-match menu, along with the intent each row or menu item starts.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;
import com.talrovik.fiveonenumber.tnine.T9ContactService;
import com.talrovik.fiveonenumber.tnine.T9IndexTest;
import com.talrovik.fiveonenumber.tnine.TNineListView;

import java.util.function.BooleanSupplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class T9DialPadTest {

	/**
	 * Ordered by digit, so KEYS[c - '0'] maps a typed '0'..'9' to its button; any other character
	 * indexes out of range.
	 */
	private static final int[] KEYS = { R.id.dial_btn_number0, R.id.dial_btn_number1, R.id.dial_btn_number2,
			R.id.dial_btn_number3, R.id.dial_btn_number4, R.id.dial_btn_number5, R.id.dial_btn_number6,
			R.id.dial_btn_number7, R.id.dial_btn_number8, R.id.dial_btn_number9 };

	private MainFramwork act;

	private void type(String digits) {
		((EditText) act.findViewById(R.id.main_et_dialog_input_number)).setText("");
		for (char c : digits.toCharArray()) {
			act.findViewById(KEYS[c - '0']).performClick();
		}
	}

	/** Runs the main looper until the T9 filter, which works on its own thread, has shown its result. */
	private static void until(BooleanSupplier done) {
		// At most 500 rounds of idling and sleeping 10 ms, about five seconds; it returns without
		// failing, and the assertion after it reports a timeout.
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
	}

	private Intent next() {
		return shadowOf(act).getNextStartedActivity();
	}

	@Test
	public void typedDigitsFindContactsAndNoMatchOffersTheMenu() {
		StubServer server = TestUsers.server();
		TestContacts.install();
		TestContacts.add("张三", "138 0013 8000");
		TestContacts.add("李四", "13912345678");
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The number is marked valid and active both on the server and in the stored VirtualPhone,
		// so the two agree whichever one the activity reads.
		server.number("17001000001").isValid = 1;
		server.number("17001000001").status = 1;
		VirtualPhone vp = HandleBaseData.getVirtualPhone(RuntimeEnvironment.getApplication());
		vp.setIsValid(1);
		vp.setStatus(1);
		HandleBaseData.upateVirtualPhone(RuntimeEnvironment.getApplication(), vp);
		// Clearing the service's contact list before creating it leaves the two contacts added
		// above as the only ones it loads.
		T9ContactService.clearContactInfos();
		Robolectric.buildService(T9ContactService.class).create();
		act = Robolectric.buildActivity(MainFramwork.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		final TNineListView t9 = act.findViewById(R.id.record_tl_contact);
		// No adapter exists until an index has been built.
		assertEquals(null, t9.getAdapter());
		// The index built after the pad opened reaches it through ACTION_QUERY_COMPLETE.
		T9IndexTest.buildIndex();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, t9.getAdapter().getCount());
		final View menu = act.findViewById(R.id.record_ll_t9_contact_menu);

		// On the keypad 9-4-2-6 spells z-h-a-n, the start of one contact's pinyin, so exactly one
		// row matches and the menu stays hidden.
		type("9426");
		until(() -> t9.getAdapter().getCount() == 1 && t9.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, menu.getVisibility());
		View row = t9.getAdapter().getView(0, null, t9);
		row.findViewById(com.talrovik.fiveonenumber.tnine.R.id.t9_contact_item_tv_next).performClick();
		Intent details = next();
		assertEquals(ContactDetailsActivity.class.getName(), details.getComponent().getClassName());
		PhoneContact contact = (PhoneContact) details.getSerializableExtra("serializable_PHONE_CONTACT");
		assertEquals("张三", contact.getDesplayName());

		// These digits match only the second contact, by number prefix.
		type("13912");
		until(() -> t9.getAdapter().getCount() == 1);
		// A row click dials, which involves a server call; once it finishes, an ACTION_CALL intent
		// to that number is expected.
		t9.performItemClick(null, 0, 0);
		ServerCalls.finish();
		Intent dial = next();
		assertEquals(Intent.ACTION_CALL, dial.getAction());
		assertTrue(dial.getDataString().endsWith("13912345678"));

		// No contact matches these digits, so the list hides and the menu shows.
		type("555");
		until(() -> menu.getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, t9.getVisibility());
		act.findViewById(R.id.records_ll_send_msg).performClick();
		Intent msg = next();
		assertEquals(MessageDetailActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("555", msg.getStringExtra("contactNumber"));
		act.findViewById(R.id.records_ll_contact_add).performClick();
		Intent add = next();
		assertEquals(ContactAddOrEditActivity.class.getName(), add.getComponent().getClassName());
		// The add screen gets a PhoneContact whose only number is the typed one.
		assertEquals("[555]", ((PhoneContact) add.getSerializableExtra("serializable_PHONE_CONTACT")).getNumbersList().toString());
		// Adding to an existing contact keeps the number in SharedPref and switches the pager to
		// page 2.
		act.findViewById(R.id.records_ll_contact_add_exist).performClick();
		assertEquals("555", new SharedPref(act).getValue("contact_update_exist_number", String.class));
		assertEquals(2, ((ViewPager) act.findViewById(R.id.main_vp_viewpager)).getCurrentItem());
	}
}
