/*
 * Posts to the changeInvitationCode endpoint; no payload is read, so callers learn the outcome
 * only from the state.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * @类说明：更换邀请码
 */
public class ExchangeInvitationCode extends AsyncTaskBase<String> {
	
	private Context mContext;
	
	/**
	 * @param mAsyncCallBack
	 * @param context
	 */
	public ExchangeInvitationCode(
			AsyncCallBack<String> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
		this.mContext = context;
	}
	

	/**
	 * Always returns null, whatever the reply contains, including the empty data shown in the
	 * sample.
	 */
	@Override
	protected String parseResult(String result) {
//返回数据
//		  {"desc":"获取成功","data":"","code":0}
		return null;
		
		}


	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/changeInvitationCode");
	}

}
