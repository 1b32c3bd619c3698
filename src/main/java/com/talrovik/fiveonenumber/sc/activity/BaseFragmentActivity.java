package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import com.talrovik.android.lib.annotation.view.AnnotationUtil;
import com.talrovik.fiveonenumber.sc.AppManager;

/**
 * Base of the activities that host support fragments. Like BaseActivity it keeps the activity
 * registered with AppManager while it lives and fills the @ViewAnnotation fields (with their
 * handlers) as soon as a content view is set.
 */
public abstract class BaseFragmentActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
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
