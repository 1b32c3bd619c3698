package com.umeng.socialize.controller;

import com.umeng.socialize.bean.SocializeConfig;

/** Stands in for Umeng social's service: holds its configuration. */
public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();

	public SocializeConfig getConfig() {
		return mConfig;
	}
}
