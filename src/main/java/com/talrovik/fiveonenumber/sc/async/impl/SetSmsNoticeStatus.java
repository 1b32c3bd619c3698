/*
 * Sends to the setSmsNoticeStatus endpoint and returns a Boolean drawn from the inherited request
 * state, not from the reply body.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

// 设置短信通知状态
public class SetSmsNoticeStatus extends AsyncTaskBase<Boolean> {

	public SetSmsNoticeStatus(AsyncCallBack<Boolean> callBack,Context context) {
		super(callBack,context);
	}

	@Override
	protected Boolean parseResult(String result) {
		// true only when mState is State.SUCCESS; every other state maps to false.
		return mState == State.SUCCESS ? true : false;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/setSmsNoticeStatus");
	}

}
