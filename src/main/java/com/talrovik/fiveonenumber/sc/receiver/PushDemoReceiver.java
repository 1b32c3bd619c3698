/*
 * onReceive only stores the context. saxContent turns a JSON push payload into a PushMessage,
 * inserts it through PushMessageDaoImpl, broadcasts an update and refreshes the launcher badge.
 * saxContent uses mContext, so it needs an earlier onReceive call on the same instance.
 */
package com.talrovik.fiveonenumber.sc.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.talrovik.fiveonenumber.sc.dao.impl.PushMessageDaoImpl;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PushMessage;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.Base64;
import com.talrovik.fiveonenumber.sc.util.LauncherBadge;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

@Deprecated
public class PushDemoReceiver extends BroadcastReceiver {

	public static StringBuilder payloadData = new StringBuilder();

	Map<String, Object> params = new HashMap<String, Object>();

	private Context mContext;

	@Override
	public void onReceive(Context context, Intent intent) {
		mContext = context;
	}

	/**
	 * Expects {"type":…, "content":{"number":…, "time":…, "body":…}}, with "body" Base64-encoded.
	 * Only type 1 reads "number". Types other than 1 and 2 leave the type as PushMessage's
	 * default. A missing key throws JSONException before anything is stored.
	 */
	void saxContent(String content) throws JSONException {
		JSONObject json = new JSONObject(content);
		int type = json.getInt("type");

		PushMessage push = new PushMessage();

		JSONObject msg = json.getJSONObject("content");

		switch (type) {
		case 1:
			push.setType(1);
			push.setNumber(msg.getString("number"));
			break;
		case 2:
			push.setType(2);
			break;

		default:
			break;
		}

		// Time and body are read for every type, and every message is stored with status 0.
		push.setDate(msg.getLong("time"));
		push.setContent(Base64.decode(msg.getString("body")));
		push.setStatus(0);
		long result = new PushMessageDaoImpl(mContext).insert(push);
		LogUtil.debug(getClass(), "insert: " + result + "  receiver payload : " + push.getType());

		// Type 1 gets its own broadcast plus a notification under id 123; every other type sends
		// only "update_push_message".
		if (push.getType() == 1) {
			mContext.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_sp_message"));
			MyNotification.getInstance().showSPMessage(mContext, "51小号", "你有新短消息，请点击查看");
		} else {
			mContext.sendBroadcast(new Intent("update_push_message"));
		}

		updateUnReadMsg();
	}

	/**
	 * The badge shows the full unread count from HandleBaseData, not just the message that
	 * arrived.
	 */
	void updateUnReadMsg() {
		int sum = HandleBaseData.getUnReadMsg(mContext);
		new LauncherBadge(mContext).sendBadgeNumber(sum);
	}
}
