/*
 * Fetches the queryVirtualList endpoint and turns the reply's data array into a list of
 * VirtualPhone objects.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：获取用户的虚拟号（51号）列表
 */
public class Get51Numbers extends AsyncTaskBase<List<VirtualPhone>> {

	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public Get51Numbers(
			AsyncCallBack<List<VirtualPhone>> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	/**
	 * getString returns the array as JSON text, and the anonymous TypeToken keeps the generic list
	 * type for Gson at runtime; if data is missing, the empty default makes Gson return null.
	 */
	@SuppressWarnings("serial")
	@Override
	protected List<VirtualPhone> parseResult(String result) {
		String data = "";
		try {
			data = new JSONObject(result).getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<VirtualPhone> list = mGson.fromJson(data, new TypeToken<List<VirtualPhone>>() {
		}.getType());
		return list;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/queryVirtualList");
	}

}
