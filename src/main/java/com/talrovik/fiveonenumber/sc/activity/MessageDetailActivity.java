/*
 * Shows one SMS conversation, or a blank compose screen when no number is known, and sends
 * messages through PhoneCaller. Extras are read once in onCreate and applied in onResume; the
 * number, name and hasRecords fields carry state between the compose handlers, the contact picker
 * result and the list refresh. Sending checks login, virtual number and account status before
 * validating input; a successful send saves the message through MessageService and reloads the
 * thread. The list is also reloaded when the "upate_msg_data" broadcast arrives; its receiver is
 * registered in onCreate and unregistered in onDestroy.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.MessageDetailAdapter;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog.OnNegativeClickListener;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog.OnPositiveClickListener;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.service.MessageService;
import com.talrovik.fiveonenumber.sc.service.PhoneCaller;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;
import com.talrovik.fiveonenumber.sc.widget.TelEditText;
import com.umeng.socialize.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * @ClassName: MessageDetailActivity
 * @Description: 短信详细界面
 * 
 */
public class MessageDetailActivity extends BaseActivity {
	/**
	 * Both request codes are handled the same way in onActivityResult: each stores the picked
	 * number and name.
	 */
	public final static int REQUEST_CODE_ADD_CONTACT = 0x11;
	public final static int REQUEST_CODE_FORWARE_SELECT_CONTACT = 0x12;

	@ViewAnnotation(id = R.id.msg_detail_tv_count)
	TextView tvCount;
	
	@ViewAnnotation(id = R.id.msg_detail_lv)
	ListView lvMessageView;

	@ViewAnnotation(id = R.id.msg_detail_tv_name)
	TextView tvName;

	@ViewAnnotation(id = R.id.msg_detail_btn_call, onClick = "outgoing")
	Button btnCall;
    
	@ViewAnnotation(id = R.id.msg_detail_btn_addContact, onClick = "addContact")
	Button btnAddContact;
	
	@ViewAnnotation(id = R.id.msg_detail_btn_send, onClick = "sendMessage")
	Button btnSend;

	@ViewAnnotation(id = R.id.msg_detail_btn_back, onClick = "back")
	Button btnBack;

	@ViewAnnotation(id = R.id.msg_detail_btn_back2, onClick = "back")
	Button btnBack2;

	@ViewAnnotation(id = R.id.msg_detail_et_contact)
	TelEditText etContact;

	@ViewAnnotation(id = R.id.msg_detail_et_content)
	EditText etContent;

	@ViewAnnotation(id = R.id.msg_detail_ll_contact)
	LinearLayout contactLayout;

	@ViewAnnotation(id = R.id.msg_detail_ll_record)
	LinearLayout recordLayout;

	/**
	 * Backing list owned by the adapter; loadData clears and refills this same instance so the
	 * adapter sees the change.
	 */
	List<Message> messages = new ArrayList<Message>();

	String contactNumber, contactName, msgContent;
	/**
	 * True when the current number has at least one stored message; it decides whether the record
	 * layout or the recipient entry layout is shown.
	 */
	boolean hasRecords;
	MessageDetailAdapter adapter;

	MessageService service;
	/**
	 * Intent extras, consumed once by the first onResume and then set to null.
	 */
	Bundle mBundle;
	PhoneCaller mPhoneCaller;

	/**
	 * 
	 * @Title: outgoing
	 * @Description: (拨打当前短信了解的电话)
	 * @param @param v 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void outgoing(View v) {
		// Hands the number to MainFramwork with the "start_call_phone" action and closes this
		// screen.
		Intent intent = new Intent(MessageDetailActivity.this,
				MainFramwork.class);
		intent.putExtra("action", "start_call_phone");
		intent.putExtra("outgoingNumber", contactNumber);
		startActivity(intent);
		finish();
	}

	/**
	 * 
	 * @Title: addContact
	 * @Description: (打开手机自带通讯录)
	 * @param @param v 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void addContact(View v) {
		// Picks a phone data row; the result comes back in onActivityResult.
		Intent i = new Intent(Intent.ACTION_PICK);
		i.setType(Phone.CONTENT_TYPE);
		startActivityForResult(i, REQUEST_CODE_ADD_CONTACT);
	}

	/**
	 * 
	 * @Title: sendMessage
	 * @Description: (发送短信息)
	 * @param @param v 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void sendMessage(View v) {
		
		// Checks run in order: no user key leads to login, no virtual number offers to get one,
		// and only then are account status and input checked.
		if(StringUtil.isEmpty(HandleBaseData.getUserKey())){
			enterLogin();
		}else{
			if(StringUtil.isEmpty(HandleBaseData.getVirtualPhone())){
				enterApplyOrBindNumber();
			}else{
				// When getCnet() is 1 a status of 0 blocks sending; otherwise an isValid of 0
				// sends the user to the validation page instead.
				if(HandleBaseData.getCnet() == 1){
					if(HandleBaseData.getVirtualPhone(MessageDetailActivity.this).getStatus() == 0){
						new CustomizeDialog(MessageDetailActivity.this).configAlertDialog(false, "提示", "您的小号"+HandleBaseData.getVirtualPhone()+"尚未进行充值，请充值后再使用。", "以后再说", "立即充值",new OnPositiveClickListener() {
							// The positive listener does nothing; the negative listener below is
							// the one that opens the recharge web page.
							@Override
							public void onclick(View v) {
								
							}
						},new OnNegativeClickListener() {
							
							@Override
							public void onclick(View v) {
								String url = "https://wapsc.189.cn/pay?accNbr="+HandleBaseData.getVirtualPhone();
								WebActivity.showWeb(MessageDetailActivity.this, url, "充值");
							}
						},null).show();
						return;
					}
				}else {
					if(HandleBaseData.getVirtualPhone(MessageDetailActivity.this).getIsValid() == 0){
						enterValidatePage();
						return;
					}
				}
				// Without records the number comes from etContact's tag, keeping only digits: a
				// tag of "138-1234" gives "1381234", and a null tag becomes "null", which strips
				// to an empty string.
				if (!hasRecords) {
					contactNumber = String.valueOf(etContact.getTag()).replaceAll("[\\D]", "");
				} 
				contactNumber = StringUtil.dealNumber(contactNumber);
				String content = etContent.getText().toString();
				// 检查手机号
				LogUtil.debug(getClass(), "number:" + contactNumber);
			
				// Only a non-empty number shorter than six digits is rejected here; an empty
				// number passes on to the content check.
				if (!StringUtil.isEmpty(contactNumber)
						&& contactNumber.length() < 6) {
					CustomizeToast.show(this, "请输入正确的号码！",
							1);

				} else if (content.length() < 1) {
					CustomizeToast.show(this, "请输入短信内容！",
							1);
				} else {
					// The result arrives asynchronously in the PhoneCaller callback built in
					// onCreate.
					mPhoneCaller.sentMsg(contactNumber,
							etContent.getText().toString());
					InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
				}
			}
		}
		
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Both the back and delete keys are consumed (true is returned) whether or not the delete
		// branch acts.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			back(null);
		} else if (keyCode == KeyEvent.KEYCODE_DEL) {
			// A delete while the recipient field shows a chosen contact clears the whole recipient
			// at once rather than one character.
			if (etContact.isFocused() && !StringUtil.isEmpty(contactName)) {
				contactNumber = null;
				contactName = null;
				etContact.setText("");
			}
		} else {
			return super.onKeyDown(keyCode, event);
		}
		return true;
	}

	/**
	 * 
	 * @Title: back
	 * @Description: (返回)
	 * @param 设定文件
	 * @return void 返回类型
	 * @throws
	 */
	public void back(View v) {
		
		// Only a non-empty draft asks for confirmation; the negative button keeps the screen open.
		if(etContent.getText().toString().length() > 0){
			new CustomizeDialog(MessageDetailActivity.this)
			.configAlertDialog(false, null, "您确定要放弃短信发送吗？", new OnPositiveClickListener() {
					
				@Override
				public void onclick(View v) {
					if (mBundle != null) {
						mBundle.clear();
					}
					finish();
				}
			}, new OnNegativeClickListener() {
				
				@Override
				public void onclick(View v) {
					
				}
			}).show();
		}else{
			if (mBundle != null) {
				mBundle.clear();
			}
			finish();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any returned data is queried, and only the first row's
		// "data1" and "display_name" columns are read.
		if (data != null) {
			Uri uri = data.getData();
			Cursor cursor = getContentResolver().query(uri, null, null, null,
					null);
			String phoneNo = null;
			String phoneName = null;
			if (cursor != null) {
				if (cursor.moveToFirst()) {
					phoneNo = cursor.getString(cursor
							.getColumnIndexOrThrow("data1"));
					phoneName = cursor.getString(cursor
							.getColumnIndexOrThrow("display_name"));
				}
				cursor.close();
			}
			switch (requestCode) {
			case REQUEST_CODE_ADD_CONTACT:
				// onActivityResult runs before onResume, and mBundle is already null by then, so
				// these values survive and onResume shows the picked number.
				contactNumber = phoneNo;
				contactName = phoneName;

				break;
			case REQUEST_CODE_FORWARE_SELECT_CONTACT:
				LogUtil.debug(getClass(), "REQUEST_CODE_FORWARE_SELECT_CONTACT");
				contactNumber = phoneNo;
				contactName = phoneName;
				break;
			}
		}

	}
	
	void enterLogin(){
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}
	
	void enterValidatePage(){
		Intent intent = new Intent(this, OnlineAuthentication.class);
		startActivity(intent);
	}
	
	private void enterApplyOrBindNumber() {
		new CustomizeDialog(MessageDetailActivity.this)
				.configAlertDialog(false, null, "您还没有小号，马上领取？",
						new OnPositiveClickListener() {

							@Override
							public void onclick(View v) {
								Intent intent = new Intent(MessageDetailActivity.this, ApplyOrBindingNumberActivity.class);
					    		 	MessageDetailActivity.this.startActivity(intent);
							}
						}, new OnNegativeClickListener() {

							@Override
							public void onclick(View v) {

							}
						}).show();
	}

	/** 接收 后台 短信更新的 广播 */
	BroadcastReceiver mMsgUpdateReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The action must match the filter string registered in onCreate exactly.
			if (intent.getAction().equals("upate_msg_data")) {
				MessageDetailActivity.this.updateView();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		/** 注册 后台短信服务 广播接收器 */
		registerReceiver(mMsgUpdateReceiver, new IntentFilter("upate_msg_data"));
		/** 该类 中的短信操作方法 */
		service = new MessageService(this);

		setContentView(R.layout.view_message_detail);
		Intent mIntent = getIntent();
		if (mIntent != null) {
			mBundle = mIntent.getExtras();
		}
		
		/**
		 * 短信内容 字符长度填料监听
		 */
		etContent.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The counter is hidden below 50 characters; at 55 characters it shows 60 - 55 = 5
				// remaining.
				int count = s.length();
				if(count < 50){
					tvCount.setVisibility(View.INVISIBLE);
				}else{
					tvCount.setVisibility(View.VISIBLE);
				}
				tvCount.setText("还可输入"+(60-count)+"个字");
			}
		});
		
		/** 短信 webservice 服务方法 */
		mPhoneCaller = new PhoneCaller(this,
				new ICommonCallback<Message>() {
					public void callback(State mstate, Message msg) {
						// On success the draft is cleared, the sent message stored locally and the
						// thread reloaded.
						if (mstate == State.SUCCESS) {
							MessageDetailActivity.this.etContent.setText("");
							MessageDetailActivity.this.etContact.clearFocus();
							
							/** 保存发送成功后的短信 */
							service.saveMessage(msg);
							
							MessageDetailActivity.this.updateView();
						}else if(mstate == State.FAILURE){
							// Every failure shows the state's message; this code also opens the
							// validation page first.
							if(mstate.getCode() == 339105602){
								MessageDetailActivity.this.enterValidatePage();
								CustomizeToast.show(MessageDetailActivity.this, mstate.getMsg(), 2);
							}else if(mstate.getCode() == 2314803){
								CustomizeToast.show(MessageDetailActivity.this, mstate.getMsg(), 2);
							}else{
								CustomizeToast.show(MessageDetailActivity.this, mstate.getMsg(), 2);
							}
						}
					}
				});

		/** ListView的 自定义Adapter */
		adapter = new MessageDetailAdapter(this, messages,
				new ICallBack() {
					@Override
					public void callback(String msg) {
						// Restarts this screen with only a msgContent extra, so the new instance
						// has no number and opens on the recipient entry layout with the text
						// prefilled.
						MessageDetailActivity.this.msgContent = msg;
						Intent intent = new Intent(MessageDetailActivity.this,
								MessageDetailActivity.class);
						intent.putExtra("msgContent", msg);
						MessageDetailActivity.this.startActivity(intent);
						MessageDetailActivity.this.finish();
					}
				});

		lvMessageView.setAdapter(adapter);

		
		/**添加收件人 监听文字变换*/ 
		etContact.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
						
					}

					@Override
					public void afterTextChanged(Editable s) {
						String number = etContact.getText().toString();
						// The tag is updated only when the text is all digits and hyphens; when
						// hasRecords() writes a contact name here, the tag keeps the last numeric
						// value.
						if (number.replaceAll("[\\d]", "")
								.replaceAll("-", "").length() == 0) {
							etContact.setTag(number);
						}
					}
				});
	}

	/**
	 * Called after a broadcast or a successful send; it switches to the record layout once and
	 * then reloads the thread.
	 */
	void updateView() {
		
		if (!hasRecords) {
			hasRecords = true;
			hasRecords();
		}
		queryRecordsMsg(contactNumber, true);		//刷新短信 数据
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		LogUtil.debug(getClass(), "onResume");
				
		// Extras are copied and the bundle cleared and nulled, so later resumes (such as returning
		// from the contact picker) keep the current fields.
		if (mBundle != null) {						//设置号码
			contactName = mBundle.getString("contactName");
			contactNumber = mBundle.getString("contactNumber");
			msgContent = mBundle.getString("msgContent");

			mBundle.clear();
			mBundle = null;
			if (!StringUtil.isEmpty(contactNumber)) {
				contactNumber = StringUtil.dealNumber(contactNumber);		//处理头部号码
			}
		}

		// With no number, the recipient layout is shown; otherwise the formatted number fills the
		// recipient field.
		if (StringUtil.isEmpty(contactNumber)) {
			hasRecords = false;
			hasRecords();							//重新获取联系人
		} else {
			etContact.setText(StringUtil.genericPhone(contactNumber));
		}
		
		// Focus goes to the recipient field only when neither name nor number is known.
		if (StringUtil.isEmpty(contactName)	&& StringUtil.isEmpty(contactNumber)) {
			etContact.requestFocus();
		} else {
			etContent.requestFocus();
		}
		
		queryRecordsMsg(contactNumber, true);				//刷新短信 数据
		if (!StringUtil.isEmpty(msgContent)) {
			etContent.setText(msgContent);
		}
	}

	void queryRecordsMsg(String number, boolean isBack) {
		// Does nothing for an empty number; otherwise marks the thread read before loading it.
		if (!StringUtil.isEmpty(number)) {
			/** 更新短信状态为 已读 */
			Log.e("updateReadStateByNumber", "updateReadStateByNumber");
			service.updateReadStateByNumber(number);
			/** 查找所有的短信内容 */
			Log.e("queryAllRecordsByThread_id", "queryAllRecordsByThread_id");
			service.queryAllRecordsByThread_id(isBack, number, new ICommonCallback<List<Message>>() {
				// The state is ignored; whatever list arrives is passed to loadData.
				public void callback(State mstate, List<Message> msg) {
					MessageDetailActivity.this.loadData(msg);			//加载短信数据 至ListView
				}
			});
		}
	}

	void loadData(List<Message> msgs) {
		Log.e("loaddata", "loaddata");
		if (msgs != null && msgs.size() > 0) {
			hasRecords = true;
			// Sorts ascending by date so the oldest message is at the top.
			Collections.sort(msgs, new Comparator<Message>() {
				@Override
				public int compare(Message lhs, Message rhs) {
					return Long.valueOf(lhs.getDate()).compareTo(Long.valueOf(rhs.getDate()));
				}
			});
			messages.clear();
			messages.addAll(msgs);
			adapter.notifyDataSetChanged(); 						  //短信内容 更新后 ，刷新ListView
			// Selecting the position equal to the item count, one past the last index, moves the
			// list to its newest message.
			lvMessageView.setSelection(adapter.getCount()); 		  //ListView当前显示在最下面，而不是在上面
		} else {
			// A null or empty list switches back to the recipient entry layout.
			hasRecords = false;
			messages.clear();
			adapter.notifyDataSetChanged();
		}
		hasRecords();							//判断短信列表布局的 显示
	}

	void hasRecords() {
		// A missing name is looked up from the number each time this runs.
		if (StringUtil.isEmpty(contactName)) {
			contactName = HandleBaseData.getContactNameByPhoneNumber(this,
					contactNumber);
		}
		
		if (StringUtil.isEmpty(contactName)) {
			tvName.setText(StringUtil.genericPhone(contactNumber)); //显示 主号 
			// The call button tag is the raw number in both branches; only the title differs.
			btnCall.setTag(contactNumber);
		} else {
			String name = StringUtil.dealName(contactName);
			tvName.setText(name);
			btnCall.setTag(contactNumber);
		}
		
		if (hasRecords) {								//切换短信记录与收件人布局
			recordLayout.setVisibility(View.VISIBLE);
			contactLayout.setVisibility(View.GONE);
		} else {
			recordLayout.setVisibility(View.GONE);
			contactLayout.setVisibility(View.VISIBLE);
		}

		// Writing here fires etContact's watcher, which updates the tag only for numeric text.
		if (!StringUtil.isEmpty(contactName)) {
			etContact.setText(StringUtil.dealName(contactName));
		} else {
			etContact.setText(contactNumber);
		}

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mMsgUpdateReceiver);				/** 注销 短信广播接收器 */
	}
	
	/**自定义接口*/
	public interface ICallBack {
		public void callback(String msg);
	}
}
