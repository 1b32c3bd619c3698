/*
 * Calls the registerByVirtualphone endpoint and turns the data member of its JSON reply into a
 * User, following the same parse path as Login.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

// 通过虚存领取51号
public class Receive51Number extends AsyncTaskBase<User> {

	public Receive51Number(AsyncCallBack<User> callBack,Context c) {
		super(callBack,c);
	}

	@Override
	protected User parseResult(String result) {
		// Empty if the reply is not JSON or has no data member; the JSONException is printed and
		// conversion still runs on the empty text.
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// mGson uses the type captured by the TypeToken to build the User from the data text.
		User user = mGson.fromJson(data, new TypeToken<User>() {
		}.getType());
		return user;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/registerByVirtualphone");
	}

}
