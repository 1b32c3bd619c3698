/*
 * Fetches the getUserBlacklist endpoint and maps the reply's data array into a list of BlackPhone
 * objects.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.model.BlackPhone;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：获取黑名单列表
 */
public class GetBlackbackList extends AsyncTaskBase<List<BlackPhone>> {

	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public GetBlackbackList(
			AsyncCallBack<List<BlackPhone>> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	/**
	 * The data array is read back as JSON text and handed to Gson with a TypeToken carrying
	 * List<BlackPhone>; if data is absent, the result is null.
	 */
	@SuppressWarnings("serial")
	@Override
	protected List<BlackPhone> parseResult(String result) {
		String data = "";
		try {
			data = new JSONObject(result).getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<BlackPhone> list = mGson.fromJson(data, new TypeToken<List<BlackPhone>>() {
		}.getType());
		return list;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/getUserBlacklist");
	}

}
