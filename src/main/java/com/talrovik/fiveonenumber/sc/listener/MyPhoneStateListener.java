/*
 * Reacts to call state changes. When a call rings, it asks a remote identification service about
 * the caller and, on a positive answer, shows a caller popup. The popup is hidden when the call
 * ends, or when a ringing call is answered. The isIncoming flag carries state between callbacks,
 * so that going off-hook hides the popup only after ringing.
 */
package com.talrovik.fiveonenumber.sc.listener;

import android.content.Context;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.IdentifyIncoming;
import com.talrovik.fiveonenumber.sc.dialog.CallerViewDialog;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class MyPhoneStateListener extends PhoneStateListener {

	Context mContext;
	
	/**
	 * Set on ringing and cleared on idle and off-hook, so off-hook can tell answering a ringing
	 * call from placing an outgoing one.
	 */
	boolean isIncoming;
	
	public MyPhoneStateListener(Context c) {
		this.mContext = c;
	}
	
	@Override
	public void onCallStateChanged(int state,String incomingNumber) {
		
		LogUtil.debug(this.getClass(), "state:"+state+" number: "+(incomingNumber==null?"null":incomingNumber));
		
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:{
			// Idle always hides the popup, whatever state came before.
			CallerViewDialog.getInstance(mContext).hidePopupWindow();
			isIncoming = false;
			break;
			}
		case TelephonyManager.CALL_STATE_RINGING:{
			isIncoming = true;
			checkIncomingNumber(incomingNumber);
			break;
			}
		case TelephonyManager.CALL_STATE_OFFHOOK:{
			if(isIncoming){
				CallerViewDialog.getInstance(mContext).hidePopupWindow();
			}
			isIncoming = false;
			break;
			}
		}
	}
	
	void checkIncomingNumber(final String incommingNumber){
		// The lookup is skipped when the number is empty or no user key is stored, since the key
		// is also passed with the request.
		if(!StringUtil.isEmpty(incommingNumber)&&!StringUtil.isEmpty(HandleBaseData.getUserKey())){
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userNo", HandleBaseData.getUserNumber());
			params.put("virtualPhone", HandleBaseData.getVirtualPhone());
			params.put("calledNo", incommingNumber);
			// Posts the user number, virtual number and caller with a 3000 ms connect timeout. The
			// answer arrives later, in the callback.
			new IdentifyIncoming(new AsyncCallBack<Boolean>() {
				@Override
				public void callback(State state,Boolean t) {
					// The popup is shown and the caller recorded only for a successful request
					// that returned true. Any other outcome leaves the screen unchanged.
					if(state==State.SUCCESS&&t){
						CallerViewDialog.getInstance(mContext).showIncomingDialog();
						HandleBaseData.setCalledNumber(incommingNumber);
					}
				}
			},null).setConnectTimeOut(3000).postExecute(params,HandleBaseData.getUserKey());
		}
	}
}
