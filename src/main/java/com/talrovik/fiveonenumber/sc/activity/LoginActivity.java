package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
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
import com.talrovik.fiveonenumber.sc.async.impl.GetCheckCode;
import com.talrovik.fiveonenumber.sc.async.impl.Login;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * Login with the real mobile number and an SMS check code. No user key exists yet, so the check
 * code request is signed with the typed number and the login with the check code. The user the
 * server returns is stored; without a virtual number the apply-or-bind choice opens, otherwise the
 * old home screen is closed through "finish_this" and a new one opens.
 */
public class LoginActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.login_btn_back, onClick = "onClick")
	private Button mbtnBack;
	@ViewAnnotation(id = R.id.login_rl_guide_network, onClick = "onClick")
	private RelativeLayout mrlGuideNetwork;
	@ViewAnnotation(id = R.id.login_act_user)
	private AutoCompleteTextView mactUser;
	@ViewAnnotation(id = R.id.login_et_verification)
	private EditText metVerification;
	@ViewAnnotation(id = R.id.login_btn_verification, onClick = "onClick")
	private Button mbtnVerification;
	@ViewAnnotation(id = R.id.login_btn_login, onClick = "onClick")
	private Button mbtnLogin;
	@ViewAnnotation(id = R.id.login_tv_protocol, onClick = "onClick")
	private TextView mtvProtocol;

	private CountDownTimer mCountDownTimer;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// The network hint shows only while no connection is up.
		mrlGuideNetwork.setVisibility(ConfigUtil.isNetworkConnected(this) ? View.GONE : View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn_back:
			finish();
			break;
		case R.id.login_rl_guide_network:
			startActivity(new Intent(Settings.ACTION_WIRELESS_SETTINGS));
			break;
		case R.id.login_btn_verification:
			getCheckCode();
			break;
		case R.id.login_btn_login:
			login();
			break;
		case R.id.login_tv_protocol:
			WebActivity.showWeb(LoginActivity.this, "http://203.0.113.10:8080/vpn/Explain.html", "用户协议");
			break;
		default:
			break;
		}
	}

	/**
	 * A mobile number is 11 digits starting with 1.
	 */
	private boolean isMobileNumber(String number) {
		return number.matches("1\\d{10}");
	}

	/**
	 * Asks the server to send a check code to the typed number, signed with that number. While the
	 * request runs and for 60 seconds after it succeeded the button stays disabled.
	 */
	void getCheckCode() {
		String userNo = mactUser.getText().toString().trim();
		if (!isMobileNumber(userNo)) {
			CustomizeToast.show(this, getString(R.string.login_msg_mobile_error), 1);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		mbtnVerification.setEnabled(false);
		new GetCheckCode(new AsyncCallBack<String>() {

			@Override
			public void callback(State state, String t) {
				if (state == State.SUCCESS) {
					CustomizeToast.show(LoginActivity.this, getString(R.string.login_tips_verification), 1);
					startCountDown();
				} else {
					mbtnVerification.setEnabled(true);
					CustomizeToast.show(LoginActivity.this, state.getMsg(), 1);
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, userNo);
	}

	private void startCountDown() {
		mCountDownTimer = new CountDownTimer(60000, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {
				mbtnVerification.setText(millisUntilFinished / 1000 + "秒后重新获取");
			}

			@Override
			public void onFinish() {
				mbtnVerification.setText(R.string.login_get_verification);
				mbtnVerification.setEnabled(true);
			}
		}.start();
	}

	/**
	 * Logs in with the typed number and check code, signed with the check code. A failure shows
	 * the server's message and stores nothing.
	 */
	void login() {
		String userNo = mactUser.getText().toString().trim();
		String checkCode = metVerification.getText().toString().trim();
		if (!isMobileNumber(userNo)) {
			CustomizeToast.show(this, getString(R.string.login_msg_mobile_error), 1);
			return;
		}
		if (StringUtil.isEmpty(checkCode)) {
			CustomizeToast.show(this, getString(R.string.login_msg_input_verify), 1);
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNo);
		params.put("checkCode", checkCode);
		new Login(new AsyncCallBack<User>() {

			@Override
			public void callback(State state, User t) {
				if (state == State.SUCCESS) {
					LogUtil.debug(LoginActivity.class, "Save user data:" + HandleBaseData.saveUserInfo(LoginActivity.this, t));
					loginSuccess(t);
				} else {
					CustomizeToast.show(LoginActivity.this, state.getMsg(), 1);
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, checkCode);
	}

	/**
	 * Without a virtual number the user chooses between applying for one and binding one;
	 * otherwise the home screen opens again in place of the old one.
	 */
	private void loginSuccess(User user) {
		if (user.getVirtualPhoneList() == null || user.getVirtualPhoneList().size() < 1) {
			startActivity(new Intent(this, ApplyOrBindingNumberActivity.class));
		} else {
			sendBroadcast(new Intent("finish_this"));
			startActivity(new Intent(this, MainFramwork.class));
		}
		finish();
	}
}
