package com.talrovik.fiveonenumber.sc.activity;

import android.app.Activity;
import android.os.Bundle;

import com.talrovik.android.lib.annotation.view.AnnotationUtil;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.AppManager;

/**
 * Base of the app's plain activities. It opens the preferences as mSharePref, keeps the activity
 * registered with AppManager while it lives, and fills the @ViewAnnotation fields (with their
 * handlers) as soon as a content view is set.
 */
public abstract class BaseActivity extends Activity {

	protected SharedPref mSharePref;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created here because SharedPref needs an attached context; subclasses read it right
		// after super.onCreate.
		mSharePref = new SharedPref(this);
		AppManager.getAppManager().addActivity(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		AnnotationUtil.getInstance().initAnnotation(this, getWindow().getDecorView());
	}

	@Override
	protected void onDestroy() {
		AppManager.getAppManager().removeActivity(this);
		super.onDestroy();
	}

}
