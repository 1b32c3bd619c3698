/*
 * Static screen that shows the unbinding steps from its layout; the back button, bound by name
 * through its annotation, only closes it.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;

/**
 * 实卡小号解绑说明：列出解绑的步骤（先拨打 *720 取消呼叫转移，再在设置中解绑）。
 */
public class UnboundActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.btn_webview_back, onClick = "back")
	Button mbtnBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_unbounding);
	}

	void back(View v) {
		finish();
	}
}
