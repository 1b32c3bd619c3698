/*
 * Personal tab fragment that shows the stored virtual number (area, business type, verification
 * and power state), the last known balance, and the entry rows to other screens. Most drawing goes
 * through updateVirtualPhoneState, which reads HandleBaseData and SharedPref. It runs on resume,
 * on an update_virtual_state broadcast and after a power flag is saved. When a user key and a
 * virtual number are both stored, onResume also asks the server for the balance and the power
 * status, and their callbacks store the results before redrawing. The receiver is registered in
 * onActivityCreated and unregistered in onDestroy, so those two calls stay paired.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.CheckBalance;
import com.talrovik.fiveonenumber.sc.async.impl.GetPhonePowerStatus;
import com.talrovik.fiveonenumber.sc.async.impl.SetPhonePowerStatus;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.PushMessageService;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的：小号、余额、开关机，以及黑名单、免打扰、手势密码、邀请码、营业厅、充值、设置等入口
 */
public class Personal extends BaseFragment {

	/**
	 * Message button; its background switches to the hint drawable while unread push messages
	 * exist.
	 */
	@ViewAnnotation(id = R.id.personal_btn_message, onClick = "onClick")
	Button btnMessage;
	/**
	 * Network hint row, visible only while ConfigUtil reports no network; a click opens the system
	 * settings.
	 */
	@ViewAnnotation(id = R.id.personal_rl_guide_network, onClick = "onClick")
	RelativeLayout rlGuideNetwork;

	// 未登录或没有小号
	@ViewAnnotation(id = R.id.personal_fl_state_layout)
	FrameLayout flStateLayout;
	/**
	 * Its text is set by updateVirtualPhoneState: login when there is no user key, claim a number
	 * when there is one. The click follows the same rule.
	 */
	@ViewAnnotation(id = R.id.personal_btn_state, onClick = "onClick")
	Button btnState;

	// 小号信息
	@ViewAnnotation(id = R.id.personal_fl_number_layout)
	FrameLayout flNumberLayout;
	@ViewAnnotation(id = R.id.personal_tv_attribution)
	TextView tvAttribution;
	@ViewAnnotation(id = R.id.personal_tv_busytype)
	TextView tvBusyType;
	@ViewAnnotation(id = R.id.personal_tv_virtual_number)
	TextView tvVirtualNumber;
	/**
	 * Verification mark, hidden for cnet users and for verified numbers; a click opens online
	 * verification only when isValid is 0.
	 */
	@ViewAnnotation(id = R.id.personal_tv_register_mark, onClick = "onClick")
	TextView tvRegisterMark;
	/**
	 * Checked means powered on (power flag 0); a click sends the new checked state to the server.
	 */
	@ViewAnnotation(id = R.id.personal_cb_power, onClick = "onClick")
	CheckBox cbPower;

	// 余额、充值
	@ViewAnnotation(id = R.id.personal_rl_recharge)
	RelativeLayout rlRecharge;
	@ViewAnnotation(id = R.id.personal_tv_balance)
	TextView tvBalance;
	@ViewAnnotation(id = R.id.personal_tv_check_balance_error)
	TextView tvCheckBalanceError;
	@ViewAnnotation(id = R.id.personal_btn_recharge, onClick = "onClick")
	Button btnRecharge;
	/**
	 * Each ...Trans image is a translucent cover over its row, shown while the row is disabled
	 * because no number is stored.
	 */
	@ViewAnnotation(id = R.id.personal_iv_recharge_translucence)
	ImageView ivRechargeTrans;

	@ViewAnnotation(id = R.id.personal_rl_user_period, onClick = "onClick")
	RelativeLayout rlUserPeriod;
	@ViewAnnotation(id = R.id.personal_iv_user_period_translucence)
	ImageView ivUserPeriodTrans;
	@ViewAnnotation(id = R.id.personal_rl_black_list, onClick = "onClick")
	RelativeLayout rlBlackList;
	@ViewAnnotation(id = R.id.personal_iv_black_list_translucence)
	ImageView ivBlackListTrans;
	@ViewAnnotation(id = R.id.personal_rl_graphic_lock, onClick = "onClick")
	RelativeLayout rlGraphicLock;
	@ViewAnnotation(id = R.id.personal_iv_graphic_lock_translucence)
	ImageView ivGraphicLockTrans;
	@ViewAnnotation(id = R.id.personal_rl_business_hall, onClick = "onClick")
	RelativeLayout rlBusinessHall;
	@ViewAnnotation(id = R.id.personal_rl_exchange, onClick = "onClick")
	RelativeLayout rlExchange;
	@ViewAnnotation(id = R.id.personal_iv_exchange_translucence)
	ImageView ivExchangeTrans;
	@ViewAnnotation(id = R.id.personal_rl_share, onClick = "onClick")
	RelativeLayout rlShare;
	@ViewAnnotation(id = R.id.personal_iv_share_translucence)
	ImageView ivShareTrans;
	@ViewAnnotation(id = R.id.personal_rl_setting, onClick = "onClick")
	RelativeLayout rlSetting;

	/**
	 * Redraws on three actions: a connectivity change, a virtual number state change (also sent by
	 * this fragment's own savePowerFlag) and new push messages.
	 */
	BroadcastReceiver mPersonalReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("android.net.conn.CONNECTIVITY_CHANGE")) {
				checkNetworkState();
			} else if (intent.getAction().equals("com.talrovik.fiveonenumber.sc.update_virtual_state")) {
				updateVirtualPhoneState();
			} else if (intent.getAction().equals("update_push_message")) {
				updatePushMessage();
			}
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.view_personal, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The filter lists the same three actions the receiver handles; the receiver lives from
		// here until onDestroy.
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.talrovik.fiveonenumber.sc.update_virtual_state");
		filter.addAction("update_push_message");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		getActivity().registerReceiver(mPersonalReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Redraws from stored data first, so the screen is filled before any server reply.
		checkNetworkState();
		updatePushMessage();
		updateVirtualPhoneState();
		// 余额和开关机状态以服务器为准
		if (!StringUtil.isEmpty(HandleBaseData.getUserKey()) && !StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
			// Both server queries send userNo and virtualPhone and are signed with the user key,
			// so they need a key and a stored number.
			checkBalance();
			getPowerStatus();
		}
	}

	/**
	 * Bound by name through the onClick attribute of the annotations.
	 */
	void onClick(View v) {
		switch (v.getId()) {
		case R.id.personal_btn_message:
			startActivity(new Intent(getActivity(), PushMessageActivity.class));
			break;
		case R.id.personal_rl_guide_network:
			startActivity(new Intent(Settings.ACTION_SETTINGS));
			break;
		case R.id.personal_btn_state:
			// Without a user key the user must log in first; with a key but no number, the same
			// button acts as the claim-a-number action.
			if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
				startActivity(new Intent(getActivity(), LoginActivity.class));
			} else {
				startActivity(new Intent(getActivity(), ApplyOrBindingNumberActivity.class));
			}
			break;
		case R.id.personal_tv_register_mark:
			// Only an unverified number (isValid 0) opens verification; isValid 1 or 2 does
			// nothing here.
			VirtualPhone vphone = HandleBaseData.getVirtualPhone(getActivity());
			if (vphone != null && vphone.getIsValid() == 0) {
				startActivity(new Intent(getActivity(), OnlineAuthentication.class));
			}
			break;
		case R.id.personal_cb_power:
			// The CheckBox has already toggled, so isChecked is the requested state;
			// setPowerStatus reverts it on failure.
			setPowerStatus(cbPower.isChecked());
			break;
		case R.id.personal_btn_recharge:
			// The recharge page gets the stored virtual number as its account parameter.
			WebActivity.showWeb(getActivity(), "https://pay.example/pay?accNbr=" + HandleBaseData.getVirtualPhone(), "充值");
			break;
		case R.id.personal_rl_user_period:
			startActivity(new Intent(getActivity(), UserDisturbancePeriod.class));
			break;
		case R.id.personal_rl_black_list:
			startActivity(new Intent(getActivity(), BlacklistActivity.class));
			break;
		case R.id.personal_rl_graphic_lock:
			startActivity(new Intent(getActivity(), GraphiclockSettingActivity.class));
			break;
		case R.id.personal_rl_business_hall:
			startActivity(new Intent(getActivity(), PoiSearchActivity.class));
			break;
		case R.id.personal_rl_exchange:
			startActivity(new Intent(getActivity(), ExchangeActivity.class));
			break;
		case R.id.personal_rl_share:
			startActivity(new Intent(getActivity(), ShareActivity.class));
			break;
		case R.id.personal_rl_setting:
			startActivity(new Intent(getActivity(), SettingActivity.class));
			break;
		}
	}

	/**
	 * Called on resume and on every connectivity broadcast.
	 */
	void checkNetworkState() {
		if (ConfigUtil.isNetworkAvailable(getActivity())) {
			rlGuideNetwork.setVisibility(View.GONE);
		} else {
			rlGuideNetwork.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 有未读的系统消息时，消息按钮显示红点
	 */
	void updatePushMessage() {
		// Reads the unread count anew from PushMessageService on each call, for example on resume
		// and on an update_push_message broadcast.
		if (new PushMessageService(getActivity()).getPushUnReadCount() > 0) {
			btnMessage.setBackgroundResource(R.drawable.ic_personal_message_hint);
		} else {
			btnMessage.setBackgroundResource(R.drawable.ic_personal_message);
		}
	}

	/**
	 * Shows the stored number (area, business type, verification, power) or, without one, the
	 * login / claim button; rows that need a number are covered while there is none.
	 */
	void updateVirtualPhoneState() {
		VirtualPhone vphone = null;
		// A number is shown only when a user key and a stored virtual number string both exist;
		// otherwise vphone stays null.
		if (!StringUtil.isEmpty(HandleBaseData.getUserKey()) && !StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
			vphone = HandleBaseData.getVirtualPhone(getActivity());
		}
		if (vphone == null) {
			flStateLayout.setVisibility(View.VISIBLE);
			flNumberLayout.setVisibility(View.GONE);
			// Same test as the state button click: no key means login, a key without a number
			// means claim.
			if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {
				btnState.setText("登录");
			} else {
				btnState.setText("领取小号");
			}
		} else {
			flStateLayout.setVisibility(View.GONE);
			flNumberLayout.setVisibility(View.VISIBLE);
			tvVirtualNumber.setText(StringUtil.genericPhone(vphone.getVirtualPhone()));
			tvAttribution.setText(vphone.getAreaName());
			// Business types 1 and 2 have fixed labels; any other value shows the monthly fee,
			// e.g. a fee of 5 shows 5元/月.
			if (vphone.getBusiType() == 1) {
				tvBusyType.setText("号卡套餐");
			} else if (vphone.getBusiType() == 2) {
				tvBusyType.setText("免费业务");
			} else {
				tvBusyType.setText(vphone.getFee() + "元/月");
			}
			// 网络认证的用户不需要身份认证
			if (HandleBaseData.getCnet() == 1 || vphone.getIsValid() == 1) {
				tvRegisterMark.setVisibility(View.GONE);
			} else {
				tvRegisterMark.setVisibility(View.VISIBLE);
				// isValid 2 reads as in progress; any other value except 1 reads as unverified.
				tvRegisterMark.setText(vphone.getIsValid() == 2 ? "认证中" : "未认证");
			}
			// Power flag 0 means on: flag 0 checks the box and uses the normal number color, while
			// any other flag unchecks it and greys the number.
			cbPower.setChecked(vphone.getPowerFlag() == 0);
			if (vphone.getPowerFlag() == 0) {
				cbPower.setText("已开机");
				tvVirtualNumber.setTextColor(getResources().getColor(R.color.personal_number_normal));
			} else {
				cbPower.setText("已关机");
				tvVirtualNumber.setTextColor(getResources().getColor(R.color.personal_number_disable));
			}
			// 上次查询到的余额，查询结果回来前先显示它
			String balance = new SharedPref(getActivity()).getValue("virtual_phone_balance", String.class);
			// An empty stored balance shows --, the same text that a failed query stores.
			tvBalance.setText(StringUtil.isEmpty(balance) ? "--" : balance);
		}
		// Rows that act on a number are enabled only when one is shown; the message, settings and
		// business hall rows stay usable.
		boolean hasNumber = vphone != null;
		setRowEnabled(rlRecharge, ivRechargeTrans, hasNumber);
		btnRecharge.setEnabled(hasNumber);
		setRowEnabled(rlUserPeriod, ivUserPeriodTrans, hasNumber);
		setRowEnabled(rlBlackList, ivBlackListTrans, hasNumber);
		setRowEnabled(rlGraphicLock, ivGraphicLockTrans, hasNumber);
		setRowEnabled(rlShare, ivShareTrans, hasNumber);
		// 邀请码只能兑换一次，兑换过后不再显示
		if (new SharedPref(getActivity()).getValue("is_get_exchange", Boolean.class)) {
			// Both the row and its cover are hidden, so neither remains as a blank band.
			rlExchange.setVisibility(View.GONE);
			ivExchangeTrans.setVisibility(View.GONE);
		} else {
			rlExchange.setVisibility(View.VISIBLE);
			setRowEnabled(rlExchange, ivExchangeTrans, hasNumber);
		}
	}

	/**
	 * Disabling a row also shows its cover image; enabling it hides the cover.
	 */
	void setRowEnabled(View row, ImageView translucence, boolean enabled) {
		row.setEnabled(enabled);
		translucence.setVisibility(enabled ? View.GONE : View.VISIBLE);
	}

	/**
	 * 查询余额，失败时显示 "--"
	 */
	void checkBalance() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new CheckBalance(new AsyncCallBack<String>() {
			@Override
			public void callback(State state, String t) {
				// The reply can arrive after the fragment has left its activity; without one there
				// is no context for SharedPref or the views.
				if (getActivity() == null) {
					return;
				}
				// Starts as -- so that both a failed query and a failed conversion end as --.
				String balance = "--";
				if (state == State.SUCCESS) {
					try {
						// The server value passes through StringUtil.changeF2Y before display; if
						// that throws, the balance stays --.
						balance = StringUtil.changeF2Y(t);
					} catch (Exception e) {
						e.printStackTrace();
					}
				} else {
					LogUtil.debug(Personal.class, "check balance failed: " + state.getMsg());
				}
				// The result is stored even when it is --, so the next redraw shows the latest
				// outcome rather than an older balance.
				new SharedPref(getActivity()).setValue("virtual_phone_balance", balance);
				tvBalance.setText(balance);
				// The error text depends only on the final string, so a failed conversion also
				// shows it.
				tvCheckBalanceError.setVisibility("--".equals(balance) ? View.VISIBLE : View.GONE);
			}
		}, getActivity()).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * 查询小号开关机状态（"0" 开机），有变化时保存并通知其他页面
	 */
	void getPowerStatus() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new GetPhonePowerStatus(new AsyncCallBack<String>() {
			@Override
			public void callback(State state, String t) {
				// A failed query changes nothing; the stored flag and the switch keep their
				// values.
				if (getActivity() == null || state != State.SUCCESS) {
					return;
				}
				try {
					// The reply is trimmed and parsed as the flag, e.g. " 1" gives 1 (off); text
					// that is not a number is logged and ignored.
					savePowerFlag(Integer.parseInt(t.trim()));
				} catch (NumberFormatException e) {
					e.printStackTrace();
				}
			}
		}, getActivity()).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * 开机或关机；失败时开关恢复原状
	 */
	void setPowerStatus(final boolean powerOn) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		// Sent with the same encoding as the stored flag: 0 is on, 1 is off.
		params.put("powerFlag", powerOn ? "0" : "1");
		new SetPhonePowerStatus(new AsyncCallBack<Boolean>() {
			@Override
			public void callback(State state, Boolean t) {
				if (getActivity() == null) {
					return;
				}
				// Success needs both a SUCCESS state and a true result; only then is the new flag
				// stored.
				if (state == State.SUCCESS && t) {
					savePowerFlag(powerOn ? 0 : 1);
				} else {
					// Restores the switch to its state before the click; the stored flag was never
					// changed.
					cbPower.setChecked(!powerOn);
					CustomizeToast.show(getActivity(), state.getMsg(), 1);
				}
			}
		}, getActivity()).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * Shared by the power query and the power switch; it stores and announces a flag only when it
	 * differs from the stored one.
	 */
	void savePowerFlag(int powerFlag) {
		VirtualPhone vphone = HandleBaseData.getVirtualPhone(getActivity());
		// Without a stored number there is nothing to update, and no redraw happens.
		if (vphone == null) {
			return;
		}
		if (vphone.getPowerFlag() != powerFlag) {
			vphone.setPowerFlag(powerFlag);
			HandleBaseData.upateVirtualPhone(getActivity(), vphone);
			// This fragment's own receiver also gets this action, so the screen is redrawn once
			// more after the direct redraw below.
			getActivity().sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
		}
		// Redraws even when the flag did not change, which also resets the switch text and colors
		// to the stored state.
		updateVirtualPhoneState();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in onActivityCreated.
		getActivity().unregisterReceiver(mPersonalReceiver);
	}
}
