/*
 * Shows a page of usage tips with four buttons, each bound through @ViewAnnotation to onClick.
 * Back finishes the page. The other buttons open the permission guide, the system settings screen,
 * or a web page in WebActivity.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

public class UseSkillsActivity extends BaseActivity{

	// 返回按钮
	@ViewAnnotation(id=R.id.setting_skills_btn_back,onClick="onClick")
	private Button mbtnBack;
	// 通知提醒权限设置
	@ViewAnnotation(id=R.id.setting_skills_btn_netmonitor,onClick="onClick")
	private Button mbtnNetmonitor;
	// 网络省电设置
	@ViewAnnotation(id=R.id.setting_skills_btn_network,onClick="onClick")
	private Button mbtnNetworkPower;
	// 系统图标设置
	@ViewAnnotation(id=R.id.setting_skills_btn_shortcut,onClick="onClick")
	private Button mbtnShortcut;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_use_skill);
		
	}
	/**
	 * Each annotation names this method in its onClick attribute, so renaming it breaks the
	 * binding. The button is picked by view id.
	 */
	public void onClick(View v) {
		switch(v.getId()){
		case R.id.setting_skills_btn_back:
			finish();
			break;
		case R.id.setting_skills_btn_netmonitor:
			startActivity(new Intent(this,PermissionSettingGuide.class));
			break;
		case R.id.setting_skills_btn_network:
			// "android.settings.SETTINGS" is the system action that opens the main Settings
			// screen.
			startActivity(new Intent("android.settings.SETTINGS"));
			break;
		case R.id.setting_skills_btn_shortcut:
			WebActivity.showWeb(this, "http://www.service.example:8080/vpn/replaceIcon/index.html",
 					"系统图标设置");
			break;
		}
	}
	
}
