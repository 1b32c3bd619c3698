/*
 * Shows a web page inside the app: showWeb passes the address and page name as the "url" and
 * "title" extras. onCreate reads them back to fill the title bar and load the WebView with
 * JavaScript on, and the back button simply finishes the activity.
 */
package com.talrovik.fiveonenumber.sc.view;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.activity.BaseActivity;

/**
 * 内置网页：标题栏显示页面名称，WebView 打开传入的地址，返回关闭本页。
 */
public class WebActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.btn_webview_back, onClick = "back")
	Button mbtnBack;

	@ViewAnnotation(id = R.id.tv_webview_name)
	TextView mtvName;

	@ViewAnnotation(id = R.id.webView1)
	WebView mWebView;

	/**
	 * No FLAG_ACTIVITY_NEW_TASK is added, so the context has to be an Activity for startActivity
	 * to succeed.
	 */
	public static void showWeb(Context context, String url, String title) {
		Intent intent = new Intent(context, WebActivity.class);
		intent.putExtra("url", url);
		intent.putExtra("title", title);
		context.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_webview);
		mtvName.setText(getIntent().getStringExtra("title"));
		mWebView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		mWebView.setWebViewClient(new WebViewClient());
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	void back(View v) {
		finish();
	}

}
