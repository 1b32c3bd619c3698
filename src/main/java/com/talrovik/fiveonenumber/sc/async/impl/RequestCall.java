/*
 * Targets the receiverCalledno endpoint and produces no parsed value.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;

public class RequestCall extends AsyncTaskBase<Boolean> {

	public RequestCall(AsyncCallBack<Boolean> callBack, Context c) {
		super(callBack,c);
	}

	@Override
	protected Boolean parseResult(String result) {
		// Every reply, whatever its text, yields null as the Boolean result.
		return null;
	}

	@Override
	protected String getUrl() {
		// The full address is written out here rather than built with StringUtil.concat as in the
		// other tasks.
		return "http://www.vnumber.example:8080/vpn/interfaceService/receiverCalledno";
	}

}
