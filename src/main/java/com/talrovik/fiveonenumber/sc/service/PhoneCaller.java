// SKELETON
package com.talrovik.fiveonenumber.sc.service;

import android.content.Context;

public class PhoneCaller {

	public PhoneCaller(Context context, ICommonCallback<?> callback) {
	}

	public void startCall(String number) {
	}

	public void sentMsg(String number, String content) {
	}
}
