/*
 * Places calls and sends texts through the user's virtual number: the target is reduced to its
 * digit form, then dialled or texted at HandleBaseData's access code followed by that number. Both
 * paths first run checkVirtualPhone, which reports an unusable number to the shared callback
 * itself. startCall then tells the server through RequestCall and dials only on its SUCCESS, while
 * sentMsg sends directly with SmsManager and builds the Message it hands back. The ICommonCallback
 * from the constructor gets the results, with a null payload on failure.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.SmsManager;

import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.RequestCall;
import com.talrovik.fiveonenumber.sc.interceptor.CheckVirtualPhone;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 通过小号拨打电话、发送短信。
 * Calls and texts go to the virtual number's access code followed by the other party's number.
 * A number that is not verified answers 339105602, any other unusable state 2314803.
 */
public class PhoneCaller {

	/** 小号未进行身份认证 */
	private static final int CODE_NOT_VALIDATED = 339105602;
	/** 小号暂不可用 */
	private static final int CODE_DISABLED = 2314803;

	Context mContext;
	/**
	 * Raw so it can be handed a String from startCall and a Message from sentMsg; the calls on it
	 * are unchecked.
	 */
	@SuppressWarnings("rawtypes")
	ICommonCallback mCallback;

	public PhoneCaller(Context context, ICommonCallback<?> callback) {
		this.mContext = context;
		this.mCallback = callback;
	}

	/**
	 * 拨打电话：通知服务器被叫号码后，拨打 接入码+被叫号码。
	 * The called number is kept by HandleBaseData.setCalledNumber for the overlay and the
	 * call-log move.
	 */
	public void startCall(String number) {
		// Reduced first, so the server and the dialler see the same digits: "0086 139 1234 5678"
		// has 15 digits starting 00861 and becomes "13912345678".
		final String calledNumber = StringUtil.dealNumber(number);
		if (!checkVirtualPhone()) {
			return;
		}
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		params.put("calledNo", calledNumber);
		new RequestCall(new AsyncCallBack<Boolean>() {
			@SuppressWarnings("unchecked")
			@Override
			public void callback(State state, Boolean t) {
				if (state == State.SUCCESS) {
					// Kept before the dial starts, so it is in place once the call is under way.
					HandleBaseData.setCalledNumber(calledNumber);
					Intent intent = new Intent(Intent.ACTION_CALL,
							Uri.parse("tel:" + HandleBaseData.getAccessCode() + calledNumber));
					// Needed because mContext may be a non-activity context, and Android starts an
					// activity from one only in a new task.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					mContext.startActivity(intent);
					mCallback.callback(state, calledNumber);
				} else {
					mCallback.callback(state, null);
				}
			}
		}, mContext).setConnectTimeOut(3000).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * 发送短信：短信发往 接入码+收信号码，成功后回调发出的短信（由调用者保存）。
	 */
	@SuppressWarnings("unchecked")
	public void sentMsg(String number, String content) {
		String address = StringUtil.dealNumber(number);
		if (StringUtil.isEmpty(address)) {
			mCallback.callback(State.FAILURE.setCode(-1111).setMsg("请输入正确的号码！"), null);
			return;
		}
		if (!checkVirtualPhone()) {
			return;
		}
		try {
			// No sent or delivery intents are given, so getting past this line only means the call
			// did not throw.
			SmsManager.getDefault().sendTextMessage(HandleBaseData.getAccessCode() + address, null, content, null, null);
		} catch (Exception e) {
			LogUtil.exception(getClass(), e);
			mCallback.callback(State.FAILURE.setCode(-1111).setMsg("短信发送失败！"), null);
			return;
		}
		Message msg = new Message();
		msg.setAddress(address);
		// The thread id is the address itself, so every message to one number shares a thread id.
		msg.setThread_id(address);
		msg.setName(StringUtil.dealName(HandleBaseData.getContactNameByPhoneNumber(mContext, address)));
		msg.setBody(content);
		msg.setDate(System.currentTimeMillis());
		msg.setRead(1);
		// Type 2 matches the sent type of the Android SMS provider; read is 1.
		msg.setType(2);
		mCallback.callback(State.SUCCESS.setCode(0).setMsg("发送成功"), msg);
	}

	/**
	 * 检测小号是否可用；不可用时回调失败并返回 false。
	 */
	@SuppressWarnings("unchecked")
	boolean checkVirtualPhone() {
		// The answer is taken from the return value; the check calls back only when the number is usable.
		boolean enable = new CheckVirtualPhone(mContext, new CheckVirtualPhone.CheckCallBack() {
			@Override
			public void state(boolean enable) {
			}
		}).checkVirtualPhone(HandleBaseData.getVirtualPhone());
		if (!enable) {
			VirtualPhone vp = HandleBaseData.getVirtualPhone(mContext);
			// isValid 0 means not yet verified. A value of 2 gets the wait message. Both 2 and any
			// other value use CODE_DISABLED.
			if (vp.getIsValid() == 0) {
				mCallback.callback(State.FAILURE.setCode(CODE_NOT_VALIDATED).setMsg("您还未进行身份认证，无法使用51小号相关功能"), null);
			} else if (vp.getIsValid() == 2) {
				mCallback.callback(State.FAILURE.setCode(CODE_DISABLED).setMsg("身份认证需要2-8个工作日，请耐心等待"), null);
			} else {
				mCallback.callback(State.FAILURE.setCode(CODE_DISABLED).setMsg("小号状态异常"), null);
			}
		}
		return enable;
	}
}
