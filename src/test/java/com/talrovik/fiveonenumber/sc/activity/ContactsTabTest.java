/*
 * Exercises the Contacts fragment under Robolectric by hosting it in a bare FragmentActivity and
 * reading the list back through its adapter. Each test seeds contacts through TestContacts or
 * ContactGenerator before open(). When the provider changes afterwards, the test calls
 * tab.loadContacts() to re-read it. shown() turns adapter rows into one string with any visible
 * letter heading, and numbers() does the same for each shown contact's id and numbers, so one
 * assertEquals checks a whole list. Actions go through the fragment's own widgets: the
 * local-contacts radio button, the search field, the long-press popup and the alert dialog.
 * Started activities are read from the host's shadow.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactsTabTest {

	/**
	 * Application context shared by setUp, the ContactGenerator instances and the clipboard
	 * lookup.
	 */
	Context app = RuntimeEnvironment.getApplication();
	FragmentActivity act;
	Contacts tab;

	@Before
	public void setUp() {
		TestContacts.install();
		// Written before any test opens the fragment, so the value is already in shared
		// preferences when Contacts is created in open().
		new SharedPref(app).setValue(UpdateContactActivity.UPDATE_DATA, 1);
	}

	void open() {
		// setup() takes the bare host through create, start and resume, so a fragment added
		// afterwards moves straight to the resumed state.
		act = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		tab = new Contacts();
		// commitNow attaches the fragment synchronously, so fields such as lvContacts and etSearch
		// are set when open() returns. The idle then runs work queued on the main looper before
		// the first assertion reads the adapter.
		act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Names shown, with the letter heading a row where the list shows one. */
	String shown() {
		ListAdapter adapter = tab.lvContacts.getAdapter();
		List<String> rows = new ArrayList<String>();
		for (int i = 0; i < adapter.getCount(); i++) {
			// A null convertView makes the adapter inflate a new row for each position, so nothing
			// leaks in from a recycled row. Only a visible heading is prefixed, which is why 赵六
			// appears bare after Z:张三 in the sorted list.
			View row = adapter.getView(i, null, tab.lvContacts);
			TextView title = row.findViewById(R.id.contacts_tv_group_title);
			String name = ((TextView) row.findViewById(R.id.contacts_tv_item_name)).getText().toString();
			rows.add(title.getVisibility() == View.VISIBLE ? title.getText() + ":" + name : name);
		}
		return rows.toString();
	}

	void search(String key) {
		tab.etSearch.setText(key);
	}

	void longPress(int position, int item) {
		// The listener is called directly with a null view and the position doubling as the id.
		// The item is then looked up in the popup that call opened, so mSelectPopWindow must be
		// set by it.
		tab.lvContacts.getOnItemLongClickListener().onItemLongClick(tab.lvContacts, null, position, position);
		tab.mSelectPopWindow.getContentView().findViewById(item).performClick();
	}

	/**
	 * The numbers are copied into an ArrayList so the contact holds a resizable list.
	 */
	static PhoneContact contact(String name, String... numbers) {
		PhoneContact c = new PhoneContact();
		c.setDesplayName(name);
		c.setNumbersList(new ArrayList<String>(Arrays.asList(numbers)));
		return c;
	}

	@Test
	public void groupAndLocalListsSearchAddAndLongPressActions() {
		ContactGenerator generator = new ContactGenerator(app);
		// The 51NUMBER group exists before the first contact is created. Only that generator-made
		// contact shows in the list the tab opens on; 赵六, added through TestContacts, appears
		// after switching to local contacts.
		generator.createGroup("51NUMBER");
		generator.create(contact("王五", "13700000001", "13700000002"));
		TestContacts.add("赵六", "136-0000-0001");
		open();
		assertEquals("[W:王五]", shown());
		act.findViewById(R.id.contacts_rb_local_contacts).performClick();
		assertEquals("[W:王五, Z:赵六]", shown());

		act.findViewById(R.id.contacts_btn_add_contact).performClick();
		Intent add = shadowOf(act).getNextStartedActivity();
		assertEquals(ContactAddOrEditActivity.class.getName(), add.getComponent().getClassName());

		// Row 1 of the local list is 赵六, and its number reaches the clipboard exactly as stored,
		// dashes included.
		longPress(1, R.id.contacts_ll_function_copy_number);
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("136-0000-0001", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// Two numbers: the card is sent for the number picked.
		longPress(0, R.id.contacts_ll_function_send_card);
		ListView numbers = tab.mSelectPopWindow.getContentView().findViewById(R.id.popwindow_lv);
		// Position 1 of the number list is 王五's second number, which ends up in the message body
		// after the bracketed name.
		numbers.performItemClick(null, 1, 1);
		Intent card = shadowOf(act).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), card.getComponent().getClassName());
		assertEquals("(王五)13700000002", card.getStringExtra("msgContent"));

		// Confirming the dialog removes row 1, 赵六, both from the list and from what the generator
		// can look up.
		longPress(1, R.id.contacts_ll_function_delete_contact);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		assertEquals("[W:王五]", shown());
		assertEquals(null, generator.getContact("赵六"));

		// A number left by the dial pad's "add to an existing contact" goes to the contact tapped.
		new SharedPref(app).setValue("contact_update_exist_number", "13900000009");
		tab.lvContacts.performItemClick(null, 0, 0);
		Intent edit = shadowOf(act).getNextStartedActivity();
		assertEquals(ContactAddOrEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals(true, edit.getBooleanExtra("contact_type", false));
		assertEquals("[13700000001, 13700000002, 13900000009]",
				((PhoneContact) edit.getSerializableExtra("serializable_PHONE_CONTACT")).getNumbersList().toString());
		// The pending number is consumed by being reset to an empty string, so the next tap on the
		// same row opens the details screen rather than the editor.
		assertEquals("", new SharedPref(app).getValue("contact_update_exist_number", String.class));
		tab.lvContacts.performItemClick(null, 0, 0);
		assertEquals(ContactDetailsActivity.class.getName(),
				shadowOf(act).getNextStartedActivity().getComponent().getClassName());
	}

	/** The numbers of each contact shown, as "contact id=numbers". */
	String numbers() {
		List<String> rows = new ArrayList<String>();
		for (PhoneContact c : tab.mShowContacts) {
			rows.add(c.getContactId() + "=" + c.getNumbersList());
		}
		// Sorting makes the result independent of the order of mShowContacts.
		java.util.Collections.sort(rows);
		return rows.toString();
	}

	@Test
	public void numbersOfNamesakesStayApartAndDeletingOneKeepsTheOther() {
		ContactGenerator generator = new ContactGenerator(app);
		generator.createGroup("51NUMBER");
		// The int returned by create serves below both as the raw contact id of an extra phone row
		// and as the contact id expected from numbers(), so here the two ids coincide.
		int first = generator.create(contact("张三", "13800000001"));
		int second = generator.create(contact("张三", "13800000002"));
		// Another address-book app adds a number to the first afterwards, so the phone rows of the
		// two namesakes interleave.
		ContentValues v = new ContentValues();
		v.put(Data.RAW_CONTACT_ID, first);
		v.put(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
		v.put(Phone.NUMBER, "13800000003");
		// Inserting through the resolver goes around the generator and places a third phone row
		// after the second contact's row.
		app.getContentResolver().insert(Data.CONTENT_URI, v);
		open();
		String both = "[" + first + "=[13800000001, 13800000003], " + second + "=[13800000002]]";
		// The group list, and after the switch the local list, must gather numbers by contact id,
		// not by the shared name.
		assertEquals(both, numbers());
		act.findViewById(R.id.contacts_rb_local_contacts).performClick();
		assertEquals(both, numbers());

		// The provider joins raw contacts into contacts under ids of its own: here each contact id
		// is the other one's raw contact id.
		v.clear();
		v.put(RawContacts.CONTACT_ID, second);
		// After both updates, contact id second owns raw contact first with 13800000001 and
		// 13800000003, and contact id first owns 13800000002.
		app.getContentResolver().update(RawContacts.CONTENT_URI, v, RawContacts._ID + "=?", new String[] { "" + first });
		v.put(RawContacts.CONTACT_ID, first);
		app.getContentResolver().update(RawContacts.CONTENT_URI, v, RawContacts._ID + "=?", new String[] { "" + second });
		// The provider changed after open(), so the list is reloaded by hand before the long
		// press.
		tab.loadContacts();
		// The order of the two namesakes is not fixed, so the row showing contact id second is
		// found first.
		int pos = tab.mShowContacts.get(0).getContactId() == second ? 0 : 1;
		longPress(pos, R.id.contacts_ll_function_delete_contact);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		// Deleting contact second removes both numbers of raw contact first, and the namesake
		// keeps only 13800000002 under id first.
		assertEquals("[" + first + "=[13800000002]]", numbers());
	}

	@Test
	public void listIsSortedByLetterAndSearchFindsNamePinyinInitialsOrNumber() {
		TestContacts.add("张三", "13800000001");
		TestContacts.add("Bob", "13800000002");
		TestContacts.add("123", "13800000003");
		TestContacts.add("阿强", "13800000004");
		TestContacts.add("赵六", "13600000001");
		open();
		act.findViewById(R.id.contacts_rb_local_contacts).performClick();
		// 123 sorts under # ahead of the letters, and 张三 and 赵六 share Z, so only the first of the
		// two carries the heading.
		assertEquals("[#:123, A:阿强, B:Bob, Z:张三, 赵六]", shown());
		// Pinyin initials, upper-case full pinyin and a single Chinese character each find their
		// contact.
		search("zs");
		assertEquals("[Z:张三]", shown());
		search("ZHAO");
		assertEquals("[Z:赵六]", shown());
		search("强");
		assertEquals("[A:阿强]", shown());
		search("136 0000");                  // the key's separators are dropped
		assertEquals("[Z:赵六]", shown());
		search("xyz");
		// A key that matches nothing shows the empty-list view.
		assertEquals(View.VISIBLE, act.findViewById(R.id.contacts_tv_nodata).getVisibility());
		search("");
		// Clearing the key brings back all five contacts.
		assertEquals(5, tab.lvContacts.getAdapter().getCount());
	}
}
