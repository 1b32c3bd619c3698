// SKELETON
package com.talrovik.fiveonenumber.sc.view;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.activity.BaseActivity;

public class WebActivity extends BaseActivity {

	public static void showWeb(Context context, String url, String title) {
	}
}
