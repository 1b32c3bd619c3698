/*
 * Calls the setUserPeriodStatus endpoint, the same path UserPeriodSetStatus uses, but expects the
 * data member of the reply to hold a list of strings.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class UserPeriodApply extends AsyncTaskBase<List<String>> {

	public UserPeriodApply(AsyncCallBack<List<String>> callBack,Context c){
		super(callBack,c);
	}

	@Override
	protected List<String> parseResult(String result) {
		// Empty when the reply is not JSON or lacks data; the exception is printed and the
		// conversion below still runs.
		String data = "";
		try {
			JSONObject jsonObject = new JSONObject(result);
			data = jsonObject.getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// For example, a data member of ["a","b"] becomes a two-element List<String>.
		return mGson.fromJson(data, new TypeToken<List<String>>() {}.getType());
	}

	@Override
	protected String getUrl() {
		return  StringUtil.concat("http://www.vnumber.example:8080/vpn/interfaceService", "/setUserPeriodStatus");
	}

}
