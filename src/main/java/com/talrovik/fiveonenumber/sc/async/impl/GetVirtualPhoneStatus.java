/*
 * Fetches the user's virtual phone status as a VirtualPhone by overriding the two AsyncTaskBase
 * hooks: getUrl names the getUserVirtualphoneStatus endpoint, and parseResult turns the JSON reply
 * text into the model.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class GetVirtualPhoneStatus extends AsyncTaskBase<VirtualPhone> {
	
	public GetVirtualPhoneStatus(AsyncCallBack<VirtualPhone> mAsyncCallBack,Context context) {
		super(mAsyncCallBack,context);
	}

	@Override
	protected VirtualPhone parseResult(String result) {
		// Starts empty so that, when the reply is not JSON or lacks a data member, the catch falls
		// through and mGson still receives an empty string.
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getString("data");
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// getString gives the data member as JSON text, and the anonymous TypeToken subclass
		// supplies the VirtualPhone type that mGson reads it as.
		VirtualPhone virtualPhone = mGson.fromJson(data, new TypeToken<VirtualPhone>(){}.getType());
		return virtualPhone;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/getUserVirtualphoneStatus");
	}

}
