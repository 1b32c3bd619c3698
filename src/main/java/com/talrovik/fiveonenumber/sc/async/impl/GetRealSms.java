/*
 * Calls the getRealSms endpoint; the result type is Void, so callers get only the state.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * @类说明：查询真实来电号码
 */
public class GetRealSms extends AsyncTaskBase<Void> {

	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public GetRealSms(AsyncCallBack<Void> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	/**
	 * Void admits no value other than null, so the reply body is never read.
	 */
	@Override
	protected Void parseResult(String result) {
		return null;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/getRealSms");
	}

}
