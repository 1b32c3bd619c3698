/*
 * Shows the stored invitation code and, on each resume, the reward total from InvitationTotal.
 * That request is signed with the user key and sends the user and virtual numbers. Tapping the
 * total opens the exchange records, and the share button opens a share panel whose text contains
 * the code.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.InvitationTotal;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.controller.UMSocialService;

import java.util.HashMap;
import java.util.Map;

/**
 *
 * @ClassName ShareActivity
 * @Description 邀请好友界面：我的邀请码和已获得的邀请奖励
 */
public class ShareActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.share_btn_back, onClick = "onClick")
	Button btnBack;

	@ViewAnnotation(id = R.id.share_tv_price_get, onClick = "onClick")
	TextView tvPriceGet;

	@ViewAnnotation(id = R.id.share_tv_share_code)
	TextView tvShareCode;

	@ViewAnnotation(id = R.id.share_btn_detail_shareto, onClick = "onClick")
	Button btnShareTo;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_share);
		// Read once from stored data; it is not refreshed on resume.
		tvShareCode.setText(HandleBaseData.getInvitationCode());
	}

	@Override
	protected void onResume() {
		super.onResume();
		// 奖励合计在每次回到本界面时重新查询（邀请记录中使用奖励后会变化）
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new InvitationTotal(new AsyncCallBack<String>() {

			@Override
			public void callback(State state, String t) {
				// On success the total fills the personal_share_get format string; on failure the
				// server message takes its place.
				tvPriceGet.setText(state == State.SUCCESS ? getString(R.string.personal_share_get, t) : state.getMsg());
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * Bound by name from the onClick attribute of the annotations above.
	 */
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_btn_back:
			finish();
			break;
		case R.id.share_tv_price_get:
			startActivity(new Intent(this, ExchangeRecordsActivity.class));
			break;
		case R.id.share_btn_detail_shareto:
			// The service is fetched by a fixed descriptor on each click, and its share text is
			// set before the panel opens.
			UMSocialService service = UMServiceFactory.getUMSocialService("com.umeng.share");
			// Joins the fixed text, the invitation code and the reward text into one message.
			service.setShareContent(StringUtil.concat("我在用小号打电话、发短信，领取小号后兑换我的邀请码",
					HandleBaseData.getInvitationCode(), "，即得10元话费奖励"));
			service.openShare(this, false);
			break;
		}
	}
}
