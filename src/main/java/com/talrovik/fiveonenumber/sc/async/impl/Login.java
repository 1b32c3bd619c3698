/*
 * Calls the login endpoint and turns the data member of the JSON reply into a User through the
 * inherited mGson, with getUrl supplying the endpoint address to AsyncTaskBase.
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

public class Login extends AsyncTaskBase<User> {

	private Context mContext = null;

	public Login(AsyncCallBack<User> callBack, Context context) {
		super(callBack, context);
		mContext = context;
	}

	@Override
	protected User parseResult(String result) {
		// Left empty if parsing fails; the JSONException is only printed, and the empty text still
		// goes to mGson.
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The anonymous TypeToken subclass captures the User type so mGson knows what to build.
		User user = mGson.fromJson(data, new TypeToken<User>() {
		}.getType());
		return user;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/login");
	}

}
