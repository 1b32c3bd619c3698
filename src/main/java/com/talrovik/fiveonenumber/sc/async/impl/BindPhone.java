/*
 * Posts to the bandingPhone endpoint and turns the reply's data field into a User with the
 * inherited Gson.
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

/**
 * @类说明：绑定客户主叫号码
 */
public class BindPhone extends AsyncTaskBase<User> {

	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public BindPhone(AsyncCallBack<User> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	/**
	 * getString returns a nested object as JSON text; if data is missing, the empty default stays
	 * and Gson returns null for empty input, so the result is null.
	 */
	@SuppressWarnings("serial")
	@Override
	protected User parseResult(String result) {
		String data = "";
		try {
			data = new JSONObject(result).getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		User user = mGson.fromJson(data, new TypeToken<User>() {
		}.getType());
		return user;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/bandingPhone");
	}

}
