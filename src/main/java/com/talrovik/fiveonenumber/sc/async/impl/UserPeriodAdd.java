/*
 * Calls the addUserPeriod endpoint as a Void task, and any reply is discarded.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

public class UserPeriodAdd extends AsyncTaskBase<Void>{

	public UserPeriodAdd(AsyncCallBack<Void> callBack,Context c){
		super(callBack,c);
	}

	@Override
	protected Void parseResult(String result) {
		// No value is taken from the reply, so null is the only result this task produces.
		return null;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/addUserPeriod");
	}

}
