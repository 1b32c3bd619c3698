/*
 * Logs the action of each broadcast it receives and does nothing else with the intent.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrovik.fiveonenumber.sc.log.LogUtil;

public class ContactsReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		LogUtil.debug(getClass(), "Action:" + intent.getAction());
	}

}
