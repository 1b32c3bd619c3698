/*
 * Exercises the blacklist screens against StubServer: entries placed in the signed-in virtual
 * number's blacklist map are what BlacklistActivity lists, and each removal or addition is checked
 * both on the list adapter and on that map. setUp signs in with a claimed number, and after each
 * click that reaches the server the tests call settle before asserting. The add flow builds
 * AddContactToBlacklistActivity from the intent the list screen started, feeds it a contacts pick
 * result, and then hands RESULT_OK back to the list so it reloads.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentUris;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.model.BlackPhone;
import com.talrovik.fiveonenumber.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

	StubServer server;
	/**
	 * Server-side record of the claimed number; its blacklist map, keyed by phone, seeds what the
	 * list loads and is where removals and additions are checked.
	 */
	StubServer.VNumber number;

	@Before
	public void setUp() {
		// TestUsers.server starts and empties the stub, so each test begins with no users, numbers
		// or blacklist entries from an earlier test.
		server = TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The tests write entries into this record and read it back after server calls.
		number = server.number("17001000001");
	}

	/** Runs the main looper until the server's answer has come back and the condition holds. */
	static void settle(BooleanSupplier done) {
		// The condition is checked once, after finish returns, so a state not reached by then
		// fails at once rather than being polled.
		ServerCalls.finish();
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Seeds an entry straight on the server side, keyed by phone, with memo as the name the list
	 * row shows; a second call with the same phone replaces the first entry.
	 */
	void black(String phone, String memo) {
		StubServer.Black b = new StubServer.Black();
		b.blackPhone = phone;
		b.msgMemo = memo;
		number.blacklist.put(phone, b);
	}

	@Test
	public void listShowsServerEntriesAndRemovingDeletesThem() {
		// Both entries exist before the activity opens, so the first load returns both, with
		// 13900000009 expected as row 0.
		black("13900000009", "推销");
		black("02088886666", "快递");
		BlacklistActivity a = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.personal_blacklist_lv_list);
		// The list loads from the server after setup, so the count is only checked once settle has
		// run.
		settle(() -> list.getAdapter().getCount() == 2);
		// getView with a null convertView inflates a fresh row, so the test can read and click it
		// without the list having been laid out.
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("推销", ((TextView) row.findViewById(R.id.blacklist_tv_item_name)).getText().toString());
		assertEquals("13900000009", ((TextView) row.findViewById(R.id.blacklist_tv_item_number)).getText().toString());

		// The remove button deletes on the server; the adapter count drops only after the answer,
		// and a success toast follows.
		row.findViewById(R.id.blacklist_btn_item_remove).performClick();
		settle(() -> list.getAdapter().getCount() == 1);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(number.blacklist.containsKey("13900000009"));

		// The remaining entry is now at position 0; removing it empties both the map and the list,
		// which hides the list and shows the no-data text.
		list.getAdapter().getView(0, null, list).findViewById(R.id.blacklist_btn_item_remove).performClick();
		settle(() -> list.getAdapter().getCount() == 0);
		assertTrue(number.blacklist.isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.personal_blacklist_tv_nodata).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void twoRowsRemovedBeforeTheFirstAnswerLeaveTheThird() {
		black("13900000001", "一");
		black("13900000002", "二");
		black("13900000003", "三");
		BlacklistActivity a = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.personal_blacklist_lv_list);
		settle(() -> list.getAdapter().getCount() == 3);
		View first = list.getAdapter().getView(0, null, list);
		View second = list.getAdapter().getView(1, null, list);
		// The third item's phone is read before any removal, because positions shift once rows go.
		String kept = ((BlackPhone) list.getAdapter().getItem(2)).getBlackPhone();
		// Both remove buttons are clicked before either answer is settled; the test expects
		// exactly the two clicked entries gone, so each click must remove its own entry rather
		// than whatever sits at a shifted position.
		first.findViewById(R.id.blacklist_btn_item_remove).performClick();
		second.findViewById(R.id.blacklist_btn_item_remove).performClick();
		// Waits on the server map rather than the adapter, so both delete requests are handled
		// before the list is checked.
		settle(() -> number.blacklist.size() == 1);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals(kept, ((BlackPhone) list.getAdapter().getItem(0)).getBlackPhone());
		assertTrue(number.blacklist.containsKey(kept));
	}

	@Test
	public void addedNumberReachesServerAndBadInputIsRefused() {
		// The blacklist starts empty, so the list screen first shows its no-data text.
		BlacklistActivity list = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		settle(() -> list.findViewById(R.id.personal_blacklist_tv_nodata).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.personal_blacklist_btn_add).performClick();
		// The add button starts the add screen for a result; the same intent builds that screen
		// here and later carries the result back to the list.
		ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
		final AddContactToBlacklistActivity a = Robolectric.buildActivity(AddContactToBlacklistActivity.class, toAdd.intent).setup().get();
		TextView name = a.findViewById(R.id.personal_blacklist_et_name);
		TextView phone = a.findViewById(R.id.personal_blacklist_et_number);
		View confirm = a.findViewById(R.id.personal_blacklist_btn_confirm);

		name.setText("推销");
		// back with an edit asks first and keeps the screen
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		assertEquals("你确定要放弃当前编辑吗？", ((TextView) ShadowDialog.getLatestDialog()
				.findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());
		assertFalse(a.isFinishing());
		// A seven-digit number with no area code is refused with the area-code toast.
		phone.setText("5551234");
		confirm.performClick();
		assertEquals("固话请输入区号.", ShadowToast.getTextOfLatestToast());
		// An empty phone gives the empty-field toast even though the name is filled in.
		phone.setText("");
		confirm.performClick();
		assertEquals("姓名或号码不能为空", ShadowToast.getTextOfLatestToast());
		// The surrogate pair puts an emoji in the name, and the special-character toast comes back
		// even though the dashed phone is acceptable.
		name.setText("推销\uD83D\uDE00");
		phone.setText("139-0000-0009");
		confirm.performClick();
		assertEquals("姓名不能包含特殊字符及表情", ShadowToast.getTextOfLatestToast());
		// None of the refused attempts reached the server's add endpoint.
		assertEquals(0, server.requestCount("addUserBlackPhone"));

		// Picked from the contacts: the phone row's name and number fill the form.
		TestContacts.install();
		TestContacts.add("李四", "139-0000-0008");
		// The row id of the only phone entry is read back so the pick result can point at it by
		// content URI.
		Cursor row = a.getContentResolver().query(Phone.CONTENT_URI, new String[] { Phone._ID }, null, null, null);
		row.moveToFirst();
		long id = row.getLong(0);
		row.close();
		a.findViewById(R.id.personal_blacklist_btn_add_from_contacts).performClick();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		// The pick result is delivered as if that phone row had been chosen; the form fills with
		// the contact's name and the number with its dashes removed, 139-0000-0008 becoming
		// 13900000008.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK,
				new Intent().setData(ContentUris.withAppendedId(Phone.CONTENT_URI, id)));
		assertEquals("李四", name.getText().toString());
		assertEquals("13900000008", phone.getText().toString());
		confirm.performClick();
		// Confirm sends the add; the screen finishes with RESULT_OK once the server answers, and
		// the server keeps the name as the entry's memo.
		settle(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("李四", number.blacklist.get("13900000008").msgMemo);

		// RESULT_OK with no data, handed back to the list screen, makes it reload from the server
		// and show the one new entry.
		shadowOf(list).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
		final ListView lv = list.findViewById(R.id.personal_blacklist_lv_list);
		settle(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, lv.getVisibility());
	}
}
