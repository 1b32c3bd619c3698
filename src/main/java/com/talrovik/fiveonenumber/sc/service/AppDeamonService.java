/*
 * Runs a started service that reacts in the background to changes in the call log, SMS and
 * contacts providers, and to phone call state. onCreate builds the three workers and registers the
 * observers, the phone listener and the broadcast receiver. The observers post onto one
 * HandlerThread, so their work runs in sequence. onDestroy undoes every registration before
 * stopping that thread.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.ContentObserver;
import android.net.Uri;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.talrovik.fiveonenumber.sc.listener.MyPhoneStateListener;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.receiver.CallerReceiver;

/**
 * 后台常驻服务：监听通话记录、短信、联系人的变化和来电状态。
 * The observers run one after another on the service's own worker thread; everything is
 * unregistered when the service is destroyed.
 */
public class AppDeamonService extends Service {

	/**
	 * One looper is shared by all three observers, so a call-log migration, an SMS migration and a
	 * contact update never run at the same time. They also stay off the main thread.
	 */
	HandlerThread mWorker;
	Handler mHandler;

	MigrateCallRecords mMigrateCallRecords;
	MigrateMessage mMigrateMessage;
	ContactsChangeService mContactsChangeService;

	TelephonyManager mTelephonyManager;
	MyPhoneStateListener mPhoneStateListener;
	CallerReceiver mCallerReceiver;

	ContentObserver mCallLogObserver;
	ContentObserver mSmsObserver;
	ContentObserver mContactsObserver;

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.debug(getClass(), "onCreate");
		mWorker = new HandlerThread("AppDeamonService");
		mWorker.start();
		mHandler = new Handler(mWorker.getLooper());

		mMigrateCallRecords = new MigrateCallRecords(this);
		mMigrateMessage = new MigrateMessage(this);
		mContactsChangeService = new ContactsChangeService(this);

		// 通话记录变化：转移小号通话
		mCallLogObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				mMigrateCallRecords.moveCallRecord();
			}
		};
		// 短信变化：转移小号短信
		mSmsObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				mMigrateMessage.moveSms();
			}
		};
		// 联系人变化：更新通话记录、短信中的名称及T9数据
		mContactsObserver = new ContentObserver(mHandler) {
			@Override
			public void onChange(boolean selfChange) {
				mContactsChangeService.updataContact();
			}
		};
		// notifyForDescendants is true, so a change to a single row Uri under these tables also
		// fires the observer.
		getContentResolver().registerContentObserver(CallLog.Calls.CONTENT_URI, true, mCallLogObserver);
		getContentResolver().registerContentObserver(Uri.parse("content://sms"), true, mSmsObserver);
		getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, mContactsObserver);

		// 来电识别
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneStateListener = new MyPhoneStateListener(this);
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
		// 接听小号来电后的通话浮窗：同一个接收者收到响铃和摘机
		mCallerReceiver = new CallerReceiver();
		// Registered on the main thread. This receiver gets ACTION_PHONE_STATE_CHANGED alongside
		// the PhoneStateListener set up above.
		registerReceiver(mCallerReceiver, new IntentFilter(TelephonyManager.ACTION_PHONE_STATE_CHANGED));
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it; the restart may
		// pass a null intent, which this method ignores.
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		LogUtil.debug(getClass(), "onDestroy");
		// Each registration from onCreate is undone here, so no callback reaches a destroyed
		// service.
		mTelephonyManager.listen(mPhoneStateListener, PhoneStateListener.LISTEN_NONE);
		unregisterReceiver(mCallerReceiver);
		getContentResolver().unregisterContentObserver(mCallLogObserver);
		getContentResolver().unregisterContentObserver(mSmsObserver);
		getContentResolver().unregisterContentObserver(mContactsObserver);
		// The looper quits only after the observers are unregistered, so no new onChange is posted
		// to a stopped thread.
		mWorker.quit();
		super.onDestroy();
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Binding is not supported; the service only runs when started.
		return null;
	}
}
