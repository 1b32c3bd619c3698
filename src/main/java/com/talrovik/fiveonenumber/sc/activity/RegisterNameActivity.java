/*
 * Shows the real-name registration notice for the secondary number. The intro is HTML built from
 * the deadline in SharedPref and the area name of the virtual phone. The area name is made a
 * clickable span that opens the nearby-hall map. Clicks route through onClick to the main screen,
 * the map search or a web page. mIsFromLogin, set from the login_to_valid extra, decides whether
 * leaving opens MainFramwork on the personal page or only finishes.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

/**
 * 小号实名登记提示视图
 */
public class RegisterNameActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.login_btn_register_51number_effect, onClick = "onClick")
	private Button mbtn51NumberEffect;
	
	@ViewAnnotation(id = R.id.login_tv_register_hall, onClick = "onClick")
	private TextView mtvBusinessHall;

	@ViewAnnotation(id = R.id.register_ll_valid, onClick = "onClick")
	LinearLayout llValid;
	
	@ViewAnnotation(id = R.id.login_register_tv_intro)
	private TextView mtvIntro;
	
	private boolean mIsFromLogin;
	
	@ViewAnnotation(id = R.id.register_tv_link, onClick = "onClick")
	TextView tvLink;
	 
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_register_name);
		initData();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			goMain();
			return true;
		} else {
			return super.onKeyDown(keyCode, event);
		}
	}

	/**
	 * 初始化
	 */
	private void initData() {
		// Defaults to false when the extra is missing.
		boolean login = getIntent().getBooleanExtra("login_to_valid",
				false);
		if(login) {
			mIsFromLogin = true;
		}
		String tip = HandleBaseData.getVirtualPhone(this).getAreaName();
		SharedPref sp = new SharedPref(this);
		String deadline = sp.getValue("deadline", String.class);
		// deadline and tip are placed into the HTML as they are.
		String messageInfo1 = "   请您在<font color='#ff683c'><b>"
				+ deadline
				+ "</b></font>之前，凭小号实名登记短信和有效证件前往<font color='#ff683c'><b>"
				+ tip
				+ "</b></font>任意营业厅对小号进行实名登记并 <font color='#ff683c'><b>充值使用</b></font>。";
		mtvIntro.setText(Html.fromHtml(messageInfo1));
		tvLink.setText(Html.fromHtml("<u>http://dwz.cn/2vm2z5</u>"));
		
		// The span positions are found in the rendered text, after Html.fromHtml drops the tags.
		// For a three-character tip found at 20, the span covers 20 to 23.
		SpannableString styledText = new SpannableString(Html.fromHtml(messageInfo1));
		int tipStart = styledText.toString().indexOf(tip);
		styledText.setSpan(new ClickableSpan() {

			@Override
			public void onClick(View v) {
				goPoiSearch();
			}
		}, tipStart, tipStart + tip.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		mtvIntro.setText(styledText);
		// LinkMovementMethod is what lets the ClickableSpan receive taps.
		mtvIntro.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.login_btn_register_51number_effect:
			goMain();
			break;
		case R.id.login_tv_register_hall:
			goPoiSearch();
			break;
		// The layout row and the link text open the same page with the same title.
		case R.id.register_ll_valid:
			WebActivity.showWeb(
					RegisterNameActivity.this, 
					"http://dwz.cn/2vm2z5", 
					"使用小号登录进行实名认证");
			break;
		case R.id.register_tv_link:
			WebActivity.showWeb(
					RegisterNameActivity.this, 
					"http://dwz.cn/2vm2z5", 
					"使用小号登录进行实名认证");
			break;
		default:
			break;
		}
	}
	
	private void goPoiSearch() {
		// Without a network the map screen is not opened and only a toast appears.
		if(!ConfigUtil.isNetworkAvailable(this)) {
			CustomizeToast.show(this, "没有网络,无法查看附近营业厅", Toast.LENGTH_LONG);
		} else {
			Intent intent = new Intent().setClass(
					RegisterNameActivity.this,
					PoiSearchActivity.class);
			startActivity(intent);
		}
	}
	
	private void goMain() {
		// Only when the user came from login does this open MainFramwork with the enter_personal
		// action. In every case the screen finishes.
		if(mIsFromLogin) {
			Intent intent = new Intent(this, MainFramwork.class);
			intent.putExtra("action", "enter_personal");
			startActivity(intent);
		} 
		finish();
	}
}
