/*
 * Builds the contacts tab from the address book through ContactGenerator. loadContacts reads the
 * whole chosen list into mAllContacts, and showContacts copies it, or the search result for the
 * trimmed search text, into mShowContacts, the list the adapter displays. Loading runs on every
 * resume, every activity result and every radio change, and filtering runs on every keystroke, so
 * the shown rows come from the latest load and the current text. A long press opens a menu to
 * message, call, send as card, copy, blacklist or delete, asking first for one number when a
 * contact has several.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.ContactListAdapter;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.dialog.SelectPopWindow;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;
import com.talrovik.fiveonenumber.sc.service.InvokeCall;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人页: the contacts of the app's group "51NUMBER" or all contacts of the address book (the
 * radio buttons switch), sorted and headed by letter, filtered by the search field.
 */
public class Contacts extends BaseFragment {

	/** 详情、新建、编辑联系人返回后刷新列表 */
	private static final int REQUEST_CONTACT = 1;
	/** 去掉联系人名称"小号"前缀的一次性更新 */
	private static final int REQUEST_UPDATE_CONTACT = 2;

	/**
	 * ViewEventListener looks up the handler names among the declared methods of this class and
	 * its superclasses, matching parameter types, so the package-private handlers below are found;
	 * renaming a handler without changing its annotation raises InjectException when the event
	 * fires.
	 */
	@ViewAnnotation(id = R.id.contacts_btn_add_contact, onClick = "onClick")
	Button btnAddContact;

	@ViewAnnotation(id = R.id.contacts_rg_contacts, onCheckedChange = "onCheckedChanged")
	RadioGroup rgContacts;

	@ViewAnnotation(id = R.id.contacts_cet_search)
	EditText etSearch;

	/**
	 * A row click calls lvItemClick(AdapterView, View, int, long), and a long press calls
	 * lvItemLongClick, whose boolean result is handed back to the list.
	 */
	@ViewAnnotation(id = R.id.contacts_lv_contacts, onItemClick = "lvItemClick", onItemLongClick = "lvItemLongClick")
	ListView lvContacts;

	@ViewAnnotation(id = R.id.contacts_tv_nodata)
	TextView tvNoData;

	ContactGenerator mGenerator;
	/** 当前分组的全部联系人 */
	List<PhoneContact> mAllContacts = new ArrayList<PhoneContact>();
	/**
	 * The rows shown; the adapter holds this same list, so it is refilled in place.
	 */
	List<PhoneContact> mShowContacts = new ArrayList<PhoneContact>();
	ContactListAdapter mAdapter;
	/** true: 51小号联系人; false: 本地全部联系人 */
	boolean mShow51 = true;
	SelectPopWindow mSelectPopWindow;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// This only inflates the layout; BaseFragment.onViewCreated injects the fields from this
		// view before onActivityCreated, which uses them.
		return inflater.inflate(R.layout.view_contacts, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		mGenerator = new ContactGenerator(getActivity());
		// The adapter holds mShowContacts itself, which is why showContacts refills that list in
		// place instead of replacing it.
		mAdapter = new ContactListAdapter(getActivity(), mShowContacts);
		lvContacts.setAdapter(mAdapter);
		mSelectPopWindow = new SelectPopWindow(getActivity());
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				showContacts();
			}
		});
		// Names saved with the old "小号" prefix are renamed once, before the lists are used.
		Integer updated = new SharedPref(getActivity()).getValue(UpdateContactActivity.UPDATE_DATA, Integer.class);
		// Any stored value other than 1 opens the rename screen; when it returns, onActivityResult
		// reloads the lists.
		if (updated != 1) {
			startActivityForResult(new Intent(getActivity(), UpdateContactActivity.class), REQUEST_UPDATE_CONTACT);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// The list is reloaded on every resume, so changes made while the tab was away appear.
		loadContacts();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Every request code and result reloads the list, which covers the details, add, edit and
		// rename screens alike.
		loadContacts();
	}

	void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_btn_add_contact:
			startActivityForResult(new Intent(getActivity(), ContactAddOrEditActivity.class), REQUEST_CONTACT);
			break;
		}
	}

	void onCheckedChanged(RadioGroup group, int checkedId) {
		// Any id other than the 51 button selects the full address book.
		mShow51 = checkedId == R.id.contacts_rb_51_contacts;
		loadContacts();
	}

	/**
	 * A number left by the dial pad's "添加到已有联系人" goes to the tapped contact, which opens in
	 * the edit screen; otherwise the tap opens the contact's details.
	 */
	void lvItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes the shown, possibly filtered list, which is the adapter's own list, so
		// the row tapped is the contact taken.
		PhoneContact contact = mShowContacts.get(position);
		SharedPref sharedPref = new SharedPref(getActivity());
		String number = sharedPref.getValue("contact_update_exist_number", String.class);
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		if (!StringUtil.isEmpty(number)) {
			// The pending number is cleared to "" before use, so it is attached to one contact
			// only. It is added to the contact's number list unless already there, and the edit
			// screen opens with contact_type true.
			sharedPref.setValue("contact_update_exist_number", "");
			if (!contact.getNumbersList().contains(number)) {
				contact.getNumbersList().add(number);
			}
			intent.setClass(getActivity(), ContactAddOrEditActivity.class);
			bundle.putBoolean("contact_type", true);
		} else {
			intent.setClass(getActivity(), ContactDetailsActivity.class);
		}
		bundle.putSerializable("serializable_PHONE_CONTACT", contact);
		intent.putExtras(bundle);
		startActivityForResult(intent, REQUEST_CONTACT);
	}

	boolean lvItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		showFuncOption(mShowContacts.get(position));
		// Returning true marks the long press handled, so no item click follows it.
		return true;
	}

	/**
	 * Reads the chosen list from the address book: the members of the group "51NUMBER", or every
	 * contact.
	 */
	void loadContacts() {
		// Nothing is loaded until onActivityCreated has created the generator.
		if (mGenerator == null) {
			return;
		}
		List<PhoneContact> contacts;
		if (mShow51) {
			contacts = new ArrayList<PhoneContact>();
			for (PhoneContact contact : mGenerator.getContactsFromGroup(getActivity())) {
				// The literal goes first, so a contact with no group name is skipped rather than
				// compared.
				if ("51NUMBER".equals(contact.getGroupName())) {
					contacts.add(contact);
				}
			}
		} else {
			contacts = mGenerator.getContacts(getActivity());
		}
		// The list is replaced rather than refilled, since only mShowContacts is shared with the
		// adapter.
		mAllContacts = contacts;
		showContacts();
	}

	/** Shows the loaded list, or what the search text finds in it (name, pinyin, initials, number). */
	void showContacts() {
		String key = etSearch.getText().toString().trim();
		// Text of only spaces counts as empty and shows the whole list. The search runs over the
		// last loaded list, so after a group switch the same text filters the new group.
		List<PhoneContact> list = StringUtil.isEmpty(key) ? mAllContacts : mGenerator.search(key, mAllContacts);
		mShowContacts.clear();
		mShowContacts.addAll(list);
		mAdapter.notifyDataSetChanged();
		// An empty result shows the no-data text in place of the list.
		tvNoData.setVisibility(mShowContacts.isEmpty() ? View.VISIBLE : View.GONE);
		lvContacts.setVisibility(mShowContacts.isEmpty() ? View.GONE : View.VISIBLE);
	}

	/**
	 * 联系人长按菜单
	 */
	void showFuncOption(final PhoneContact contact) {
		// One listener serves all six entries: delete acts on the contact at once, and every other
		// entry passes its view id to chooseNumber, which executeAction later switches on.
		View.OnClickListener onClickListener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mSelectPopWindow.dismiss();
				if (v.getId() == R.id.contacts_ll_function_delete_contact) {
					deleteContact(contact);
				} else {
					chooseNumber(contact, v.getId());
				}
			}
		};
		View layout = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_contacts__function_layout, null);
		layout.findViewById(R.id.contacts_ll_function_send_message).setOnClickListener(onClickListener);
		layout.findViewById(R.id.contacts_ll_function_call).setOnClickListener(onClickListener);
		layout.findViewById(R.id.contacts_ll_function_send_card).setOnClickListener(onClickListener);
		layout.findViewById(R.id.contacts_ll_function_copy_number).setOnClickListener(onClickListener);
		layout.findViewById(R.id.contacts_ll_function_addto_blacklist).setOnClickListener(onClickListener);
		layout.findViewById(R.id.contacts_ll_function_delete_contact).setOnClickListener(onClickListener);
		((TextView) layout.findViewById(R.id.contacts_tv_function_name)).setText(StringUtil.dealName(contact.getDesplayName()));
		// The same popup window is reused for this menu and for the number picker, and each
		// replaces its content view.
		mSelectPopWindow.setContentView(layout);
		mSelectPopWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * A contact with several numbers first asks which one the action is for.
	 */
	void chooseNumber(final PhoneContact contact, final int whichId) {
		final List<String> numbers = contact.getNumbersList();
		// With exactly one number the action runs directly; any other count, zero included, shows
		// the picker list first.
		if (numbers.size() == 1) {
			executeAction(contact.getDesplayName(), numbers.get(0), whichId);
			return;
		}
		View selectParent = LayoutInflater.from(getActivity()).inflate(R.layout.popwindow_select_parent, null);
		((TextView) selectParent.findViewById(R.id.popwindow_tv_select_title)).setText("请选择电话号码");
		ListView listView = (ListView) selectParent.findViewById(R.id.popwindow_lv);
		listView.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_expandable_list_item_1, numbers));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				mSelectPopWindow.dismiss();
				// position picks from numbers, the list given to the adapter, so the tapped text
				// is the number used.
				executeAction(contact.getDesplayName(), numbers.get(position), whichId);
			}
		});
		mSelectPopWindow.setContentView(selectParent);
		mSelectPopWindow.showAtLocation(getView(), Gravity.BOTTOM, 0, 0);
	}

	void executeAction(String name, String number, int whichId) {
		switch (whichId) {
		case R.id.contacts_ll_function_send_message:
			Intent intent = new Intent(getActivity(), MessageDetailActivity.class);
			intent.putExtra("contactName", name);
			intent.putExtra("contactNumber", number);
			startActivity(intent);
			break;
		case R.id.contacts_ll_function_call:
			InvokeCall.getInstance().callPhone(number);
			break;
		case R.id.contacts_ll_function_send_card:
			Intent card = new Intent(getActivity(), MessageDetailActivity.class);
			// The card is the bracketed name followed by the number, e.g. (name)13812345678,
			// passed to the message screen as its text with no recipient extra.
			card.putExtra("msgContent", StringUtil.concat("(" + StringUtil.dealName(name) + ")" + number));
			startActivity(card);
			break;
		case R.id.contacts_ll_function_copy_number:
			ClipboardManager cm = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
			cm.setPrimaryClip(ClipData.newPlainText(null, number));
			CustomizeToast.show(getActivity(), "复制成功", 1);
			break;
		case R.id.contacts_ll_function_addto_blacklist:
			Intent addBlack = new Intent(getActivity(), AddContactToBlacklistActivity.class);
			addBlack.putExtra("contactName", name);
			addBlack.putExtra("contactNumber", number);
			startActivity(addBlack);
			break;
		}
	}

	void deleteContact(final PhoneContact contact) {
		new CustomizeDialog(getActivity()).configAlertDialog(false, null, "确认删除联系人吗？",
				new CustomizeDialog.OnPositiveClickListener() {

					@Override
					public void onclick(View v) {
						// Only the confirm button deletes, and the list is reloaded right after,
						// so the row disappears.
						mGenerator.delete(contact);
						loadContacts();
					}
				}, new CustomizeDialog.OnNegativeClickListener() {

					@Override
					public void onclick(View v) {
					}
				}).show();
	}
}
