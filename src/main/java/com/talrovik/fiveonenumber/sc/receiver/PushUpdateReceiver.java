/*
 * When an update_client_id broadcast arrives and both a push client id and a user number are
 * stored, sends them to the server through UpdatePushClientID, authorised with the stored user
 * key. A failure with code 1003 clears the stored user data. Every result is logged with its code
 * and message.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.UpdatePushClientID;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class PushUpdateReceiver extends BroadcastReceiver {

	/**
	 * This map is a field that is reused across broadcasts; each send overwrites the same two
	 * keys.
	 */
	Map<String, Object> params = new HashMap<String, Object>();

	@Override
	public void onReceive(final Context context, Intent intent) {
		String action = intent.getAction();
		// Any other action is ignored.
		if (action.equals("com.talrovik.fiveonenumber.sc.update_client_id")) {

			if (!StringUtil.isEmpty(HandleBaseData.getClientId()) && !StringUtil.isEmpty(HandleBaseData.getUserNumber())) {

				params.put("clientId", HandleBaseData.getClientId());
				params.put("userNo", HandleBaseData.getUserNumber());
				new UpdatePushClientID(new AsyncCallBack<Boolean>() {

					@Override
					public void callback(State state, Boolean t) {
						// Other failure codes leave user data untouched and are only logged.
						if (state == State.FAILURE && state.getCode() == 1003) {
							HandleBaseData.clearUserData();
						}
						LogUtil.debug(PushUpdateReceiver.this.getClass(), "update clientid:" + HandleBaseData.getClientId() + "  code:" + state.getCode() + " msg:"
								+ state.getMsg());
					}

				}, context).postExecute(params, HandleBaseData.getUserKey());
			}

		}
	}
}
