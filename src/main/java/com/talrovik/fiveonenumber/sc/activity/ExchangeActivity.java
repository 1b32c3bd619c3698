/*
 * Lets the user redeem an invitation code. The submit button is enabled only while the code field
 * has text, and a submit posts the user number, virtual phone and code through
 * ExchangeInvitationCode. A success shows a confirmation dialog that stores is_get_exchange in
 * SharedPref and closes the screen. A failure shows the returned message in the notice view.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.ExchangeInvitationCode;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @ClassName ExchangeActivity
 * @Description 兑换码兑换界面
 */
public class ExchangeActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.exchange_btn_back, onClick = "onClick")
	Button btnBack;

	@ViewAnnotation(id = R.id.exchange_btn_submit, onClick = "onClick")
	Button btnSubmit;

	@ViewAnnotation(id = R.id.exchange_tv_notice)
	TextView tvNotice;

	@ViewAnnotation(id = R.id.exchange_et_code)
	EditText etCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_exchange);
		etCode.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Any edit hides the previous error notice, and the button tracks whether the
				// field is empty; deleting the last character disables it.
				tvNotice.setVisibility(View.INVISIBLE);
				if (s.length() > 0) {
					btnSubmit.setEnabled(true);
				} else {
					btnSubmit.setEnabled(false);
				}
			}
		});
	}

	void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_btn_back:
			finish();
			break;
		case R.id.exchange_btn_submit:
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userNo", HandleBaseData.getUserNumber());
			params.put("virtualPhone", HandleBaseData.getVirtualPhone());
			String code = etCode.getText().toString();
			// For an empty code a toast is shown and the switch is left without sending a request.
			if (StringUtil.isEmpty(code)) {
				CustomizeToast.show(this, "请输入邀请码！", 1);
				break;
			}
			params.put("invitationCode", code);
			new ExchangeInvitationCode(new AsyncCallBack<String>() {

				@Override
				public void callback(State state, String t) {
					if (state == State.SUCCESS) {
						showSuccess();
					} else {
						tvNotice.setVisibility(View.VISIBLE);
						tvNotice.setText(state.getMsg());
						// Failure code 1062 also sets is_get_exchange, the same flag a success
						// sets, while its message is still shown.
						if (state.getCode() == 1062) {
							new SharedPref(ExchangeActivity.this).setValue("is_get_exchange", true);
						}
					}
				}
			}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
			break;
		}
	}

	void showSuccess() {
		CustomizeDialog dialog = new CustomizeDialog(this);
		dialog.configNoticeDialog(false, "兑换成功", "10元奖励将在48小时内存到您的小号帐户中", "确定", new CustomizeDialog.OnPositiveClickListener() {

			@Override
			public void onclick(View v) {
				// The flag is written only when the user confirms the dialog, just before the
				// screen finishes.
				new SharedPref(ExchangeActivity.this).setValue("is_get_exchange", true);
				finish();
			}
		}).show();
	}

	@Override
	protected void onResume() {
		super.onResume();

	}
}
