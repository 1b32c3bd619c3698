/*
 * Gates entry to the main screen behind a stored gesture pattern. onCreate checks the
 * "graphic_lock" preference: when it is off, the activity goes straight to MainFramwork. When it
 * is on, it shows the lock view, and mChooseNewLockPatternListener checks each finished pattern. A
 * correct pattern opens the next screen and finishes. Wrong patterns of four or more cells raise a
 * counter shared with attemptLockout, and the fifth one starts a 30-second lockout whose timer
 * resets that counter when it ends. onDestroy cancels any pending lockout and running timer.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.TelephonyManager;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.fiveonenumber.sc.AppManager;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.LockPatternUtils;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.widget.LockPatternView;

import java.util.List;

public class UnlockGesturePasswordActivity extends BaseActivity {

	private LockPatternView mLockPatternView;

	private Toast mToast;

	/**
	 * Counts wrong patterns of at least four cells. Only the countdown's onFinish sets it back to
	 * zero.
	 */
	private int mFailedPatternAttemptsSinceLastTimeout = 0;

	/**
	 * Kept in a field so onDestroy can cancel a running countdown.
	 */
	private CountDownTimer mCountdownTimer = null;

	private Handler mHandler = new Handler();

	/**
	 * Posted 2000 ms after a wrong attempt that does not trigger a lockout. Starting or clearing a
	 * pattern removes it, so a late clear cannot wipe a pattern the user is drawing.
	 */
	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	protected LockPatternView.OnPatternListener mChooseNewLockPatternListener =
			new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			patternInProgress();
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {




			if (pattern != null) {
				if (LockPatternUtils.getInstance(UnlockGesturePasswordActivity.this).checkPattern(pattern)) {
					mLockPatternView
							.setDisplayMode(LockPatternView.DisplayMode.Correct);

					Intent intent = new Intent();
					// lockType comes from the "update_lock" extra read in initView. With
					// "UPDATE_LOCK", a correct pattern leads to the creation screen instead of the
					// main screen. The null check covers launches without the extra.
					if(lockType != null && lockType.equals("UPDATE_LOCK")) {
						intent.setClass(UnlockGesturePasswordActivity.this ,
								CreateGesturePasswordActivity.class);
					}else {
						intent.setClass(UnlockGesturePasswordActivity.this ,
								MainFramwork.class);
					}

					startActivity(intent);
					// Finishing here keeps the back key from returning to the lock screen.
					UnlockGesturePasswordActivity.this.finish();
						
				} else {
					mLockPatternView
							.setDisplayMode(LockPatternView.DisplayMode.Wrong);
					// Shorter patterns only show a length toast and do not count. For example, a
					// third wrong five-cell pattern makes the counter 3, so the header says 2
					// tries are left. On the fifth, retry is 0 and the 30-second toast is added.
					if (pattern.size() >= 4) {
						mFailedPatternAttemptsSinceLastTimeout++;
						int retry = 5
								- mFailedPatternAttemptsSinceLastTimeout;
						if (retry >= 0) {
							if (retry == 0)
								showToast("您已5次输错密码，请30秒后再试");
							mHeadTextView.setText("密码错误，还可以再输入" + retry
									+ "次");
							mHeadTextView.setTextColor(Color.RED);
						}
					} else {
						showToast("输入长度不够，请重试");
					}
					// At five failures the lockout is posted instead of the clear. Removing it
					// first means repeated failures leave only one pending lockout.
					if (mFailedPatternAttemptsSinceLastTimeout >= 5) {
						mHandler.removeCallbacks(attemptLockout);
						mHandler.postDelayed(attemptLockout, 2000);
					} else {
						mLockPatternView.postDelayed(mClearPatternRunnable,
								2000);
					}
				}
			}
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

		}

		private void patternInProgress() {

		}

	};
	private TextView mHeadTextView;

	/**
	 * Reuses a single Toast, so a new message replaces the text of the one on screen instead of
	 * queueing another toast.
	 */
	private void showToast(CharSequence message) {
		if (null == mToast) {
			mToast = Toast.makeText(this, message, Toast.LENGTH_SHORT);
			mToast.setGravity(Gravity.CENTER, 0, 0);
		} else {
			mToast.setText(message);
		}

		mToast.show();
	}

	/**
	 * Clears and disables the lock view, then runs a 30-second countdown that ticks every second.
	 * The view is enabled again only in onFinish.
	 */
	Runnable attemptLockout = new Runnable() {

		@Override
		public void run() {
			mLockPatternView.clearPattern();
			mLockPatternView.setEnabled(false);
			mCountdownTimer = new CountDownTimer(
					30001L,
					1000) {

				@Override
				public void onTick(long millisUntilFinished) {
					// One second is subtracted from the whole seconds left. For example, 5400 ms
					// gives 4. Below 2000 ms the value is 0 or less, so the header switches back
					// to the white draw prompt before onFinish runs.
					int secondsRemaining = (int) (millisUntilFinished / 1000) - 1;
					if (secondsRemaining > 0) {
						mHeadTextView.setText(secondsRemaining + " 秒后重试");
					} else {
						mHeadTextView.setText("请绘制手势密码");
						mHeadTextView.setTextColor(Color.WHITE);
					}
				}

				@Override
				public void onFinish() {
					mLockPatternView.setEnabled(true);
					mFailedPatternAttemptsSinceLastTimeout = 0;
				}
			}.start();
		}

	};
	private String lockType;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The stored lock flag alone decides whether the pattern screen is shown at all.
		boolean locked = mSharePref.getValue("graphic_lock",
                Boolean.class);
		if (locked) {
			initView();
		} else {
			goMainFramwork();
		}
	}

	private void initView() {
		setContentView(R.layout.view_gesturepassword_unlock);

		mLockPatternView = findViewById(R.id.gesturepwd_unlock_lockview);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		mHeadTextView = findViewById(R.id.gesturepwd_unlock_text);
		lockType =getIntent().getStringExtra("update_lock");
		// "Forget" resets the login state and clears user data through setConfigRelogin. It then
		// opens MainFramwork with FLAG_ACTIVITY_CLEAR_TOP.
		findViewById(R.id.gesturepwd_unlock_forget).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setConfigRelogin();
				Intent intent = new Intent(UnlockGesturePasswordActivity.this, MainFramwork.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
				finish();
				
			}
		});
	}
	
	/**
	 * Joins the SIM serial number and subscriber ID with ":" and compares the result to the saved
	 * "sim_card_id". It returns true only when the joined value is non-empty and differs from the
	 * saved one.
	 */
	boolean changeSIM() {
		TelephonyManager tm = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		/**
		 * 获取sim卡的ICCID号
		 */
		String simSerialNumber = tm.getSimSerialNumber();
		// 获取sim卡的国家号和网号
		tm.getSimOperator();
		// 手机的IMSI号
		String subsriberId = tm.getSubscriberId();

		String identificationCode = StringUtil.concat(simSerialNumber, ":", subsriberId);
		String savedSimSerialNum = mSharePref.getValue("sim_card_id",
				String.class);
		LogUtil.debug(getClass(), "identificationCode=" + identificationCode
				+ "  savedSimSerialNum=" + savedSimSerialNum);
		if (!StringUtil.isEmpty(identificationCode) && !savedSimSerialNum.equals(identificationCode)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Routes by stored user state. Without a user key, the data is cleared and the main screen
	 * opens. With a virtual phone, the main screen opens. Otherwise the number selection screen
	 * opens.
	 */
	void checkAppState() {
		String userKey = HandleBaseData.getUserKey();
		if (StringUtil.isEmpty(userKey)) {
			HandleBaseData.clearUserData();
			goMainFramwork();
		} else if (HandleBaseData.getVirtualPhone() != null) {
			goMainFramwork();
		} else {
			goToChooseNumber();
		}
	}
	/**
	 * 从锁屏界面，跳转到选择虚拟号码界面
	 */
	private void goToChooseNumber() {
		this.startActivity(new Intent().setClass(this, Choose51NumberActivity.class));
		finish();
	}

	private void goMainFramwork() {

		Intent intent = new Intent(this, MainFramwork.class);
		startActivity(intent);
		finish();
	}

	private void goLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
		finish();
	}
	/**
	 * Setting "graphic_lock" to false makes the next onCreate skip the pattern screen. Every
	 * activity tracked by AppManager is then finished.
	 */
	private void setConfigRelogin(){
		mSharePref.setValue("login", true);
		//退出登陆时将设置清空
		mSharePref.setValue("graphic_lock", false);
		
		HandleBaseData.clearUserData();
		AppManager.getAppManager().finishAllActivity();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops a pending lockout and its ticks from touching the views of a destroyed activity.
		mHandler.removeCallbacks(attemptLockout);
		if (mCountdownTimer != null) {
			mCountdownTimer.cancel();
		}
	}
}
