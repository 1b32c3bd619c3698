/*
 * Starts UploadIDService only when all five conditions hold: a stored virtual phone exists, the
 * "ids_uplpad_success" flag is not set, the network is connected, the phone's isValid is 0 and
 * HandleBaseData.getCnet() is 0.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.UploadIDService;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;

public class UploadIDReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(final Context context, Intent intent) {
		SharedPref sp = new SharedPref(context);
		boolean isUp = sp.getValue("ids_uplpad_success", Boolean.class);
		VirtualPhone mVirtualPhone = HandleBaseData.getVirtualPhone(context);
		// The null check comes first, so getIsValid is never called on a missing virtual phone.
		if (mVirtualPhone != null && !isUp && ConfigUtil.isNetworkConnected(context) && mVirtualPhone.getIsValid() == 0 && HandleBaseData.getCnet() == 0) {
			LogUtil.debug(getClass(), "startService  UploadIDService... ");
			context.startService(new Intent(context, UploadIDService.class));
		}
	}
}
