/*
 * Asks the getCheckCode endpoint to send a verification code; no payload comes back, so only the
 * state matters.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * @类说明：发送手机验证码
 */
public class GetCheckCode extends AsyncTaskBase<String> {

	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public GetCheckCode(AsyncCallBack<String> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/getCheckCode");
	}

	/**
	 * Always returns null, matching the sample reply whose data is empty.
	 */
	@Override
	protected String parseResult(String result) {
//		{"code":0,"desc":"获取成功","data":""}
		return null;
	}
}
