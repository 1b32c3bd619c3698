/*
 * Checks the permission guide that lists installed security apps. The skills screen opens the
 * guide, which builds one expandable group per recognised package. Each group's child has a button
 * that starts that app's permission screen. One test installs a single known package through the
 * package manager shadow. The other installs none and expects the not-found panel to show and the
 * list to be hidden.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PermissionSettingGuideTest {

	@Test
	public void listsInstalledSecurityAppsAndOpensTheirPermissionScreen() {
		PackageInfo lbe = new PackageInfo();
		lbe.packageName = "com.lbe.security";
		// A PackageInfo carrying only the package name is enough for the guide to detect the app.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(lbe);

		UseSkillsActivity skills = Robolectric.buildActivity(UseSkillsActivity.class).setup().get();
		skills.findViewById(R.id.setting_skills_btn_netmonitor).performClick();
		Intent next = shadowOf(skills).getNextStartedActivity();
		assertEquals(PermissionSettingGuide.class.getName(), next.getComponent().getClassName());
		// The network button opens the system settings action rather than a screen of this app.
		skills.findViewById(R.id.setting_skills_btn_network).performClick();
		assertEquals("android.settings.SETTINGS", shadowOf(skills).getNextStartedActivity().getAction());

		PermissionSettingGuide guide = Robolectric.buildActivity(PermissionSettingGuide.class, next).setup().get();
		assertEquals(View.GONE, guide.findViewById(R.id.permission_setting_guide_ll_nofound).getVisibility());
		ExpandableListAdapter adapter = guide.getExpandableListAdapter();
		assertEquals(1, adapter.getGroupCount());
		// Rows are rendered outside any list, with a bare FrameLayout as their parent.
		FrameLayout parent = new FrameLayout(guide);
		View group = adapter.getGroupView(0, false, null, parent);
		assertEquals("开启LBE安全大师禁用权限",
				((TextView) group.findViewById(R.id.permission_setting_guide_item_tv_name)).getText().toString());
		adapter.getChildView(0, 0, true, null, parent).findViewById(R.id.permission_setting_guide_item_btn_setting)
				.performClick();
		Intent setting = shadowOf(guide).getNextStartedActivity();
		// The setting button targets that app's splash activity by explicit component and passes
		// this app's package name as extra_pkgname.
		assertEquals(new ComponentName("com.lbe.security", "com.lbe.security.ui.SplashActivity"), setting.getComponent());
		assertEquals(guide.getPackageName(), setting.getStringExtra("extra_pkgname"));
	}

	@Test
	public void withoutSecurityAppsShowsNotFound() {
		PermissionSettingGuide guide = Robolectric.buildActivity(PermissionSettingGuide.class).setup().get();
		assertEquals(View.VISIBLE, guide.findViewById(R.id.permission_setting_guide_ll_nofound).getVisibility());
		assertEquals(View.GONE, ((ExpandableListView) guide.findViewById(android.R.id.list)).getVisibility());
	}
}
