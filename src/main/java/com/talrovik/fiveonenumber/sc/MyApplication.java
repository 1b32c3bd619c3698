/*
 * Sets up the process when the application starts. It stores the application context in a static
 * field, installs a push handler, initializes the log and package helpers, registers the
 * contact-status and time-tick receivers, starts two services and initializes the map SDK. Custom
 * push payloads flow from the handler into saxContent, which parses the JSON, stores a PushMessage
 * through the DAO, sends an update broadcast and refreshes the launcher badge count.
 */
package com.talrovik.fiveonenumber.sc;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.mapapi.SDKInitializer;
import com.talrovik.fiveonenumber.sc.dao.impl.PushMessageDaoImpl;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PushMessage;
import com.talrovik.fiveonenumber.sc.receiver.ContactsReceiver;
import com.talrovik.fiveonenumber.sc.receiver.GlobleReceiver;
import com.talrovik.fiveonenumber.sc.receiver.MyNotification;
import com.talrovik.fiveonenumber.sc.service.AppDeamonService;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.Base64;
import com.talrovik.fiveonenumber.sc.util.LauncherBadge;
import com.talrovik.fiveonenumber.sc.util.PackageUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.tnine.T9ContactService;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MyApplication extends Application{

	/**
	 * Null until onCreate runs; after that it holds the application itself, for code that has no
	 * Context of its own.
	 */
	public static Context appContext;
	private static LocalBroadcastManager mLocalBroadcastManager;
	 GlobleReceiver mGlobleReceiver = new GlobleReceiver();
	static LocalBroadcastManager getLbm() {
		return mLocalBroadcastManager;
	}
	@Override
	public void onCreate() {
		super.onCreate();
		
		appContext = this;
		initPush();

		// Analytics debug logging is switched on for every build.
		MobclickAgent.setDebugMode(true);
		initialize();
		
		ContactsReceiver contactsReceiver = new ContactsReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("contact_status_ts");
		filter.addAction("contact_status");
		filter.addAction("contact_status_label");
		registerReceiver(contactsReceiver, filter);
		registerGlobleReceiver();
		startService(new Intent(getApplicationContext(),
				AppDeamonService.class));
		SDKInitializer.initialize(this);
	}
	void initPush(){
		PushAgent mPushAgent = PushAgent.getInstance(this);
		//消息处理  
		UmengMessageHandler mUmengMessageHandler = new UmengMessageHandler() {
	    	
	        @Override
	        public void dealWithCustomMessage(final Context context,final UMessage uMessage) {
	        	super.dealWithCustomMessage(context, uMessage);
	            LogUtil.debug(getClass(), uMessage.custom+":"+uMessage.text+":"+uMessage.title);
	            // A malformed payload throws before the insert, so nothing is stored and only the
	            // stack trace is printed.
	            try {
					saxContent(uMessage.custom);
				} catch (JSONException e) {
					e.printStackTrace();
				}
	        }
	        
	         
	        @Override
	        public void dealWithNotificationMessage(Context context,UMessage uMessage) {
	            //调用super，会展示通知内容，不调用不展示通知内容
	           super.dealWithNotificationMessage(context, uMessage);
	           LogUtil.debug(getClass(), uMessage.custom+":"+uMessage.text+":"+uMessage.title);
	        }
	    };
		
		mPushAgent.setMessageHandler(mUmengMessageHandler);
	}
	/**
	 * 解析下发的信息
	 * @param body
	 * @throws JSONException
	 */
	void saxContent(String body) throws JSONException{
			// Expected shape: {"type":1,"content":{"number":...,"time":...,"body":...}}, where
			// body is Base64 text. A missing type, content, time or body key throws JSONException.
			JSONObject jsonObj = new JSONObject(body);
			int type = jsonObj.getInt("type");
			PushMessage pm = new PushMessage();
			JSONObject contentJson = jsonObj.getJSONObject("content");
			switch (type) {
			case 1://短消息中介
				pm.setType(1);
				// Type 1 requires number; getString throws if the key is absent.
				pm.setNumber(contentJson.getString("number"));
				break;
			case 2://系统推送消息
				// For type 2 the number key must still be present, since getString throws when it
				// is missing; only an empty value leaves number unset.
				if(!StringUtil.isEmpty(contentJson.getString("number")))
					pm.setNumber(contentJson.getString("number"));//系统消息可能是无number的
				pm.setType(2);
				break;
			// Payloads with any other type value still get a date, content and status and are
			// inserted.
			default:
				break;
			}
			pm.setDate(contentJson.getLong("time"));
			pm.setContent(Base64.decode(contentJson.getString("body")));
			pm.setStatus(0);
			PushMessageDaoImpl pushMessageDao = new PushMessageDaoImpl(getApplicationContext());
			long row = pushMessageDao.insert(pm);
			LogUtil.debug(getClass(), "insert: " + row + "  receiver payload : "
					+ pm.getType());
			// 发送广播通知 信息更新
			if (pm.getType() == 1) {// 短信下发
				getApplicationContext().sendBroadcast(
						new Intent(
								"com.talrovik.fiveonenumber.sc.update_sp_message"));
				MyNotification.getInstance().showSPMessage(
						getApplicationContext(),
						"51小号", "你有新短消息，请点击查看"); 
			} else {// 广播系统消息
				getApplicationContext().sendBroadcast(
						new Intent("update_push_message"));
			}
			// The badge count is recomputed from stored data after every insert rather than
			// incremented.
			updateUnReadMsg();
	}
	void updateUnReadMsg(){
		int count = HandleBaseData.getUnReadMsg(getApplicationContext());
		new LauncherBadge(getApplicationContext()).sendBadgeNumber(count);
	}

	/**
	 * 收集设备参数信息
	 * 
	 * @param ctx
	 */
	public void collectDeviceInfo(Context ctx) {
		// Gathers the version name and code plus every declared field of Build into a local map,
		// logging each Build field.
		Map<String, String> infos = new HashMap<String, String>();
		try {
			PackageManager pm = ctx.getPackageManager();
			PackageInfo pi = pm.getPackageInfo(ctx.getPackageName(),
					PackageManager.GET_ACTIVITIES);
			if (pi != null) {
				// A null versionName is stored as the text "null".
				String versionName = pi.versionName == null ? "null"
						: pi.versionName;
				String versionCode = pi.versionCode + "";
				infos.put("versionName", versionName);
				infos.put("versionCode", versionCode);
			}
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.exception(getClass(), e);
		}
		Field[] fields = Build.class.getDeclaredFields();
		// A field whose value is null throws on toString; the catch logs it and the loop goes on
		// with the next field. The OS name line is logged once per field.
		for (Field field : fields) {
			try {
				field.setAccessible(true);
				infos.put(field.getName(), field.get(null).toString());
				LogUtil.info(getClass(), field.getName() + " : " + field.get(null));
				LogUtil.info(getClass(), "OS:" + System.getProperty("os.name"));
			} catch (Exception e) {
				LogUtil.exception(getClass(), e);
			}
		}
	}
	/** 公共初始化 */
	void initialize() {
		// The package and log helpers are initialized before the contact service starts.
		PackageUtil.getInstance().init(getApplicationContext());
		LogUtil.getInstance().init("51number");
		startService(new Intent(this, T9ContactService.class));
	}

	void registerGlobleReceiver() {
		IntentFilter filter = new IntentFilter();
		// ACTION_TIME_TICK reaches only receivers registered in code, once per minute.
		filter.addAction(Intent.ACTION_TIME_TICK);
		filter.addAction(Intent.ACTION_BOOT_COMPLETED);
		registerReceiver(mGlobleReceiver, filter);
	}

	private void chechAppLogin() {
	}
}
