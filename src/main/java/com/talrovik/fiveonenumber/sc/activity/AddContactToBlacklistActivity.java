/*
 * Adds a name and number to the user's blacklist on the server. The fields can be prefilled from
 * the contactName and contactNumber extras, or from a phone row the user picks from the system
 * contacts. The form is validated in this order: network, a fixed-line number without area code,
 * empty fields, then special characters in the name. The request is then sent through
 * AddUserBlackPhone. On success the activity returns RESULT_OK to its caller and finishes. Leaving
 * a form with text in it asks for confirmation first.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.InputFilter;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.AddUserBlackPhone;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.EditTextInputFilter;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.widget.TelEditText;

import java.util.HashMap;
import java.util.Map;

public class AddContactToBlacklistActivity extends BaseActivity {


    /**
     * Request code passed with the contacts pick intent.
     */
    private static final int REQUEST_CODE_ADD_CONTACT_FROM_SYS = 1;

    @ViewAnnotation(id = R.id.personal_blacklist_btn_confirm, onClick = "onClick")
    private Button mbtnConfirm;
    @ViewAnnotation(id = R.id.personal_blacklist_btn_add_back, onClick = "onClick")
    private Button mbtnBack;
    @ViewAnnotation(id = R.id.personal_blacklist_et_name)
    private EditText metName;
    @ViewAnnotation(id = R.id.personal_blacklist_et_number)
    private TelEditText metNumber;
    @ViewAnnotation(id = R.id.personal_blacklist_btn_add_from_contacts, onClick = "onClick")
    private Button mbtnAddFromSys;

    String mBlackName;
    String mBlackNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_blacklist_add);
        init();
    }

    private void init() {
        Intent intent = getIntent();

        // Either extra may be absent; the number field is set even when the number is null.
        mBlackName = intent.getStringExtra("contactName");
        mBlackNumber = intent.getStringExtra("contactNumber");

        if (!StringUtil.isEmpty(mBlackName)) {
            metName.setText(mBlackName);
        }
        metNumber.setText(mBlackNumber);

        // 限制输入框中可输入的字符长度
        InputFilter[] filters = {
            new EditTextInputFilter(32)
        };
        // Only the name field gets this 32-length filter; the number field keeps its own input
        // rules.
        metName.setFilters(filters);

    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_blacklist_btn_add_back:
                checkGoback();
                break;
            case R.id.personal_blacklist_btn_confirm:
                addToBlacklist();
                break;
            case R.id.personal_blacklist_btn_add_from_contacts:
                addContactFromSys();
                break;
        }
    }
    /**
     * 判断号码是否为未带区号的固话：长度为7到8位，且首位不是0、1、9。
     * 
     * @param number
     * @return
     */
    boolean checkNumber(String number) {
        // For example "5551234" has 7 characters and starts with 5, so the method returns true. A
        // number that starts with 0 or 1, or an 11-character number, returns false. An empty or
        // null string also returns false.
        if (StringUtil.isEmpty(number))
            return false;
        if (number.charAt(0) != '0' && number.charAt(0) != '1' && number.charAt(0) != '9') {
            if (number.length() >= 7 && number.length() <= 8)
                return true;
            return false;
        }
        return false;
    }

    private void addToBlacklist() {
        if (!ConfigUtil.isNetworkConnected(this)) {
            CustomizeToast.show(this, "网络错误", 1);
            return;
        }
        String name = metName.getText().toString().trim();
        String number = metNumber.getText().toString();
        // This runs before the empty check, which is safe because checkNumber returns false for an
        // empty number.
        if (checkNumber(number)) {
            CustomizeToast.show(this, "固话请输入区号.", 1);
            return;
        }
        // The name is trimmed but the number is not, so a name of only spaces counts as empty.
        if (StringUtil.isEmpty(name) || StringUtil.isEmpty(number)) {
            CustomizeToast.show(this, "姓名或号码不能为空", 1);
            return;
        }else{
            if(StringUtil.isConSpeCharacters(name)){//校验姓名是否包含特殊字符及表情符
                CustomizeToast.show(this, "姓名不能包含特殊字符及表情", 1);
                return;
            }
        }

        //调用添加黑名单接口
        Map<String, Object> params = new HashMap<String, Object>();
        // The user number, the virtual number and the key come from HandleBaseData. The key is not
        // put in the map and goes to postExecute separately.
        String userNumber = HandleBaseData.getUserNumber();
        String virtualNumber = HandleBaseData.getVirtualPhone();
        String blackPhone = metNumber.getText().toString();
        String msgMemo = metName.getText().toString().trim();
        String userKey = HandleBaseData.getUserKey();
        
        params.put("userNo", userNumber);
        params.put("virtualPhone", virtualNumber);
        // The number gets the same StringUtil.dealNumber step that is applied to numbers picked
        // from contacts.
        params.put("blackPhone", StringUtil.dealNumber(blackPhone));
        params.put("msgMemo", msgMemo);
        AddUserBlackPhone addUserBlackPhone = new AddUserBlackPhone(new AsyncCallBack<Boolean>() {

            @Override
            public void callback(State state, Boolean t) {
                if (state == State.SUCCESS) {
                    CustomizeToast.show(AddContactToBlacklistActivity.this, "添加成功",
                            1);
                    // Tells the activity that started this one for a result that an entry was
                    // added.
                    AddContactToBlacklistActivity.this.setResult(RESULT_OK);
                    finish();
                } else {
                    // The toast shows the failure code from the State.
                    CustomizeToast.show(AddContactToBlacklistActivity.this, "添加失败 code:"
                            + state.getCode(), 1);
                }
            }

        }, this);
        addUserBlackPhone.setNeedDialog(false, null).postExecute(params, userKey);
    }

    // 检查返回的逻辑
    private void checkGoback() {
        // 查看输入框的值是不是空的来做判段
        if (StringUtil.isEmpty(metName.getText().toString())
                && StringUtil.isEmpty(metNumber.getText().toString())) {
            // The screen closes without asking only when both fields are empty.
            finish();
        } else {
            // The negative button does nothing, so the dialog closes and the edits stay.
            CustomizeDialog cd = new CustomizeDialog(this);
            cd.configAlertDialog(true, "提示", "你确定要放弃当前编辑吗？",
                    new CustomizeDialog.OnPositiveClickListener() {
                        @Override
                        public void onclick(View v) {
                            AddContactToBlacklistActivity.this.finish();
                        }
                    }, new CustomizeDialog.OnNegativeClickListener() {
                        @Override
                        public void onclick(View v) {
                        }
                    }).show();
        }
    }

    public void addContactFromSys() {
    	// The pick uses the phone_v2 directory type, so the user picks one phone number rather
    	// than a whole contact.
    	startActivityForResult(new Intent(Intent.ACTION_PICK,ContactsContract.Contacts.CONTENT_URI).setType("vnd.android.cursor.dir/phone_v2"), REQUEST_CODE_ADD_CONTACT_FROM_SYS);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result that carries data is read as a picked phone row; the request and result codes
        // are not checked.
        if (data != null) {
        	// 取得联系人的URI
        	Uri uri = data.getData();
        	String phoneNumber = null;
        	String contactName = null;
        	ContentResolver resolver = getContentResolver();
        	// The returned URI points at a phone data row, where display_name holds the contact's
        	// name and data1 holds the number.
        	Cursor cursor = resolver.query(uri, null, null, null, null);
        	if(cursor != null && cursor.moveToFirst()){
        		contactName = cursor.getString(cursor.getColumnIndex("display_name"));
        		phoneNumber = cursor.getString(cursor.getColumnIndex("data1"));
        	}
        	if (cursor != null) {
        		cursor.close();
        	}
            // If the query gives no row, both fields are set from null values.
            metName.setText(contactName);
            metNumber.setText(StringUtil.dealNumber(phoneNumber));
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Back is consumed so that the same confirm-or-close logic as the back button runs.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            checkGoback();
            return true;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    
    
}
