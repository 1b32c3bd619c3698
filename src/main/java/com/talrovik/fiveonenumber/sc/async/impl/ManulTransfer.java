/*
 * Calls the manulTransfer endpoint and reports success as a Boolean read from the inherited
 * request state.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

public class ManulTransfer extends AsyncTaskBase<Boolean> {

	public ManulTransfer(AsyncCallBack<Boolean> callBack, Context c) {
		super(callBack,c);
	}

	@Override
	protected Boolean parseResult(String result) {
		// Ignores the reply text: true only when mState is State.SUCCESS, and false for any other
		// state.
		return mState == State.SUCCESS ? true : false;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/manulTransfer");
	}
}
