/*
 * When a connectivity broadcast finds the network up, and a virtual phone and user number are
 * stored, re-runs login with the stored user key. A successful result is saved. If it has no
 * virtual phones, the user is sent back to the login screen with a toast; otherwise an
 * update_virtual_state broadcast is sent. A failure with code 1003 also clears the user data and
 * sends the user back to login. mContext is captured in onReceive because the async callback and
 * gotoLogin use it later.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrovik.fiveonenumber.sc.AppManager;
import com.talrovik.fiveonenumber.sc.activity.LoginActivity;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.Login;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class NetworkConnectReceiver extends BroadcastReceiver {

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (ConfigUtil.isNetworkConnected(context)) {

			mContext = context;
			String virtualPhone = HandleBaseData.getVirtualPhone();
			String userNo = HandleBaseData.getUserNumber();

			if (!StringUtil.isEmpty(virtualPhone) && !StringUtil.isEmpty(userNo)) {
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("userNo", userNo);
				params.put("virtualPhone", virtualPhone);
				// checkAutoLogin reads the key and user number from HandleBaseData again rather
				// than using the values read above.
				checkAutoLogin();
			}
		}
	}

	private void checkAutoLogin() {

		String key = HandleBaseData.getUserKey();
		// Without a stored user key no login request is sent.
		if (!StringUtil.isEmpty(key)) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userNo", HandleBaseData.getUserNumber());

			new Login(new AsyncCallBack<User>() {

				@Override
				public void callback(State state, User t) {

					switch (state) {
					case SUCCESS:
						// The saved result is logged under LoginActivity's class tag, not this
						// receiver's.
						LogUtil.debug(LoginActivity.class, "Save user data:" + HandleBaseData.saveUserInfo(mContext, t));
						// A null list and an empty list are treated the same, as "no virtual phone
						// data".
						if (t.getVirtualPhoneList() == null || t.getVirtualPhoneList().size() < 1) {
							HandleBaseData.clearUserData();
							CustomizeToast.show(mContext, "没有检测到小号数据，请重新登录！", 2);
							gotoLogin();
						} else {
							mContext.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
						}
						break;

					case FAILURE:
						// Only code 1003 leads to logout; any other failure is ignored and the
						// stored session stays.
						if (state.getCode() == 1003) {
							HandleBaseData.clearUserData();
							CustomizeToast.show(mContext, "数据校验错误，当前帐号可能在其它地方登录，请重新登录！", 2);
							gotoLogin();
						}
						break;
					}
				}
			}, mContext).postExecute(params, key);
		}

	}

	/**
	 * All open activities are finished and a "finish_this" broadcast is sent before login starts.
	 * FLAG_ACTIVITY_NEW_TASK is needed because a receiver's context is not an activity.
	 */
	void gotoLogin() {
		AppManager.getAppManager().finishAllActivity();
		HandleBaseData.clearUserData();
		mContext.sendBroadcast(new Intent("finish_this"));
		Intent intent = new Intent(mContext, LoginActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		mContext.startActivity(intent);

	}
}
