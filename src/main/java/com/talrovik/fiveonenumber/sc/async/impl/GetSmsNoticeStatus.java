/*
 * Reads the getSmsNoticeStatus endpoint and turns its data flag into a Boolean.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @类说明：获取短信提醒状态
 */
public class GetSmsNoticeStatus extends AsyncTaskBase<Boolean> {

	public GetSmsNoticeStatus(AsyncCallBack<Boolean> mAsyncCallBack,
			Context context) {
		super(mAsyncCallBack, context);
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/getSmsNoticeStatus");
	}

	/**
	 * {"data":"0"} gives true and "1" gives false; a missing data field or malformed JSON also
	 * ends in false, so false cannot tell "off" apart from a parse problem.
	 */
	@Override
	protected Boolean parseResult(String result) {
		//{"desc":"获取成功","code":"0","data":"0"}
		try {
			JSONObject json = new JSONObject(result);
			return json.getString("data").equals("0")?true:false;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return false;
	}

	
}
