package com.umeng.socialize.controller;

import android.app.Activity;
import android.content.Intent;

import com.umeng.socialize.bean.SocializeConfig;

/**
 * Stands in for Umeng social's service: holds its configuration and the content to share. No
 * platform is set up here, so a share goes to the phone's own share sheet.
 */
public class UMSocialService {

	private final SocializeConfig mConfig = new SocializeConfig();
	private String mShareContent;

	public SocializeConfig getConfig() {
		return mConfig;
	}

	public void setShareContent(String content) {
		mShareContent = content;
	}

	public void openShare(Activity activity, boolean forceShowPanel) {
		Intent send = new Intent(Intent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_TEXT, mShareContent);
		activity.startActivity(Intent.createChooser(send, null));
	}
}
