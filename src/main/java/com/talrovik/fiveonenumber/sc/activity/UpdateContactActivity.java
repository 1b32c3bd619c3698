/*
 * Runs a one-time pass over the phone's contacts on a worker thread. Any display name starting
 * with "小号" loses those two characters and is written back. Afterwards, on the UI thread,
 * UPDATE_DATA is set to 1 and RESULT_OK is returned before the activity finishes. The back key is
 * swallowed, so the screen cannot be left while the pass runs.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.ContactGenerator;

import java.util.List;

public class UpdateContactActivity extends BaseActivity {
	Context mContext;
	ContactGenerator contactGenerator;
	public static final String UPDATE_DATA="update_data";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A window feature must be requested before setContentView, which is why this call comes
		// first.
		requestWindowFeature(Window.FEATURE_NO_TITLE); 
		mContext=getApplicationContext();
		contactGenerator=new ContactGenerator(mContext);
		setContentView(R.layout.view_update_contact);
		//这里使用新的线程进行批量更新，避免阻塞主线程
		new Thread(new Runnable() {
			
			@Override
			public void run() {
				updateContact();
			}
		}).start();
	}
	/**
	 * Runs on the worker thread. For example, "小号A" becomes "A", and only contacts that carry the
	 * prefix are written back.
	 */
	void updateContact(){
		//获取通讯录信息
		List<PhoneContact> contacts=contactGenerator.getContacts(mContext);
		//批量更新通讯录
		for (PhoneContact phoneContact : contacts) {
			String name=phoneContact.getDesplayName();
			if(name.startsWith("小号")){
				phoneContact.setDesplayName(name.substring(2));
				contactGenerator.updataCotact(phoneContact);
			}
		}
		// The preference write, setResult and finish are moved to the UI thread because this
		// method runs on the worker thread.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				SharedPref sharedPref=new SharedPref(UpdateContactActivity.this);
				sharedPref.setValue(UPDATE_DATA, 1);//标记更新成功
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes the back key, so the user cannot close the screen during the
		// update.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
