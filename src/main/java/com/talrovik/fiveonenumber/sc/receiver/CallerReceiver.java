/*
 * Reacts to call broadcasts by showing the caller dialog. An outgoing-call broadcast shows it at
 * once. A phone-state change updates incomingFlag, so that an incoming call that rang and was then
 * answered also shows it. displayOutgoingDialog shows the dialog only when HandleBaseData holds
 * both a user key and a called number.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import com.talrovik.fiveonenumber.sc.dialog.CallerViewDialog;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

public class CallerReceiver extends BroadcastReceiver {

	private Context mContext;
	/**
	 * Set on RINGING and cleared on IDLE, so OFFHOOK after a ring counts as an answered incoming
	 * call, while OFFHOOK straight from IDLE (an outgoing dial) does not.
	 */
	boolean incomingFlag;

	@Override
	public void onReceive(Context context, Intent intent) {

		mContext = context;
		LogUtil.debug(getClass(), "action：" + intent.getAction());
		Bundle extras = this.getResultExtras(true);
		if (extras != null) {
			LogUtil.debug(getClass(), " bundle is not null ~!!!!!!!!!!!!!!!!!!!!!!!!!!!");
		}
		if (intent.getAction().equals(Intent.ACTION_NEW_OUTGOING_CALL)) {
			displayOutgoingDialog(context);
		} else if (intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
			TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			LogUtil.debug(getClass(), "ACTION_PHONE_STATE_CHANGED   " + tm.getCallState());
			// The state is read from TelephonyManager rather than from the intent's extras.
			switch (tm.getCallState()) {
			case TelephonyManager.CALL_STATE_IDLE:
				incomingFlag = false;
				break;

			case TelephonyManager.CALL_STATE_OFFHOOK:
				// an incoming call was answered
				if (incomingFlag) {
					displayOutgoingDialog(mContext);
				}
				break;
			case TelephonyManager.CALL_STATE_RINGING:
				incomingFlag = true;
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Returns silently when either the user key or the called number is empty; the dialog always
	 * shows the stored called number, not a number taken from the broadcast.
	 */
	private synchronized void displayOutgoingDialog(final Context context) {

		if (!StringUtil.isEmpty(HandleBaseData.getUserKey())) {

			String calledNumber = HandleBaseData.getCalledNumber();

			if (!StringUtil.isEmpty(calledNumber)) {

				CallerViewDialog.getInstance(context).showOutGoingDialog(calledNumber);
			}
		}

	}
}
