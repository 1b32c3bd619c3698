/*
 * Requests the totalMyInvitationChange endpoint and returns the data member of its JSON reply as
 * plain text.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class InvitationTotal extends AsyncTaskBase<String> {
	private Context mContext = null;

	public InvitationTotal(AsyncCallBack<String> callBack, Context context) {
		super(callBack,context);
		mContext  = context;
	}

	@Override
	protected String parseResult(String result) {
		// Stays empty when the reply is not JSON or has no data member, so callers get an empty
		// string instead of an exception.
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			// getString also accepts a number here, so a data value of 5 comes back as the text 5.
			data = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return data;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/totalMyInvitationChange");
	}

}
