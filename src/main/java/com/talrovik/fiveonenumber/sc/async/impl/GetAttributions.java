/*
 * Fetches the getAreaList endpoint and maps the reply's data array into a list of Area objects.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.google.gson.reflect.TypeToken;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.model.Area;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：获取号码归属地列表
 */
public class GetAttributions extends AsyncTaskBase<List<Area>> {

	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public GetAttributions(
			AsyncCallBack<List<Area>> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	/**
	 * With the sample reply, the two entries (areaId "0" and areaId "1") become a list of two Area
	 * objects; if data is missing, the empty default makes Gson return null instead of an empty
	 * list.
	 */
	@SuppressWarnings("serial")
	@Override
	protected List<Area> parseResult(String result) {
//返回数据
//		{"data":[{"areaId":"0","areaName":"不限"},{"areaId":"1","areaName":"北京"}],"code":"0","desc":"获取成功"}

		String data = "";
		try {
			data = new JSONObject(result).getString("data");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		List<Area> areas = mGson.fromJson(data, new TypeToken<List<Area>>() {
		}.getType());
		return areas;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/getAreaList");
	}

}
