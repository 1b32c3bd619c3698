/*
 * Tests ContactAddOrEditActivity against the fake contacts store: creating a contact with two
 * numbers, editing an existing one, the input checks, and the discard prompt on leaving. setUp
 * creates the 51NUMBER group first, and inGroup reads back through
 * ContactGenerator.getContactsFromGroup to assert that exactly one contact sits in that group
 * after a save. Number rows live in a ListView, so number() idles the main looper before reaching
 * a row by child index.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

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
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ContactEditTest {

	Context app = RuntimeEnvironment.getApplication();
	ContactGenerator generator;
	ContactAddOrEditActivity act;

	@Before
	public void setUp() {
		TestContacts.install();
		generator = new ContactGenerator(app);
		// The group exists before any screen opens; inGroup expects saved contacts to be listed
		// under it.
		generator.createGroup("51NUMBER");
	}

	void open(Intent intent) {
		act = Robolectric.buildActivity(ContactAddOrEditActivity.class, intent).setup().get();
		// Idling runs work the screen posted during setup before the test touches its fields.
		shadowOf(Looper.getMainLooper()).idle();
	}

	EditText name() {
		return act.findViewById(R.id.contacts_et_edit_name);
	}

	EditText number(int row) {
		shadowOf(Looper.getMainLooper()).idle();
		ListView lv = act.findViewById(R.id.contacts_lv_edit_numbers);
		// getChildAt indexes the list's current children, so only rows already laid out can be
		// reached, which the idle above allows for.
		return lv.getChildAt(row).findViewById(R.id.contacts_et_edit_item_number);
	}

	void save() {
		act.findViewById(R.id.contacts_btn_add_confirm).performClick();
	}

	/** The one contact of the app's group, as the contacts tab reads it. */
	PhoneContact inGroup() {
		List<PhoneContact> all = generator.getContactsFromGroup(app);
		assertEquals(1, all.size());
		assertEquals("51NUMBER", all.get(0).getGroupName());
		return all.get(0);
	}

	@Test
	public void newContactWithTwoNumbersJoinsTheAppGroup() {
		open(new Intent(app, ContactAddOrEditActivity.class));
		assertEquals("新建联系人", ((TextView) act.findViewById(R.id.contacts_tv_name)).getText().toString());
		name().setText("王五");
		// Spaces are dropped on save: 137 0000 0001 is stored as 13700000001.
		number(0).setText("137 0000 0001");
		// The add-number button appends a second row, reached as child 1 after idling.
		act.findViewById(R.id.contacts_btn_add_number).performClick();
		number(1).setText("13700000002");
		save();
		// Result code 1 marks a new contact; an edit returns 2 below.
		assertEquals(1, shadowOf(act).getResultCode());
		assertEquals("保存成功", ShadowToast.getTextOfLatestToast());
		PhoneContact saved = inGroup();
		assertEquals("王五", saved.getDesplayName());
		assertEquals("[13700000001, 13700000002]", saved.getNumbersList().toString());
	}

	@Test
	public void editReplacesTheContactAndInputRulesHold() {
		PhoneContact contact = new PhoneContact();
		contact.setDesplayName("王五");
		contact.setNumbersList(new java.util.ArrayList<String>(java.util.Arrays.asList("13700000001")));
		// Created through the generator and read back so the contact carries its store id.
		generator.create(contact);
		PhoneContact old = generator.getContact("王五");
		int oldId = old.getContactId();
		open(new Intent(app, ContactAddOrEditActivity.class).putExtra("serializable_PHONE_CONTACT", old)
				.putExtra("contact_type", true));
		assertEquals("编辑联系人", ((TextView) act.findViewById(R.id.contacts_tv_name)).getText().toString());
		assertEquals("王五", name().getText().toString());

		// A 40-character name is cut to 32 by the field's length limit.
		name().setText(new String(new char[40]).replace('\0', '五'));
		assertEquals(32, name().length());
		// A name of a single space counts as empty.
		name().setText(" ");
		save();
		assertEquals("联系人不能为空", ShadowToast.getTextOfLatestToast());
		name().setText("王小五");
		// An empty number is refused and the screen stays open.
		number(0).setText("");
		save();
		assertEquals("电话号码不能为空", ShadowToast.getTextOfLatestToast());
		assertFalse(act.isFinishing());
		number(0).setText("13700000009");
		// Saving an edit replaces the contact: the old name is gone, the group holds one contact,
		// and its id differs from oldId.
		save();
		assertEquals(2, shadowOf(act).getResultCode());
		assertNull(generator.getContact("王五"));
		PhoneContact saved = inGroup();
		assertEquals("王小五", saved.getDesplayName());
		assertEquals("[13700000009]", saved.getNumbersList().toString());
		assertTrue(saved.getContactId() != oldId);
	}

	@Test
	public void leavingWithInputAsksFirst() {
		open(new Intent(app, ContactAddOrEditActivity.class));
		// onKeyDown is called directly; with nothing typed, back finishes at once without a
		// dialog.
		act.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(act.isFinishing());

		open(new Intent(app, ContactAddOrEditActivity.class));
		number(0).setText("13700000001");
		// With a number typed, the back icon shows the discard dialog, and only confirming it
		// finishes the screen.
		act.findViewById(R.id.contacts_iv_add_back).performClick();
		assertFalse(act.isFinishing());
		assertEquals("你确定要放弃当前编辑吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		assertTrue(act.isFinishing());
	}
}
