package com.umeng.message;

import android.content.Context;

/**
 * Stands in for Umeng push's agent. There is no push traffic here; the agent keeps the message
 * handler it is given, one agent per process.
 */
public class PushAgent {

	private static PushAgent sInstance;

	private UmengMessageHandler mMessageHandler;

	private PushAgent() {
	}

	public static synchronized PushAgent getInstance(Context context) {
		if (sInstance == null) {
			sInstance = new PushAgent();
		}
		return sInstance;
	}

	public void setMessageHandler(UmengMessageHandler handler) {
		mMessageHandler = handler;
	}
}
