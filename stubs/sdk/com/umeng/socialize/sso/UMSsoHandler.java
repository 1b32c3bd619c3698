package com.umeng.socialize.sso;

import android.content.Intent;

/** Stands in for Umeng social's single-sign-on handler: takes the result of an authorization screen. */
public abstract class UMSsoHandler {

	public abstract void authorizeCallBack(int requestCode, int resultCode, Intent data);
}
