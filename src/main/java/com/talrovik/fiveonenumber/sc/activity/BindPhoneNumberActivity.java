/*
 * Binds a typed mobile number to the signed-in user in three server steps chained by callbacks.
 * The verification button sends a code to the number, the confirm button checks that code, and
 * only a successful check starts the bind request. Each step checks the number again with
 * getBindNumber and sends the user number and key from HandleBaseData. A failure in any step is
 * written into the one status text mtvCheck, so that field shows the latest outcome.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.provider.Settings;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.BindPhone;
import com.talrovik.fiveonenumber.sc.async.impl.GetCheckCode;
import com.talrovik.fiveonenumber.sc.async.impl.VerifyBindPhone;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 绑定已有手机号作为小号：向该号码发送验证码，校验后绑定，保存服务器返回的用户信息，再提示用户激活。
 */
public class BindPhoneNumberActivity extends BaseActivity {

	/**
	 * Every clickable view names the same handler: ViewEventListener finds the public
	 * onClick(View) below by its name and parameter type, and the switch on the view id tells the
	 * views apart.
	 */
	@ViewAnnotation(id = R.id.login_bind_btn_back, onClick = "onClick")
	private Button mbtnBack;
	@ViewAnnotation(id = R.id.login_bind_btn_help, onClick = "onClick")
	private Button mbtnHelp;
	@ViewAnnotation(id = R.id.login_bind_rl_guide_network, onClick = "onClick")
	private RelativeLayout mrlGuideNetwork;
	@ViewAnnotation(id = R.id.login_bind_act_user)
	private AutoCompleteTextView mactNumber;
	@ViewAnnotation(id = R.id.login_bind_et_verification)
	private EditText metVerification;
	@ViewAnnotation(id = R.id.login_bind_btn_verification, onClick = "onClick")
	private Button mbtnVerification;
	@ViewAnnotation(id = R.id.login_bind_tv_check)
	private TextView mtvCheck;
	@ViewAnnotation(id = R.id.login_bind_btn_confirm, onClick = "onClick")
	private Button mbtnConfirm;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The annotated fields are filled inside this call, so they stay null until it returns;
		// onResume, which runs after onCreate, finds them set.
		setContentView(R.layout.view_bind_phonenumber);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// This is checked on every resume, so returning from the system settings that the banner
		// opens hides the banner once the network is back.
		if (ConfigUtil.isNetworkAvailable(this)) {
			mrlGuideNetwork.setVisibility(View.GONE);
		} else {
			mrlGuideNetwork.setVisibility(View.VISIBLE);
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_bind_btn_back:
			finish();
			break;
		case R.id.login_bind_btn_help:
			WebActivity.showWeb(BindPhoneNumberActivity.this,
					"http://www.app-portal.example:8080/vpn/15secondBindRealCard/index.html", "15秒教你绑实卡");
			break;
		case R.id.login_bind_rl_guide_network:
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			break;
		case R.id.login_bind_btn_verification:
			getCheckCode();
			break;
		case R.id.login_bind_btn_confirm:
			verifyPhone();
			break;
		}
	}

	/**
	 * The number typed by the user; null when it is not an 11-digit mobile number (the reason is
	 * shown).
	 */
	private String getBindNumber() {
		String number = mactNumber.getText().toString().trim();
		// The trimmed input must be a 1 followed by ten digits: "13812345678" passes, while
		// "+8613812345678" or a ten-digit number fails and leaves the hint in mtvCheck.
		if (!number.matches("1\\d{10}")) {
			mtvCheck.setText("请输入正确的手机号码");
			return null;
		}
		return number;
	}

	/**
	 * 获取验证码
	 */
	private void getCheckCode() {
		final String number = getBindNumber();
		if (number == null) {
			return;
		}
		// The local check comes first, so an invalid number is reported before the network state
		// is looked at and no request is built.
		if (!ConfigUtil.isNetworkConnected(this)) {
			CustomizeToast.show(this, "网络连接不可用", 1);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("bindPhone", number);
		new GetCheckCode(new AsyncCallBack<String>() {

			@Override
			public void callback(State state, String t) {
				if (state == State.SUCCESS) {
					// number is captured as final so that this later callback can still show it
					// through StringUtil.genericPhone.
					mtvCheck.setText("验证码已发送至" + StringUtil.genericPhone(number) + "，请注意查收");
				} else {
					mtvCheck.setText(state.getMsg());
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * 校验验证码，通过后绑定
	 */
	private void verifyPhone() {
		final String number = getBindNumber();
		if (number == null) {
			return;
		}
		String code = metVerification.getText().toString().trim();
		if (StringUtil.isEmpty(code)) {
			mtvCheck.setText("请输入验证码");
			return;
		}
		if (!ConfigUtil.isNetworkConnected(this)) {
			CustomizeToast.show(this, "网络连接不可用", 1);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("bindPhone", number);
		params.put("checkCode", code);
		new VerifyBindPhone(new AsyncCallBack<Boolean>() {

			@Override
			public void callback(State state, Boolean verified) {
				if (state == State.SUCCESS) {
					// Only the state decides here and the Boolean result is not read, so any
					// SUCCESS starts the bind with the same number that was verified.
					bindPhone(number);
				} else {
					mtvCheck.setText(state.getMsg());
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * 绑定号码，成功后保存用户信息并前往激活提示
	 */
	private void bindPhone(String number) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("bindPhone", number);
		new BindPhone(new AsyncCallBack<User>() {

			@Override
			public void callback(State state, User user) {
				if (state == State.SUCCESS && user != null) {
					// Only when the bind succeeds and a user is returned is the login flag cleared
					// and the user saved, before ActivePhoneNumber opens; this screen then
					// finishes, so Back does not return to it.
					mSharePref.setValue("login", false);
					HandleBaseData.saveUserInfo(BindPhoneNumberActivity.this, user);
					CustomizeToast.show(BindPhoneNumberActivity.this, state.getMsg(), 0);
					startActivity(new Intent().setClass(BindPhoneNumberActivity.this, ActivePhoneNumber.class));
					finish();
				} else {
					mtvCheck.setText(state.getMsg());
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}
}
