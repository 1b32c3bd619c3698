/*
 * Shows one phone contact passed in through the intent, with its name and a list of its numbers,
 * and sends the user on to editing, deleting, blacklisting, messaging or calling. Each action that
 * uses the virtual number first passes the same gate on HandleBaseData: no user key leads to
 * login, no virtual phone leads to the claim dialog, and a cnet of 0 with an invalid virtual phone
 * leads to validation. Edits come back through onActivityResult and set mIsEdited. Leaving by the
 * back button or key then reports the updated contact with result code 2, and a confirmed delete
 * reports code 3.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.MyBaseAdapter;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.SelectPopWindow;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.InvokeCall;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 联系人详情界面
 *
 */
public class ContactDetailsActivity extends BaseActivity implements Handler.Callback {

	/** 编辑 */
	private static final int REQUESTCODE_EDIT_CONTACT = 2;
	/**
	 * The contact on screen; it is replaced by the edited copy when an edit returns, and it is
	 * what setResult sends back to the caller.
	 */
	private PhoneContact mPhoneContact;
	/**
	 * Backs the numbers list; after an edit it is cleared and refilled rather than reassigned, so
	 * the list object handed to mNumbersAdapter is the one that changes.
	 */
	private List<String> mNumbers = new ArrayList<String>();
	private NumbersAdapter mNumbersAdapter;

	@ViewAnnotation(id = R.id.contacts_detail_btn_back, onClick = "onClick")
	private Button mivBack;

	@ViewAnnotation(id = R.id.contacts_tv_detail_name)
	private TextView mtvName;

	@ViewAnnotation(id = R.id.contacts_btn_detail_more, onClick = "onClick")
	private Button mbtnMore;

	@ViewAnnotation(id = R.id.contacts_lv_detail_numbers)
	private ListView mlvNumbers;

	/** 更多 布局 */
	@ViewAnnotation(id = R.id.contacts_ll_more)
	private LinearLayout mllMoreLayout;

	@ViewAnnotation(id = R.id.contacts_tv_delete, onClick = "onClick")
	private TextView mtvDelete;

	/** 加入黑名单 */
	@ViewAnnotation(id = R.id.contacts_tv_add_blacklist, onClick = "onClick")
	private TextView mtvAddBlacklist;

	@ViewAnnotation(id = R.id.contacts_btn_detail_edit, onClick = "onClick")
	private Button mbtnEdit;

	/**
	 * Set only when an edit returns and cleared before a delete; it decides whether leaving
	 * reports a result at all, and whether that result is code 2 or 3.
	 */
	private boolean mIsEdited;// 是否编辑过

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_contact_details);
		initData();
	}

	private void initData() {
		Intent intent = getIntent();
		// The starting intent must carry the contact under this key; with no extras at all
		// getExtras() returns null and this line throws.
		mPhoneContact = (PhoneContact) intent.getExtras().get("serializable_PHONE_CONTACT");
		mNumbers = mPhoneContact.getNumbersList();
		mNumbersAdapter = new NumbersAdapter(this, mNumbers, R.layout.adapter_contact_detail_item);
		mlvNumbers.setAdapter(mNumbersAdapter);
		showName();
		// Created once here and reused; showNumberOption only swaps its content view each time it
		// opens.
		mSelectPopWindow = new SelectPopWindow(this);
	}

	@Override
	public boolean handleMessage(android.os.Message msg) {
		return false;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.contacts_detail_btn_back:// 返回
			// Without an edit no result is set, so the caller gets the default canceled result.
			if (mIsEdited) {
				setResult();
			}
			finish();
			break;
		case R.id.contacts_btn_detail_edit:// 编辑
			goEdit();
			break;
		case R.id.contacts_btn_detail_more:// 更多
			refreshMoreLayoutView();
			break;
		case R.id.contacts_tv_delete:// 删除
			deleteContact();
			break;
		case R.id.contacts_tv_add_blacklist:// 加入黑名单
			checkCanGoAddBlackList();
			break;
		}
	}

	private void checkCanGoAddBlackList() {

		// The More panel is hidden first, whichever branch runs below.
		if (mllMoreLayout.getVisibility() == View.VISIBLE) {
			mllMoreLayout.setVisibility(View.GONE);
		}

		// The checks run in order and stop at the first that fails; for example, a user with a key
		// and a virtual phone but cnet 0 and an invalid phone goes to validation. Only when all
		// pass does the number count matter: more than one number opens a picker, and otherwise
		// the first number is used.
		if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
			enterLogin();
		} else if (StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
			enterApplyOrBind();
		} else if (HandleBaseData.getCnet() == 0 && HandleBaseData.getVirtualPhone(this).getIsValid() == 0) {
			enterValidatePage();
		} else if (mPhoneContact.getNumbersList().size() > 1) {
			showNumberOption(mPhoneContact);
		} else {
			// An empty numbers list reaches get(0) here and throws.
			goBlacklist(mPhoneContact.getDesplayName(), mPhoneContact.getNumbersList().get(0));
		}

	}

	SelectPopWindow mSelectPopWindow;

	/**
	 * 显示联系人号码
	 */
	void showNumberOption(final PhoneContact contact) {
		// Builds a fresh chooser view with one row per number, in the contact's list order.
		View selectParent = LayoutInflater.from(this).inflate(R.layout.popwindow_select_parent, null);
		((TextView) selectParent.findViewById(R.id.popwindow_tv_select_title)).setText("请选择电话号码");
		ListView listView = (ListView) selectParent.findViewById(R.id.popwindow_lv);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this, android.R.layout.simple_expandable_list_item_1,
				contact.getNumbersList());
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The popup is closed before navigating; position indexes the same list the
				// ArrayAdapter was given, so row 1 picks the second number.
				mSelectPopWindow.dismiss();
				goBlacklist(mPhoneContact.getDesplayName(), contact.getNumbersList().get(position));
			}
		});
		mSelectPopWindow.setContentView(selectParent);
		mSelectPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
	}

	/**
	 * 删除当前数据
	 */
	private void deleteContact() {

		CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.configAlertDialog(false, null, "确认删除联系人吗？", new CustomizeDialog.OnPositiveClickListener() {
			@Override
			public void onclick(View v) {
				ContactGenerator contactGenerator = new ContactGenerator(ContactDetailsActivity.this);
				// This runs only after the user confirms; the negative listener below does
				// nothing, so cancelling just closes the dialog and keeps the contact.
				contactGenerator.delete(mPhoneContact);
				// The contact leaves with result code 3, meaning deleted, also when it was edited
				// first.
				mIsEdited = false;
				setResult();
				finish();
			}
		}, new CustomizeDialog.OnNegativeClickListener() {
			@Override
			public void onclick(View v) {

			}
		}).show();

	}

	/**
	 * 刷新更多布局的显示、隐藏
	 */
	private void refreshMoreLayoutView() {
		// Each More tap flips the panel between shown and gone.
		if (mllMoreLayout.getVisibility() == View.VISIBLE) {
			mllMoreLayout.setVisibility(View.GONE);
		} else {
			mllMoreLayout.setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 进入编辑界面
	 */
	private void goEdit() {
		// The More panel is closed so it is not left open when this screen comes back.
		dismissMoreView();
		Intent intent = new Intent();
		intent.setClass(this, ContactAddOrEditActivity.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializable_PHONE_CONTACT", mPhoneContact);
		// onActivityResult reads the contact back from this same key when result code 2 returns.
		bundle.putBoolean("contact_type", true);
		intent.putExtras(bundle);
		ContactDetailsActivity.this.startActivityForResult(intent, REQUESTCODE_EDIT_CONTACT);
	}

	private void goBlacklist(String name, String number) {
		Intent intent = new Intent();
		intent.setClass(this, AddContactToBlacklistActivity.class);
		intent.putExtra("contactName", mPhoneContact.getDesplayName());
		intent.putExtra("contactNumber", number);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// This is keyed on the result code, not the request code, so any child that finishes with
		// code 2 and carries the contact refreshes this screen; data and its extras must then be
		// non-null.
		if (resultCode == REQUESTCODE_EDIT_CONTACT) {// 修改
			mIsEdited = true;
			mPhoneContact = (PhoneContact) data.getExtras().getSerializable("serializable_PHONE_CONTACT");
			showName();
			mNumbers.clear();
			mNumbers.addAll(mPhoneContact.getNumbersList());
			mNumbersAdapter.notifyDataSetChanged();
		}
	}

	private void showName() {
		// An empty name leaves the name view's current text unchanged.
		if (!StringUtil.isEmpty(mPhoneContact.getDesplayName())) {
			mtvName.setText(StringUtil.dealName(mPhoneContact.getDesplayName()));
		}
	}

	void dismissMoreView() {

		if (mllMoreLayout.getVisibility() == View.VISIBLE) {
			mllMoreLayout.setVisibility(View.GONE);
		}

	}

	/**
	 * Packs the current contact into the result. The code is REQUESTCODE_EDIT_CONTACT (2) after an
	 * edit and 2 + 1 = 3 otherwise, which is the delete path because deleteContact clears
	 * mIsEdited first. The last setResult call sets the code the caller sees.
	 */
	private void setResult() {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("serializable_PHONE_CONTACT", mPhoneContact);
		intent.putExtras(bundle);
		int resultcode;
		if (mIsEdited) {
			resultcode = REQUESTCODE_EDIT_CONTACT;
		} else {
			// 删除
			resultcode = REQUESTCODE_EDIT_CONTACT + 1;
			intent.putExtra("serializable_PHONE_CONTACT", mPhoneContact);
			ContactDetailsActivity.this.setResult(REQUESTCODE_EDIT_CONTACT, intent);
		}
		ContactDetailsActivity.this.setResult(resultcode, intent);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Activity.onTouchEvent runs only for touches no view consumed, so tapping empty space
		// closes the More panel.
		dismissMoreView();
		return super.onTouchEvent(event);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Works like the back button: a result is reported only after an edit, then the screen
		// finishes; returning true stops the default back handling.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mIsEdited) {
				setResult();
			}
			finish();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 跳转到登录界面
	 */
	void enterLogin() {
		Intent intent = new Intent(ContactDetailsActivity.this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * 跳转到认证界面
	 */
	void enterValidatePage() {
		Intent intent = new Intent(ContactDetailsActivity.this, OnlineAuthentication.class);
		startActivity(intent);
	}

	/**
	 * 提示后跳转到申领小号界面
	 */
	private void enterApplyOrBind() {
		CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.configAlertDialog(false, null, "您还没有小号，马上领取？", new CustomizeDialog.OnPositiveClickListener() {
			@Override
			public void onclick(View v) {
				Intent intent = new Intent(ContactDetailsActivity.this, ApplyOrBindingNumberActivity.class);
				ContactDetailsActivity.this.startActivity(intent);
			}
		}, new CustomizeDialog.OnNegativeClickListener() {
			@Override
			public void onclick(View v) {

			}
		}).show();
	}

	/**
	 * Binds each number to a row with a message button. Tapping the number itself places a call
	 * and closes this screen, and both actions pass the same login and virtual-number gate as the
	 * blacklist action.
	 */
	private class NumbersAdapter extends MyBaseAdapter<String> {

		public NumbersAdapter(Context context, List<String> data, int resource) {
			super(context, data, resource);
		}

		@Override
		public View getView(final int position, View view, ViewGroup parent) {
			ViewHolder viewHolder = null;
			// New rows are inflated and their views looked up once; a recycled row brings its
			// ViewHolder in its tag.
			if (view == null) {
				view = listContainer.inflate(itemViewResource, null);
				viewHolder = new ViewHolder();
				viewHolder.number = (TextView) view.findViewById(R.id.contacts_detail_number);
				viewHolder.message = (Button) view.findViewById(R.id.contacts_detail_message);
				view.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) view.getTag();
			}
			viewHolder.number.setText(StringUtil.genericPhone(getItem(position)));
			// Listeners are set on every bind, not only on inflate, because a recycled row may now
			// show a different position.
			viewHolder.message.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
						enterLogin();
					} else if (StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
						enterApplyOrBind();
					} else if (HandleBaseData.getCnet() == 0 && HandleBaseData.getVirtualPhone(ContactDetailsActivity.this).getIsValid() == 0) {
						enterValidatePage();
					} else {
						dismissMoreView();
						Intent intent = new Intent(ContactDetailsActivity.this, MessageDetailActivity.class);
						intent.putExtra("contactName", mPhoneContact.getDesplayName());
						intent.putExtra("contactNumber", getItem(position));
						startActivity(intent);
					}

				}
			});
			viewHolder.number.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
						enterLogin();
					} else if (StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
						enterApplyOrBind();
					} else if (HandleBaseData.getCnet() == 0 && HandleBaseData.getVirtualPhone(ContactDetailsActivity.this).getIsValid() == 0) {
						enterValidatePage();
					} else {
						// Calls the tapped number and finishes, so no result is set here even
						// after an edit.
						InvokeCall.getInstance().callPhone(getItem(position));
						finish();
					}

				}
			});
			return view;
		}
	}

	private static class ViewHolder {
		TextView number;
		Button message;
	}
}
