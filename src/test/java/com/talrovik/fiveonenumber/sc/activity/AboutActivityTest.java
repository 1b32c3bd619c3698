/*
 * Builds AboutActivity from an explicit intent, reads its version label and taps its back button,
 * expecting the fixed version string and then a finishing activity.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class AboutActivityTest {

	@Test
	public void aboutShowsVersionAndBackCloses() {
		// Opened as SettingActivity.goAbout opens it.
		Intent next = new Intent().setClass(RuntimeEnvironment.getApplication(), AboutActivity.class);
		// setup() runs the activity through create, start and resume, so its layout is inflated
		// before the views are looked up.
		ActivityController<AboutActivity> about = Robolectric.buildActivity(AboutActivity.class, next).setup();
		TextView version = about.get().findViewById(R.id.about_tv_versionName);
		assertEquals("3.0.0", version.getText().toString());
		about.get().findViewById(R.id.personal_setting_about_btn_back).performClick();
		// isFinishing is what gets checked because finish() only marks the activity; the
		// controller is not moved on to destroy it here.
		assertTrue(about.get().isFinishing());
	}
}
