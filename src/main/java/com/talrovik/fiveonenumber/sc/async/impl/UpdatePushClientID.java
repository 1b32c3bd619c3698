/*
 * Sends a request to an endpoint that getUrl builds from the service base address, and treats
 * every reply as success.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class UpdatePushClientID extends AsyncTaskBase<Boolean> {

	Map<String, Object> param = new HashMap<String, Object>();
	
	private Context mContext = null;
	
	public UpdatePushClientID(AsyncCallBack<Boolean> callBack, Context c) {
		super(callBack,c);
		mContext = c;
	}

	@Override
	protected Boolean parseResult(String result) {
		// Returns true without reading the reply, so any text, even one with no data member,
		// becomes true.
		return true;
	}
	
	void setParams(String clientId, String userKey) {
		
	}

	@Override
	protected String getUrl() {
		// Joins the service base address with the endpoint path to form the request address.
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/receiveGeTui");
	}

}
