/*
 * Shows a help page in a WebView and a button that opens FeedbackActivity. The button is hidden
 * when the user key or the virtual phone is empty, since FeedbackActivity's request sends both.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

public class HelpAndFeedbackActivity extends BaseActivity {

    @ViewAnnotation(id = R.id.personal_setting_btn_feedback, onClick = "onClick")
    private Button mbtnFeedback;
    @ViewAnnotation(id = R.id.personal_setting_btn_help_back, onClick = "onClick")
    private Button mbtnback;
    @ViewAnnotation(id = R.id.personal_setting_wv_help)
    private WebView mWebView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_help_feedback);
        initView();
        mWebView.loadUrl("http://203.0.113.10:8080/vpn/help.html");
        // Loading each link in this view and returning true keeps navigation inside the WebView
        // instead of handing the link to another app.
        mWebView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
    }

    private void initView() {
        String userKey = HandleBaseData.getUserKey();
        String virtualPhone = HandleBaseData.getVirtualPhone();
        if (StringUtil.isEmpty(userKey) || StringUtil.isEmpty(virtualPhone)) {
            mbtnFeedback.setVisibility(View.GONE);
        }
    }

    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.personal_setting_btn_help_back:
                finish();
                break;
            case R.id.personal_setting_btn_feedback:
                startActivity(new Intent().setClass(this, FeedbackActivity.class));
                break;
        }
    }
}
