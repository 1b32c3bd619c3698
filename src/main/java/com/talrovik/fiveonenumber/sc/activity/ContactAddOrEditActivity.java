/*
 * Lets the user create a phone contact or edit an existing one: a name field, a list of up to five
 * number rows, and buttons to add a row, confirm or go back. initData seeds the screen from the
 * intent's serialized contact and edit flag, or starts with one blank row. Add and remove first
 * copy the typed row texts back into mNumberList through handleNumers, then change the list and
 * refresh the adapter. Confirm checks the name and numbers, drops blank and repeated numbers,
 * hands the contact to ContactGenerator to update or create it, and returns it through setResult.
 * The back icon and the back key both go through goback.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.Context;
import android.content.Intent;
import android.content.OperationApplicationException;
import android.os.Bundle;
import android.os.RemoteException;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.MyBaseAdapter;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;
import com.talrovik.fiveonenumber.sc.util.CharacterParser;
import com.talrovik.fiveonenumber.sc.util.EditTextInputFilter;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.widget.TelEditText;

import java.util.ArrayList;
import java.util.List;

public class ContactAddOrEditActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.contacts_iv_add_back, onClick = "onClick")
	private ImageView mivBack;
	@ViewAnnotation(id = R.id.contacts_tv_name)
	private TextView mtvEditTitle;
	@ViewAnnotation(id = R.id.contacts_btn_add_number, onClick = "onClick")
	private Button mbtnAdd;
	@ViewAnnotation(id = R.id.contacts_btn_add_confirm, onClick = "onClick")
	private Button mbtnConfirm;
	@ViewAnnotation(id = R.id.contacts_et_edit_name)
	private EditText metName;
	@ViewAnnotation(id = R.id.contacts_lv_edit_numbers)
	private ListView mlvNumbers;
	@ViewAnnotation(id = R.id.contacts_ll_edit_add)
	private RelativeLayout mrlAddNumberLayout;

	/**
	 * Contact being edited; on confirm its numbers, name and sort key are overwritten and it is
	 * returned to the caller.
	 */
	private PhoneContact mPhoneContact;
	/**
	 * The same instance is handed to the adapter, so editing it and calling notifyDataSetChanged
	 * redraws the rows; it only holds the typed text after handleNumers has run.
	 */
	private List<String> mNumberList = new ArrayList<String>();
	private EditNumbersAdapter mEditNumbersAdapter;

	/**
	 * Upper bound on number rows: checkCanAdd will not add past it and updateAddLayoutView hides
	 * the add row when the list size equals it.
	 */
	private static final int MAX_NUMBERS_FOR_ONE = 5;
	/**
	 * Chooses the title and whether confirm calls updataCotact (result code 2) or create (result
	 * code 1).
	 */
	boolean mIsEdit;
	/**
	 * Set once a save starts so that later confirm taps fall through checkCanConfirm without
	 * saving again.
	 */
	boolean mIsSaving;
	/**
	 * Set by add and remove so the adapter gives focus to the last row on its next redraw.
	 */
	boolean mSetFocus;

	ContactGenerator generator;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contacts_add_new);
		initData();
	}

	private void initData() {
		// The name field is limited by an EditTextInputFilter built with 32.
		InputFilter[] filters = { new EditTextInputFilter(32) };
		metName.setFilters(filters);
		generator = new ContactGenerator(ContactAddOrEditActivity.this);
		// 判断整个编辑还是新增电话
		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			mPhoneContact = (PhoneContact) bundle.getSerializable("serializable_PHONE_CONTACT");
			// Extras present: the flag under "contact_type" decides edit mode, and the contact's
			// numbers are copied element by element into mNumberList.
			mIsEdit = bundle.getBoolean("contact_type");

			if (mPhoneContact.getNumbersList() != null) {
				mNumberList.addAll(mPhoneContact.getNumbersList());
			}
			String name = mPhoneContact.getDesplayName();
			if (!StringUtil.isEmpty(name)) {
				metName.setText(StringUtil.dealName(name));
			}
		} else {
			// No extras: a fresh contact with one empty number so the list shows an input row.
			mIsEdit = false;
			mPhoneContact = new PhoneContact();
			mNumberList.add("");
		}

		updateView();

		mEditNumbersAdapter = new EditNumbersAdapter(this, mNumberList, R.layout.adapter_contact_edit_item);
		mlvNumbers.setAdapter(mEditNumbersAdapter);
	}

	private void updateView() {
		if (mIsEdit) {
			mtvEditTitle.setText("编辑联系人");
		} else {
			mtvEditTitle.setText("新建联系人");
		}
		updateAddLayoutView();
	}

	private void updateAddLayoutView() {
		// For example, at 4 numbers the add row stays visible, and at 5 it is gone.
		if (mNumberList.size() == MAX_NUMBERS_FOR_ONE) {
			mrlAddNumberLayout.setVisibility(View.GONE);
		} else {
			mrlAddNumberLayout.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_iv_add_back:
			goback();
			break;
		case R.id.contacts_btn_add_confirm:
			checkCanConfirm();
			break;
		case R.id.contacts_btn_add_number:
			checkCanAdd();
			break;
		}
	}

	/**
	 * With all true both name and number are required; goback passes false, so either one is
	 * enough to make it ask before leaving.
	 */
	private boolean checkHasContent(boolean all) {
		boolean result = false;
		if (all) {
			result = checkHasName() && checkHasNumber();
		} else {
			result = checkHasName() || checkHasNumber();
		}
		return result;
	}

	private boolean checkHasName() {
		String name = metName.getText().toString().trim();
		return !StringUtil.isEmpty(name);
	}

	/**
	 * Reads the on-screen row EditTexts rather than mNumberList, because typed digits are not in
	 * the list until handleNumers copies them; row i is taken to be list child i.
	 */
	private boolean checkHasNumber() {
		boolean result = false;
		for (int i = 0; i < mNumberList.size(); i++) {
			EditText et = (EditText) mlvNumbers.getChildAt(i).findViewById(R.id.contacts_et_edit_item_number);
			String check = et.getText().toString();
			if (!StringUtil.isEmpty(check)) {
				result = true;
				break;
			}
		}

		return result;
	}

	/**
	 * Any content leads to a confirm dialog whose positive button finishes and whose negative
	 * button leaves the screen open; an empty form finishes at once.
	 */
	private void goback() {
		if (checkHasContent(false)) {
			CustomizeDialog dialog = new CustomizeDialog(ContactAddOrEditActivity.this);
			dialog.configAlertDialog(true, "提示", "你确定要放弃当前编辑吗？",
					new CustomizeDialog.OnPositiveClickListener() {
						@Override
						public void onclick(View v) {
							finish();
						}
					}, new CustomizeDialog.OnNegativeClickListener() {

						@Override
						public void onclick(View v) {

						}
					}).show();
		} else {
			finish();
		}
	}

	private class EditNumbersAdapter extends MyBaseAdapter<String> {

		public EditNumbersAdapter(Context context, List<String> data, int resource) {
			super(context, data, resource);
		}

		@Override
		public int getCount() {
			// Reports at least one row, so an empty list still draws a single input.
			return mNumberList.isEmpty() ? 1 : mNumberList.size();
		}

		@Override
		public View getView(final int pos, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			if (convertView == null) {
				convertView = listContainer.inflate(itemViewResource, null);
				viewHolder = new ViewHolder();

				viewHolder.metNumber = (TelEditText) convertView.findViewById(R.id.contacts_et_edit_item_number);
				viewHolder.mbtnReduce = (Button) convertView.findViewById(R.id.contacts_btn_edit_item_reduce);
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			if (mSetFocus && pos == getCount() - 1) {
				viewHolder.metNumber.requestFocus();
			}

			// With one row the minus button is hidden, so the list keeps at least one number
			// field.
			if (mEditNumbersAdapter.getCount() <= 1) {
				viewHolder.mbtnReduce.setVisibility(View.GONE);
			} else {
				viewHolder.mbtnReduce.setVisibility(View.VISIBLE);
			}

			if (pos < mEditNumbersAdapter.getCount()) {
				// Stored digits are passed through StringUtil.genericPhone before display in the
				// TelEditText.
				String genericStr = StringUtil.genericPhone(getItem(pos));
				viewHolder.metNumber.setText(genericStr);
			}
			// The listener keeps this row's pos; it syncs every row's text first so edits in the
			// other rows survive the rebuild, then removes this row only if more than one exists.
			// For example, removing one of 5 rows leaves 4 and shows the add row again.
			viewHolder.mbtnReduce.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					mSetFocus = true;
					handleNumers();
					if (mEditNumbersAdapter.getCount() - 1 > 0) {
						mNumberList.remove(pos);
						notifyDataSetChanged();
					}
					if (mEditNumbersAdapter.getCount() < MAX_NUMBERS_FOR_ONE) {
						mrlAddNumberLayout.setVisibility(View.VISIBLE);
					}
				}

			});
			return convertView;
		}
	}

	/**
	 * Rebuilds the list from the row EditTexts, removing every non-digit, so "185 0000-1111"
	 * becomes "18500001111"; the count is kept and blank rows stay as empty strings, so indices
	 * still match rows.
	 */
	private void handleNumers() {
		int count = mNumberList.size();
		mNumberList.clear();
		String check;
		EditText et;
		for (int i = 0; i < count; i++) {
			et = (EditText) mlvNumbers.getChildAt(i).findViewById(R.id.contacts_et_edit_item_number);
			check = et.getText().toString();
			check = check.replaceAll("[\\D]", "");
			mNumberList.add(check);
		}
	}

	/**
	 * Caches a row's number field and minus button in the view's tag so recycled rows skip
	 * findViewById.
	 */
	private static class ViewHolder {
		Button mbtnReduce;
		TelEditText metNumber;
	}

	/**
	 * 增加500个联系人测试的方法
	 */
	@Deprecated
	void addContactsForTest() {
		// Builds 500 contacts named Test0 to Test499 on a background thread; for i = 12 the number
		// is "185000" + 2 + "50" + 3, giving "1850002503", and i%5 with i%9 give 45 distinct
		// numbers.
		new Thread(new Runnable() {

			@Override
			public void run() {
				List<PhoneContact> list = new ArrayList<PhoneContact>();
				for (int i = 0; i < 500; i++) {
					PhoneContact pc = new PhoneContact();
					pc.setDesplayName("Test" + i);
					List<String> num = new ArrayList<String>();
					num.add("185000" + (i % 5) + "50" + (i % 9));
					pc.setNumbersList(num);

					list.add(pc);
				}

				try {
					BatchAddContact(list);
				} catch (RemoteException e) {
					e.printStackTrace();
				} catch (OperationApplicationException e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	@Deprecated
	public void BatchAddContact(List<PhoneContact> list) throws RemoteException, OperationApplicationException {

		// Each contact adds three operations: a raw contact insert with null account, a name row
		// and a phone row; only the first number is written.
		ArrayList<ContentProviderOperation> operations = new ArrayList<ContentProviderOperation>();

		for (PhoneContact u : list) {
			// 开始添加原生联系人
			int rawContactInsertIndex = operations.size();

			// 第一步插入联系人Uri
			operations.add(ContentProviderOperation.newInsert(RawContacts.CONTENT_URI)
					.withValue(RawContacts.ACCOUNT_TYPE, null).withValue(RawContacts.ACCOUNT_NAME, null)
					.withYieldAllowed(true).build());

			// 第二步插入姓名
			operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
					// 刚刚插入的联系人
					.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
					// 控制该数据的类型
					.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE)
					// 将u的name设置进去
					.withValue(StructuredName.DISPLAY_NAME, u.getDesplayName()).withYieldAllowed(true).build());

			// 第三布插入电话
			operations.add(ContentProviderOperation
					.newInsert(ContactsContract.Data.CONTENT_URI)
					// 和插入的联系人保持联系
					.withValueBackReference(Data.RAW_CONTACT_ID, rawContactInsertIndex)
					// 设置插入数据类型
					.withValue(Data.MIMETYPE, ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE)
					// 设置电话号码
					.withValue(Phone.NUMBER, u.getNumbersList().get(0))
					// 设置电话类型
					.withValue(Phone.TYPE, Phone.TYPE_MOBILE).withValue(Phone.LABEL, "").withYieldAllowed(true)
					.build());

		}
		if (operations != null) {
			// Applies every queued operation in one applyBatch call and prints the uri of each
			// result.
			ContentProviderResult[] result = getContentResolver().applyBatch(ContactsContract.AUTHORITY, operations);
			for (ContentProviderResult c : result) {
				System.out.println("[GlobalVariables->]BatchAddContact " + c.uri.toString());
			}
		}

	}

	private void checkCanConfirm() {
		String oldName = mPhoneContact.getDesplayName();
		String newName = metName.getText().toString().trim();
		if (!mIsSaving) {
			// A missing name is reported first, then missing numbers, and only one toast is shown.
			if (!checkHasName()) {
				CustomizeToast.show(ContactAddOrEditActivity.this, "联系人不能为空", 1);
			} else if (!checkHasNumber()) {
				CustomizeToast.show(ContactAddOrEditActivity.this, "电话号码不能为空", 1);
			} else {
				// Rows like "138 1", "" and "1381" become ["1381", "", "1381"] after the sync, and
				// the loop keeps just ["1381"].
				handleNumers();
				List<String> realNumbers = new ArrayList<String>();
				for (int i = 0; i < mNumberList.size(); i++) {
					if (!StringUtil.isEmpty(mNumberList.get(i))) {
						if (!realNumbers.contains(mNumberList.get(i))) {
							realNumbers.add(mNumberList.get(i));
						}
					}
				}
				String sortKey;
				// The sort key comes from the processed name via CharacterParser.getSelling, then
				// StringUtil.getAlpha.
				sortKey = StringUtil.getAlpha(new CharacterParser().getSelling(StringUtil.dealName(newName)));
				mPhoneContact.setNumbersList(realNumbers);
				mPhoneContact.setDesplayName(newName);
				mPhoneContact.setSortKey(sortKey);
				mIsSaving = true;
				int resultcode;
				if (mIsEdit) {
					resultcode = 2;
					// Update returns a contact id, which replaces the one stored on the contact
					// before it is sent back.
					int newContactId = generator.updataCotact(mPhoneContact);
					mPhoneContact.setContactId(newContactId);
				} else {
					resultcode = 1;
					generator.create(mPhoneContact);
				}
				Intent data = new Intent();
				Bundle bundle = new Bundle();
				bundle.putSerializable("serializable_PHONE_CONTACT", mPhoneContact);
				data.putExtras(bundle);
				setResult(resultcode, data);
				finish();
				CustomizeToast.show(ContactAddOrEditActivity.this, "保存成功", 1);
			}
		}
	}// checkCanConfirm end

	/**
	 * Syncs the typed text, then appends an empty row only below the limit; at size 4 this makes 5
	 * and the add row is then hidden.
	 */
	private void checkCanAdd() {
		mSetFocus = true;
		handleNumers();
		if (mNumberList.size() + 1 <= MAX_NUMBERS_FOR_ONE) {
			mNumberList.add("");
			mEditNumbersAdapter.notifyDataSetChanged();
		}
		updateAddLayoutView();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key so the activity is not finished by the default
		// handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goback();
			// goback() decides itself whether to finish or ask first
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
