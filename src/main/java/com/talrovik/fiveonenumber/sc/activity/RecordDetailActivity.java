/*
 * Shows the call history of one number passed in the intent extras. It also offers calling,
 * messaging, adding or editing the contact, and clearing all records. onCreate reads the name and
 * number and binds the adapter to mCallRecords. Each onResume picks the add or edit button and
 * reruns queryRecords, whose callback refills mCallRecords and notifies the adapter. hasData
 * switches between the content layout and the noData text. The number field feeds each call,
 * message, contact and clear action.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.RecordDetailAdapter;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.model.CallRecord;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.CallrecordsService;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class RecordDetailActivity extends BaseActivity {
	
	// 联系人名
	String name;
	// 联系人号码
	String number;
	
	Intent intent ;
	
	CallrecordsService mCallrecordsService;
	
	/**
	 * Shared with the adapter and refilled in place, so the adapter keeps pointing at the same
	 * list.
	 */
	List<CallRecord> mCallRecords = new ArrayList<CallRecord>();
	
	RecordDetailAdapter adapter;

	@ViewAnnotation(id = R.id.record_detail_ll_content)
	LinearLayout llContent;
	
	@ViewAnnotation(id = R.id.record_detail_lv)
	ListView mListView;
	
	@ViewAnnotation(id = R.id.record_detail_ll_send_msg, onClick = "sendMsg")
	LinearLayout llSendMsg;
	
	@ViewAnnotation(id = R.id.record_detail_ll_ouggoing, onClick = "outgoing")
	LinearLayout llOutgoing;
	
	@ViewAnnotation(id = R.id.record_detail_tv_name)
	TextView tvName;
	
	@ViewAnnotation(id = R.id.record_detail_tv_number)
	TextView tvNumber;
	
	@ViewAnnotation(id = R.id.record_detail_tv_nodata)
	TextView noData;
	
	@ViewAnnotation(id = R.id.record_detail_btn_back, onClick = "back")
	Button btnBack;
	
	@ViewAnnotation(id = R.id.record_detail_btn_addContact, onClick = "addContact")
	Button btnAddContact;
	
	@ViewAnnotation(id = R.id.record_detail_btn_editContact, onClick = "editContact")
	Button btnEditContact;
	
	@ViewAnnotation(id = R.id.record_detail_btn_clear_all, onClick = "clearRecordsAll")
	Button btnClearAll;
	
	public void back(View v) {
		finish();
	}
	
	/**
	 * Sends the stored contact for this number plus a true contact_type extra. addContact leaves
	 * that extra out.
	 */
	void editContact(View v) {
		Intent i = new Intent(this, ContactAddOrEditActivity.class);
		PhoneContact pc = HandleBaseData.getContactByNumber(this, number);
		i.putExtra("serializable_PHONE_CONTACT", pc);
		i.putExtra("contact_type", true);
		startActivity(i);
	}
	
	void addContact(View v) {
		Intent i = new Intent(this, ContactAddOrEditActivity.class);
		// A new contact pre-filled with this number as its only number.
		PhoneContact pc = new PhoneContact();
		List<String> list = new ArrayList<String>();
		list.add(number);
		pc.setNumbersList(list);
		i.putExtra("serializable_PHONE_CONTACT", pc);
		startActivity(i);
	}
	
	public void clearRecordsAll(View v) {
		new CustomizeDialog(RecordDetailActivity.this).configAlertDialog(false,
				null, "将清空此号码所有通话记录！",
				new CustomizeDialog.OnPositiveClickListener() {

					@Override
					public void onclick(View v) {
						// The false flag is passed on unchanged. On success queryRecords reloads,
						// and it shows the no-data text if no records remain.
						mCallrecordsService.deleteAllByNumber(number, false, new ICommonCallback<Boolean>() {

							@Override
							public void callback(State mstate, Boolean msg) {
								if(mstate == State.SUCCESS) {
									queryRecords();
								}
							}
							
						});
					}
				}, new CustomizeDialog.OnNegativeClickListener() {
					@Override
					public void onclick(View v) {

					}
				}).show();
	}
	
	/**
	 * Hands the number to MainFramwork with the start_call_phone action, then closes this screen.
	 */
	public void outgoing(View v) {
		Intent intent = new Intent(this, MainFramwork.class);
		intent.putExtra("action", "start_call_phone");
		intent.putExtra("outgoingNumber", number);
		startActivity(intent);
		finish();
	}

	public void sendMsg(View v) {
		Intent intent = new Intent(this, MessageDetailActivity.class);
		intent.putExtra("contactName", name);
		intent.putExtra("contactNumber", number);
		startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_call_record_detail);
		mCallrecordsService = new CallrecordsService(this);
		
		intent = this.getIntent();
		if (intent != null) {
			name = intent.getStringExtra("contactName");
			number = intent.getStringExtra("contactNumber");
			// The name row is hidden when the extra is empty. Otherwise it shows the name after
			// StringUtil.dealName.
			if (StringUtil.isEmpty(name)) {
				tvName.setVisibility(View.GONE);
			} else {
				tvName.setVisibility(View.VISIBLE);
				tvName.setText(StringUtil.dealName(name));
			}
			tvNumber.setText(StringUtil.genericPhone(number));
			adapter = new RecordDetailAdapter(this, mCallRecords, R.layout.adapter_record_detail_item);
			mListView.setAdapter(adapter);
		}
	}

	@Override
	protected void onResume() {
		// Running these on every resume refreshes the buttons and records after returning from the
		// contact or message screens.
		super.onResume();
		controlFuncMenu();
		queryRecords();
	}

	void controlFuncMenu() {
		ContactGenerator cg = new ContactGenerator(this);
		boolean has = cg.existContact(number);
		if (has) {
			btnAddContact.setVisibility(View.GONE);
			btnEditContact.setVisibility(View.VISIBLE);
		} else {
			btnAddContact.setVisibility(View.VISIBLE);
			btnEditContact.setVisibility(View.GONE);
		}
	}

	void queryRecords() {
		// With an empty number no query runs and the views keep their current state.
		if(!StringUtil.isEmpty(number)) {
			// hasData(false) writes the no-data text, so the loading text must be set after it to
			// show while the query runs.
			hasData(false);
			noData.setText("正在读取数据...");
			mCallrecordsService.queryAllByNumber(number, true, new ICommonCallback<List<CallRecord>>() {

				@Override
				public void callback(State mstate,
						List<CallRecord> msg) {
					// The first record with a non-empty name replaces name and tvName, shown
					// without dealName. For records named "", "A", "B", the title becomes "A".
					if(mstate == State.SUCCESS && msg.size() > 0) {
						for(CallRecord c : msg) {
							if(!StringUtil.isEmpty(c.getName())) {
								name = c.getName();
								tvName.setVisibility(View.VISIBLE);
								tvName.setText(name);
								break;
							}
						}
						hasData(true);
						mCallRecords.clear();
						mCallRecords.addAll(msg);
						adapter.notifyDataSetChanged();
					} else {
						// A failed query or an empty list both end on the no-data text.
						hasData(false);
					}
				}
				
			});
		}
	}
	
	void hasData(boolean bool) {
		if(bool) {
			noData.setVisibility(View.GONE);
			llContent.setVisibility(View.VISIBLE);
		} else {
			noData.setText("没有数据!");
			noData.setVisibility(View.VISIBLE);
			llContent.setVisibility(View.GONE);
		}
	}
	
}
