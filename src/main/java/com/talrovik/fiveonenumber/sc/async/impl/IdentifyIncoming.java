/*
 * Asks the calledno endpoint about an incoming call and reduces the numeric data member of the
 * reply to a Boolean.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class IdentifyIncoming extends AsyncTaskBase<Boolean> {

	public IdentifyIncoming(AsyncCallBack<Boolean> mAsyncCallBack,Context context) {
		super(mAsyncCallBack,context);
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/calledno");
	}

	@Override
	protected Boolean parseResult(String result) {
		try {
			JSONObject jsonObject = new JSONObject(result);
			int value = jsonObject.getInt("data");
			// Any positive value means true; for example, data 2 gives true, while 0 or -1 gives
			// false.
			if(value > 0){
				return true;
			}else{
				return false;
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// Reached only after a JSONException, such as a missing or non-numeric data member, so
		// those replies also read as false.
		return false;
	}

}
