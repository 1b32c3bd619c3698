package com.umeng.socialize.bean;

import android.util.SparseArray;

import com.umeng.socialize.sso.UMSsoHandler;

/**
 * Stands in for Umeng social's configuration: the single-sign-on handlers by request code. No
 * platform is set up here, so no request code has a handler.
 */
public class SocializeConfig {

	private final SparseArray<UMSsoHandler> mSsoHandlers = new SparseArray<UMSsoHandler>();

	public UMSsoHandler getSsoHandler(int requestCode) {
		return mSsoHandlers.get(requestCode);
	}
}
