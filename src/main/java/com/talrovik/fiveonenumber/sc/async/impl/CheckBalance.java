/*
 * Queries the getUserFee endpoint and returns only the phoneFee value from the reply's data
 * object.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：查询余额
 */
public class CheckBalance extends AsyncTaskBase<String> {

	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public CheckBalance(AsyncCallBack<String> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	/**
	 * For {"data":{"phoneFee":"20","actualFee":"15"}} it returns "20"; actualFee is ignored, and a
	 * missing field leaves the result as "" rather than null.
	 */
	@Override
	protected String parseResult(String result) {
//返回数据
//		  {"desc":"获取成功","code":"0","data":{"phoneFee":"20","actualFee":"15"}}
		String data = "";
		try {
			data = new JSONObject(result).getJSONObject("data").getString("phoneFee");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		data.toString();
		return data;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/getUserFee");
	}

}
