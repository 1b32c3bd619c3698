/*
 * Sends feedback to the feedback endpoint and reports a Boolean mirrored from the inherited state.
 */
package com.talrovik.fiveonenumber.sc.async.impl;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.AsyncTaskBase;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * @类说明：意见反馈
 */
public class FeedBack extends AsyncTaskBase<Boolean> {

	public FeedBack(AsyncCallBack<Boolean> mAsyncCallBack, Context context) {
		super(mAsyncCallBack, context);
	}

	/**
	 * Returns true only when mState is the SUCCESS constant; the empty data field is not read.
	 */
	@Override
	protected Boolean parseResult(String result) {
//返回数据
//		{"data":"","code":"0","desc":"获取成功"}
		return mState==State.SUCCESS?true:false;
	}

	@Override
	protected String getUrl() {
		return StringUtil.concat("http://api.vnumber.example:8080/vpn/interfaceService",
				"/feedback");
	}

}
