/*
 * Enumerates the permission-manager apps of several security tools and phone ROMs. Each constant
 * pairs a package name and an activity class name with a title string and two drawable resource
 * ids, one for a guide image and one for its info background. Because the values are fixed per
 * constant, code can look up the target app and its guide graphics from a single enum value.
 */
package com.talrovik.fiveonenumber.sc.model;

import com.talrovik.fiveonenumber.sc.R;

public enum PlatformInfo {
	
	/**
	 * 360
	 */
	SAFE_360("com.qihoo360.mobilesafe","com.qihoo360.mobilesafe.ui.index.AppEnterActivity","开启360禁用权限",R.drawable.ic_permission_setting_guide_360,R.drawable.ic_permission_setting_guide_info_bg_360),
	/**
	 * Shares the title and both drawables with SAFE_360 and differs only in package and activity.
	 */
	SAFE_360_GEEK("com.qihoo.antivirus","com.qihoo.antivirus.ui.index.AppEnterActivity","开启360禁用权限",R.drawable.ic_permission_setting_guide_360,R.drawable.ic_permission_setting_guide_info_bg_360),
	
	/**
	 * LBE
	 */
	SAFE_LBE("com.lbe.security","com.lbe.security.ui.SplashActivity","开启LBE安全大师禁用权限",R.drawable.ic_permission_setting_guide_lbe,R.drawable.ic_permission_setting_guide_info_bg_lbe),
	
	/**
	 * 腾讯
	 */
	SAFE_TENCENT("com.tencent.qqpimsecure","com.tencent.server.fore.QuickLoadActivity","开启腾讯手机管家禁用权限",R.drawable.ic_permission_setting_guide_tencent,R.drawable.ic_permission_setting_guide_info_bg_tencent),

	/**
	 * 锤子
	 */
	SAFE_SMARTISAN("com.smartisanos.security","com.smartisanos.security.MainActivity","开启smartisan ROM禁用权限",R.drawable.ic_permission_setting_guide_smartisan,R.drawable.ic_permission_setting_guide_info_bg_smartisan),
	
	/**
	 * huawei
	 */
	SAFE_HUAWEI("com.huawei.systemmanager","com.huawei.permissionmanager.ui.MainActivity","开启HUAWEI ROM禁用权限",R.drawable.ic_permission_setting_guide_smartisan,R.drawable.ic_permission_setting_guide_info_bg_smartisan),

	
	/**
	 * 小米
	 */
	SAFE_XIAOMI("com.miui.securitycenter","com.miui.permcenter.permissions.AppPermissionsEditorActivity","开启小米ROM禁用权限",R.drawable.ic_permission_setting_guide_xiaomi,R.drawable.ic_permission_setting_guide_info_bg_xiaomi);
	
	/**
	 * These fields are public and not final. Each constant is a single shared instance, so writing
	 * a field changes it for every user of that constant.
	 */
	public String pkg;
	public String activity;
	public String title;
	public int resId;
	public int resInfoId;
	
	private PlatformInfo(String pkg,String activity,String title,int resId,int resInfoId){
		this.pkg = pkg;
		this.activity = activity;
		this.title = title;
		this.resId = resId;
		this.resInfoId = resInfoId;
	}
}
