/*
 * Runs the app's main screen: four pages in a view pager (call records, messages, contacts,
 * personal) with a bottom menu and a dial pad that slides up. Digit buttons go through addNumber
 * and deleteNumber, which reformat the input with StringUtil.genericPhone and place the cursor
 * again. Each text change sends the digits to CallRecords.T9Notify. A call passes through
 * checkAndCall, which checks login, the stored virtual number and its state before call() hands
 * the number to PhoneCaller, sometimes after a status refresh in checkState02. onCreate registers
 * receivers, sets up analytics and updates, and starts auto-login and push-id upload. onDestroy
 * undoes the registrations. The shared anim flag blocks showing or hiding the pad while its
 * animation runs. mBundle carries intent extras that onResume acts on once.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTabHost;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.text.Editable;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannedString;
import android.text.TextWatcher;
import android.text.style.AbsoluteSizeSpan;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.stat.StatConfig;
import com.tencent.stat.StatReportStrategy;
import com.tencent.stat.StatService;
import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.AppManager;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.CheckBalance;
import com.talrovik.fiveonenumber.sc.async.impl.GetVirtualPhoneStatus;
import com.talrovik.fiveonenumber.sc.async.impl.Login;
import com.talrovik.fiveonenumber.sc.async.impl.LogoffVirtualPhone;
import com.talrovik.fiveonenumber.sc.async.impl.ManulTransfer;
import com.talrovik.fiveonenumber.sc.async.impl.UpdatePushClientID;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog.OnCloseClickListener;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog.OnNegativeClickListener;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog.OnPositiveClickListener;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.receiver.CallerReceiver;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.service.InvokeCall;
import com.talrovik.fiveonenumber.sc.service.InvokeCall.ICaller;
import com.talrovik.fiveonenumber.sc.service.PhoneCaller;
import com.talrovik.fiveonenumber.sc.util.LauncherBadge;
import com.talrovik.fiveonenumber.sc.util.PackageUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.MainViewPager;
import com.talrovik.fiveonenumber.sc.view.WebActivity;
import com.umeng.analytics.MobclickAgent;
import com.umeng.message.UmengRegistrar;
import com.umeng.socialize.controller.UMServiceFactory;
import com.umeng.socialize.sso.UMSsoHandler;
import com.umeng.update.UmengDialogButtonListener;
import com.umeng.update.UmengUpdateAgent;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The onClick and onLongClick attributes of the ViewAnnotation fields name methods of this class
 * as strings, so renaming a method such as numberClick or deleteNumber means updating those
 * strings too.
 */
public class MainFramwork extends BaseFragmentActivity {

	/**
	 * Collapses the dial pad through hideKeyboard(View), which ignores the view argument.
	 */
	@ViewAnnotation(id = R.id.main_btn_dial_shrink, onClick = "hideKeyboard")
	Button btnSharink;

	@ViewAnnotation(id = R.id.main_tv_msg_count)
	TextView unReadCount;

	@ViewAnnotation(id = R.id.main_ll_dial_animation_layout)
	LinearLayout llDialAnimationLayout;

	@ViewAnnotation(id = R.id.main_iv_call)
	private ImageView ivMenuCall;

	@ViewAnnotation(id = R.id.main_iv_msg)
	private ImageView ivMenuMsg;

	@ViewAnnotation(id = R.id.main_iv_contact)
	private ImageView ivMenuContact;

	@ViewAnnotation(id = R.id.main_iv_personal)
	private ImageView ivMenuPersonal;

	@ViewAnnotation(id = R.id.main_btn_call, onClick = "menuItemClick")
	Button btnMenuCall;

	@ViewAnnotation(id = R.id.main_btn_msg, onClick = "menuItemClick")
	Button btnMsg;

	@ViewAnnotation(id = R.id.main_btn_contact, onClick = "menuItemClick")
	Button btnContact;

	@ViewAnnotation(id = R.id.main_btn_personal, onClick = "menuItemClick")
	Button btnPersonal;

	@ViewAnnotation(id = R.id.main_btn_dial_call, onClick = "startCall")
	Button btnCall;

	@ViewAnnotation(id = R.id.main_btn_dial_add_message, onClick = "addMessage")
	Button btnAddMessage;

	@ViewAnnotation(id = R.id.main_btn_dial_add_contact, onClick = "addContact")
	Button btnAddContact;

	/**
	 * A single click removes one character before the cursor; a long click empties the whole
	 * input.
	 */
	@ViewAnnotation(id = R.id.main_btn_dial_number_delete, onClick = "deleteNumber", onLongClick = "continueDeleteNumber")
	Button btnDeleteNumber;

	@ViewAnnotation(id = R.id.main_dial_ll_call)
	LinearLayout llCallLayout;

	@ViewAnnotation(id = R.id.main_et_dialog_input_number)
	EditText etInputNumber;

	/**
	 * Every digit button shares numberClick, which reads the button's own label as the digit, so
	 * each label must be exactly one digit.
	 */
	@ViewAnnotation(id = R.id.dial_btn_number0, onClick = "numberClick")
	Button btnNumber0;

	@ViewAnnotation(id = R.id.dial_btn_number1, onClick = "numberClick")
	Button btnNumber1;

	@ViewAnnotation(id = R.id.dial_btn_number2, onClick = "numberClick")
	Button btnNumber2;

	@ViewAnnotation(id = R.id.dial_btn_number3, onClick = "numberClick")
	Button btnNumber3;

	@ViewAnnotation(id = R.id.dial_btn_number4, onClick = "numberClick")
	Button btnNumber4;

	@ViewAnnotation(id = R.id.dial_btn_number5, onClick = "numberClick")
	Button btnNumber5;

	@ViewAnnotation(id = R.id.dial_btn_number6, onClick = "numberClick")
	Button btnNumber6;

	@ViewAnnotation(id = R.id.dial_btn_number7, onClick = "numberClick")
	Button btnNumber7;

	@ViewAnnotation(id = R.id.dial_btn_number8, onClick = "numberClick")
	Button btnNumber8;

	@ViewAnnotation(id = R.id.dial_btn_number9, onClick = "numberClick")
	Button btnNumber9;

	/**
	 * Page positions 0 to 3 follow the order of mFragmentBases, and setCurrentItem relies on that
	 * order.
	 */
	@ViewAnnotation(id = R.id.main_vp_viewpager)
	private MainViewPager mViewPager;

	private AudioManager mAudioManager;
	/**
	 * Created in initSound and released in onDestroy; play must not run after release.
	 */
	private SoundPool mSoundPool;
	/**
	 * Maps a key to the sound id returned by SoundPool.load: keys 0 to 9 match the digit buttons,
	 * and keys 11 and 12 hold two more sounds.
	 */
	private Map<Integer, Integer> mSounds = new HashMap<Integer, Integer>();

	FragmentManager fm;
	FragmentTransaction transaction;
	/**
	 * Registered in onCreate for outgoing-call broadcasts and unregistered in onDestroy.
	 */
	CallerReceiver receiver;
	CallerReceiver mCallerReceiver = new CallerReceiver();

	/**
	 * The list order defines the page index used by the pager adapter, menuItemClick and
	 * setCurrentItem.
	 */
	private List<Fragment> mFragmentBases = new ArrayList<Fragment>();
	Intent mIntent;
	/**
	 * Holds the extras of the latest intent, set by initIntent. onResume reads its "action" key
	 * and clears it afterwards, so each action runs once.
	 */
	Bundle mBundle;

	/**
	 * Two of the actions refresh the unread badge and "finish_this" closes the activity. The
	 * filter built in onCreate admits only these three actions, so getAction() is never null here.
	 */
	BroadcastReceiver mainReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("upate_msg_data") || intent.getAction().equals("com.talrovik.fiveonenumber.sc.update_sp_message")) {
				updateUnReadMsg();
			} else if (intent.getAction().equals("finish_this")) {
				MainFramwork.this.finish();
			}
		}

	};

	SharedPref mSharedPref;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		LogUtil.debug((getClass()), "============== mainframework ondestory ==============");
		// Both receivers were registered in onCreate. unregisterReceiver throws for a receiver
		// that is not registered, so the two calls must stay paired with those registrations.
		unregisterReceiver(mainReceiver);
		unregisterReceiver(receiver);
		mSoundPool.release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Shows the pad first, which only acts on page 0 when the pad is hidden, and then stops
		// the system keyboard from popping up over the custom pad.
		displayKeyboard();
		softInputHidden();
		updateUnReadMsg();

		// Example: extras {action=start_call_phone, outgoingNumber=1234567} hand the number to the
		// InvokeCall singleton, the same one onCreate registered its ICaller with. The enter_*
		// actions switch to pages 1, 0 or 3.
		if (null != mBundle) {
			String action = mBundle.getString("action");
			LogUtil.debug(getClass(), "action:" + action);
			if (!StringUtil.isEmpty(action) && action.equals("start_call_phone")) {
				String number = mBundle.getString("outgoingNumber");
				if (!StringUtil.isEmpty(number)) {
					InvokeCall.getInstance().callPhone(number);
					mBundle.clear();
				}
			} else if (!StringUtil.isEmpty(action) && action.equals("enter_msg_view")) {
				setCurrentItem(1);
			} else if (!StringUtil.isEmpty(action) && action.equals("enter_call_records")) {
				setCurrentItem(0);
			} else if (!StringUtil.isEmpty(action) && action.equals("enter_personal")) {
				setCurrentItem(3);
			}
			// Cleared in every case, so a later resume does not repeat the action.
			mBundle.clear();
		}
	}

	/**
	 * Returns true, consuming every touch it is given.
	 */
	boolean numberOnTouchClick(View v, MotionEvent event) {
		return true;
	}

	/**
	 * Handles intents from other apps. For VIEW or DIAL it switches to page 0 and fills the input
	 * from the data URI. Example: "tel:123-4567" loses its first four characters and its hyphens
	 * to become "1234567", which is then formatted by genericPhone.
	 */
	private void getIntentFromApps() {
		Intent intentother = getIntent();
		if (intentother.getAction() != null) {
			if (intentother.getAction().equals(android.content.Intent.ACTION_VIEW) || intentother.getAction().equals(android.content.Intent.ACTION_DIAL)) {
				if (mViewPager.getCurrentItem() != 0) {
					setCurrentItem(0);
				}
				// A VIEW or DIAL intent without data only switches the page.
				if (intentother.getData() == null) return;
				String intentNumber = intentother.getDataString().substring(4).replaceAll("-", "");
				etInputNumber.setText(StringUtil.genericPhone(intentNumber));
				etInputNumber.setSelection(etInputNumber.getText().length());
			}
		}
	}

	/**
	 * The window mode hides the system keyboard. The reflective setShowSoftInputOnFocus(false)
	 * lets the input take focus and show a cursor without raising the keyboard. Where the platform
	 * lacks that public method, getMethod throws and the empty catch leaves only the window mode
	 * in effect.
	 */
	private void softInputHidden() {
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN); // 去除系统键盘弹起
		try {
			@SuppressWarnings("rawtypes")
			Class cls = EditText.class;
			Method setSoftInputShownOnFocus;
			setSoftInputShownOnFocus = cls.getMethod("setShowSoftInputOnFocus", boolean.class);
			setSoftInputShownOnFocus.setAccessible(true);
			setSoftInputShownOnFocus.invoke(etInputNumber, false);
		} catch (Exception e) {
		}

	}

	void initIntent() {
		mIntent = getIntent();
		if (null != mIntent)
			mBundle = mIntent.getExtras();
	}

	/**
	 * setIntent must come first, because initIntent and getIntentFromApps read getIntent().
	 * onResume follows onNewIntent and then acts on the refreshed mBundle.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		LogUtil.debug(getClass(), " onNewIntent()");
		initIntent();
		getIntentFromApps();
	}

	@Override
	public void onBackPressed() {
		// Back closes the dial pad first; only when the pad is hidden does it leave the activity.
		if (isKeybroadShow()) {
			hideKeyboard(null);
		} else
			super.onBackPressed();
	}

	/**
	 * On KitKat and later, when this package is not the default SMS app, it offers to open the
	 * system prompt for changing the default. Declining does nothing.
	 */
	@SuppressLint("NewApi")
	void setDefaultMessage() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			if (!Telephony.Sms.getDefaultSmsPackage(this).equals(getApplicationContext().getPackageName())) {
				new CustomizeDialog(this).configAlertDialog(false, null, "设置默认短信应用程序？", new OnPositiveClickListener() {
					@Override
					public void onclick(View v) {
						Intent intent = new Intent(Telephony.Sms.Intents.ACTION_CHANGE_DEFAULT);
						intent.putExtra(Telephony.Sms.Intents.EXTRA_PACKAGE_NAME, getApplicationContext().getPackageName());
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						startActivity(intent);
					}
				}, new OnNegativeClickListener() {
					@Override
					public void onclick(View v) {
					}
				}).show();
			} else {
				LogUtil.debug(getClass(), "Msg is default!");
			}
		}
	}

	/**
	 * Debug mode logs and sends each event at once. Otherwise events are sent at app launch and
	 * uncaught exceptions are reported. onCreate passes false.
	 */
	private void initMTAConfig(boolean isDebugMode) {
		if (isDebugMode) {
			StatConfig.setDebugEnable(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.INSTANT); // 调试时使用实时发送
		} else {
			StatConfig.setDebugEnable(false);
			StatConfig.setAutoExceptionCaught(true);
			StatConfig.setStatSendStrategy(StatReportStrategy.APP_LAUNCH);
		}
		String appkey = "YOUR_MTA_APP_KEY";

		// A failed start is only logged; the activity continues without statistics.
		try {
			// 基础统计API
			StatService.startStatService(this, appkey, "2.0.4");
		} catch (Exception e) {
			Log.e("DEBUG", "MTA init Failed.");
		}
	}

	/**
	 * Sets the "app_guide_displayed_the_version" preference from the online JSON parameter holding
	 * versionCode and display. Example: remote {"versionCode":12,"display":1} with installed
	 * version 10 stores false; with installed version 12 it stores true. A missing key throws
	 * JSONException, which leaves the preference unchanged.
	 */
	void getGuideDisplayParam() {
		String guideDisplay = MobclickAgent.getConfigParams(getApplicationContext(), "guide_display");
		if (!StringUtil.isEmpty(guideDisplay)) {
			try {
				JSONObject jsonObj = new JSONObject(guideDisplay);

				int versionCode = jsonObj.getInt("versionCode");
				int display = jsonObj.getInt("display");

				if (versionCode > PackageUtil.getInstance().getAppVersionCode()) {
					if (display == 1) {
						mSharedPref.setValue("app_guide_displayed_the_version", false);
					} else {
						mSharedPref.setValue("app_guide_displayed_the_version", true);
					}

				} else {
					mSharedPref.setValue("app_guide_displayed_the_version", true);
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}

		}
	}

	/**
	 * Online parameter "update_force". The value "1" forces the update and makes any update-dialog
	 * button close every activity.
	 */
	String force;

	/**
	 * Starts the silent and normal update checks and refreshes online parameters before reading
	 * guide_display and update_force.
	 */
	void initUmeng() {
		UmengUpdateAgent.silentUpdate(this);
		UmengUpdateAgent.setUpdateOnlyWifi(false);
		MobclickAgent.updateOnlineConfig(this);
		UmengUpdateAgent.update(this);
		getGuideDisplayParam();
		force = MobclickAgent.getConfigParams(this, "update_force");
		if (!StringUtil.isEmpty(force) && Integer.valueOf(force) == 1) {
			UmengUpdateAgent.forceUpdate(this);
		}
		// When force is "1", every button status, including 5, finishes all activities, so the
		// user cannot go on without updating.
		UmengUpdateAgent.setDialogListener(new UmengDialogButtonListener() {
			@Override
			public void onClick(int status) {
				switch (status) {
				case 5:
					if (!StringUtil.isEmpty(force) && Integer.valueOf(force) == 1) {
						AppManager.getAppManager().finishAllActivity();
					}
					break;
				default:
					if (!StringUtil.isEmpty(force) && Integer.valueOf(force) == 1) {
						AppManager.getAppManager().finishAllActivity();
					}
					break;
				}
			}
		});
	}

	/**
	 * The outgoing-call receiver, the intent extras, the broadcast filter and the SDK setup come
	 * before setContentView. Pager setup, auto-login and the handling of intents from other apps
	 * come after it, because they use views.
	 */
	@Override
	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		mSharedPref = new SharedPref(getApplicationContext());
		receiver = new CallerReceiver();
		IntentFilter receiverFilter = new IntentFilter(Intent.ACTION_NEW_OUTGOING_CALL);
		// Maximum priority places this receiver early among ordered receivers of the outgoing-call
		// broadcast.
		receiverFilter.setPriority(Integer.MAX_VALUE);
		registerReceiver(receiver, receiverFilter);
		initIntent();
		IntentFilter filter = new IntentFilter();
		filter.addAction("finish_this");
		filter.addAction("upate_msg_data");
		filter.addAction("com.talrovik.fiveonenumber.sc.update_sp_message");
		registerReceiver(mainReceiver, filter);

		initMTAConfig(false);
		initUmeng();

		// The callback touches mViewPager and etInputNumber, so it relies on being invoked only
		// after the layout is set. It shows page 0 with the pad and puts in the formatted number
		// with the cursor at the end.
		InvokeCall.getInstance().registerCall(new ICaller() {
			@Override
			public void call(String number) {
				if (mViewPager.getCurrentItem() == 0) {
					displayKeyboard();
				} else {
					setCurrentItem(0);
				}
				llCallLayout.setVisibility(View.VISIBLE);
				etInputNumber.setText(StringUtil.genericPhone(number));
				etInputNumber.setSelection(etInputNumber.getText().length());
			}
		});
		setContentView(R.layout.view_main_framwork);
		fm = getSupportFragmentManager();
		initComponents();
		setNumberHintTextSize();
		initSound();
		// Each change sends the digits, without hyphens, to CallRecords.T9Notify for filtering.
		// The call bar shows when there is text, except while the pad is animating.
		etInputNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				LogUtil.debug(getClass(), "-------------------------------onTextChange-------------------------------");
				CallRecords.T9Notify(s.toString().replaceAll("-", ""));
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				if (s.length() > 0) {
					if (!anim)
						llCallLayout.setVisibility(View.VISIBLE);
				} else {
					llCallLayout.setVisibility(View.INVISIBLE);
				}
			}
		});

		// setCurrentItem(0) afterwards syncs the page, menu icons and pad for the first display.
		mViewPager.setOnPageChangeListener(new MyOnPageChangeListener());
		mViewPager.setAdapter(new MyPagerAdapter());
		setCurrentItem(0);
		clearCallParam();
		checkAutoLogin();

		getIntentFromApps();
		updatePushId();
	}

	/**
	 * Applies a 20dip absolute size span to the whole hint (the true flag means dip), so the hint
	 * is sized on its own rather than by the input's text size.
	 */
	private void setNumberHintTextSize() {
		SpannableString ss = new SpannableString("拨打固话前请加区号");
		AbsoluteSizeSpan ass = new AbsoluteSizeSpan(20, true);
		ss.setSpan(ass, 0, ss.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		etInputNumber.setHint(new SpannedString(ss));
	}

	/**
	 * Needs both a user key and a virtual number; otherwise it clears user data. It stores the
	 * converted balance, or "--" on failure or a conversion error, under "virtual_phone_balance",
	 * then chains to getVirtualState.
	 */
	@Deprecated
	void CheckBalance() {
		String uptoken = HandleBaseData.getUserKey();
		if (!StringUtil.isEmpty(uptoken) && !StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
			Map<String, Object> params = new HashMap<String, Object>();
			String userNumber = HandleBaseData.getUserNumber();
			String virtualNumber = HandleBaseData.getVirtualPhone();
			params.put("userNo", userNumber);
			params.put("virtualPhone", virtualNumber);
			new CheckBalance(new AsyncCallBack<String>() {
				@Override
				public void callback(State state, String t) {
					if (state == State.SUCCESS) {
						try {
							String str = StringUtil.changeF2Y(t);
							SharedPref sp = new SharedPref(getApplicationContext());
							sp.setValue("virtual_phone_balance", str);
						} catch (Exception e) {
							SharedPref sp = new SharedPref(getApplicationContext());
							sp.setValue("virtual_phone_balance", "--");
							e.printStackTrace();
						}
					} else {
						SharedPref sp = new SharedPref(getApplicationContext());
						sp.setValue("virtual_phone_balance", "--");
					}
					getVirtualState();
				}
			}, this).postExecute(params, uptoken);
		} else {
			HandleBaseData.clearUserData();
		}
	}

	/**
	 * On success it stores the fetched VirtualPhone and broadcasts update_virtual_state; a failure
	 * is silently ignored.
	 */
	void getVirtualState() {
		String userNumber = HandleBaseData.getUserNumber();
		String virtualNumber = HandleBaseData.getVirtualPhone();
		String uptoken = HandleBaseData.getUserKey();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", userNumber);
		params.put("virtualPhone", virtualNumber);
		new GetVirtualPhoneStatus(new AsyncCallBack<VirtualPhone>() {
			@Override
			public void callback(State state, VirtualPhone t) {
				if (state == State.SUCCESS) {
					HandleBaseData.upateVirtualPhone(MainFramwork.this, t);
					sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
				}
			}
		}, this).postExecute(params, uptoken);
	}

	/**
	 * getVirtualState is started right after the login request is posted, not from its callback,
	 * so both requests run with the currently stored key and number.
	 */
	private void checkAutoLogin() {
		String upkey = HandleBaseData.getUserKey();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		new Login(new AsyncCallBack<User>() {
			@Override
			public void callback(State state, User t) {
				switch (state) {
				case SUCCESS:
					// Pushes the push id again now that login succeeded and the user number is
					// known.
					updatePushId();// 登陆成功，更新推送ID
					LogUtil.debug(MainFramwork.class, "Save user data:" + HandleBaseData.saveUserInfo(MainFramwork.this, t));
					// Only the first virtual phone in the list is checked. An empty or missing
					// list clears the stored virtual phone.
					if (t.getVirtualPhoneList() != null && t.getVirtualPhoneList().size() >= 1) {
						// 有预占小号且没有过激活动且是号卡套餐，则弹出温馨提示，获取新号码
						if (t.getcNet() == 1 && t.getVirtualPhoneList().get(0).getBusiType() == 1 && t.getVirtualPhoneList().get(0).getStatus() == 0) {
							showGetNumberDialog();
						}
					} else {
						HandleBaseData.clearVirtualPhone();
					}
					break;
				case FAILURE:// 返回错误消息
					// 有预占号码且没有过激活动且是号卡套餐，则弹出温馨提示，获取新号码
					VirtualPhone phone = HandleBaseData.getVirtualPhone(MainFramwork.this);
					// The failure callback carries no User, so the decision uses the locally
					// stored virtual phone and cnet instead.
					if (null != phone && HandleBaseData.getCnet() == 1 && HandleBaseData.getVirtualPhone(MainFramwork.this).getBusiType() == 1
							&& HandleBaseData.getVirtualPhone(MainFramwork.this).getStatus() == 0) {
						showGetNumberDialog();
					}
					// 如果登陆失败由于Token过期，清除用户信息
					if (state.getCode() == 1003 || StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
						HandleBaseData.clearUserData();
					}
					break;
				default:
					break;
				}
			}
		}, this).postExecute(params, upkey);
		getVirtualState();
	}

	/**
	 * The positive listener does nothing and the negative one starts manulTransferVirtualphone.
	 * Closing opens a confirmation whose positive runs Logoff and whose negative shows this dialog
	 * again. The dialog keeps reappearing until a transfer or logoff is chosen.
	 */
	void showGetNumberDialog() {
		String title = "已选小号：" + StringUtil.genericPhone(HandleBaseData.getVirtualPhone());
		String msg = "资费说明：<br/>1.功能费10元/月，由主号支付。<br/>2.小号使用过程中产生的通话，短信费用按照主号现行资费标准由主号支付，并且与主号共享套餐，小号不另行计费。<br/>3.领用成功后，将在主号上按天扣取月功能费，小号不需要单独充值。<br/>";
		String confirmMsg = "确认";
		String cancelMsg = "";

		new CustomizeDialog(MainFramwork.this).configAlertDialog(false, title, Html.fromHtml(msg).toString(), cancelMsg, confirmMsg,
				new OnPositiveClickListener() {
					@Override
					public void onclick(View v) {

					}
				}, new OnNegativeClickListener() {
					@Override
					public void onclick(View v) {
						manulTransferVirtualphone();
					}
				}, new OnCloseClickListener() {
					@Override
					public void onclick(View v) {
						new CustomizeDialog(MainFramwork.this).configAlertDialog(false, "提示", "您的号码" + StringUtil.genericPhone(HandleBaseData.getVirtualPhone())
								+ "已预占成功，您确定要取消预占吗？", "立即取消", "暂不取消", new OnPositiveClickListener() {
							@Override
							public void onclick(View v) {
								Logoff();
							}
						}, new OnNegativeClickListener() {
							@Override
							public void onclick(View v) {
								showGetNumberDialog();
							}
						}, null).show();
					}
				}).show();
	}

	/**
	 * On success it clears the stored virtual phone and broadcasts the state change. On failure it
	 * shows the server message and reopens the number dialog.
	 */
	private void Logoff() {
		Map<String, Object> params = new HashMap<String, Object>();
		String userNumber = HandleBaseData.getUserNumber();
		String virtualNumber = HandleBaseData.getVirtualPhone();
		String uptoken = HandleBaseData.getUserKey();
		params.put("userNo", userNumber);
		params.put("virtualPhone", virtualNumber);
		new LogoffVirtualPhone(new AsyncCallBack<Boolean>() {
			@Override
			public void callback(State state, Boolean t) {
				if (state == State.SUCCESS) {
					HandleBaseData.clearVirtualPhone();
					sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
				} else {
					CustomizeToast.show(MainFramwork.this, state.getMsg(), 1);
					showGetNumberDialog();
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, uptoken);
	}

	/**
	 * Unlike the other requests, userNo is first passed through StringUtil.dealNumber. Success
	 * broadcasts the state change. Failure shows a dialog whose buttons either reopen the number
	 * dialog or place an ACTION_CALL to the service line and then reopen it.
	 */
	void manulTransferVirtualphone() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", StringUtil.dealNumber(HandleBaseData.getUserNumber()));
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new ManulTransfer(new AsyncCallBack<Boolean>() {
			@Override
			public void callback(State state, Boolean aBoolean) {
				if (state == State.SUCCESS) {
					sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
				} else {
					String msg = state.getMsg();
					new CustomizeDialog(MainFramwork.this).configAlertDialog(false, "提示", msg + "订购失败，详情咨询客服4000-000-000.", "取消", "联系客服",
							new OnPositiveClickListener() {
								@Override
								public void onclick(View v) {
									showGetNumberDialog();
								}
							}, new OnNegativeClickListener() {
								@Override
								public void onclick(View v) {
									Intent i = new Intent(Intent.ACTION_CALL, Uri.parse("tel:4000000000"));
									i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(i);
									showGetNumberDialog();
								}
							}, null).show();
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * Always stores the current push registration id. It uploads the id only when both the client
	 * id and the user number are non-empty. A failure with code 1003 clears user data. It is
	 * called from onCreate and again after a successful login.
	 */
	void updatePushId() {
		String device_token = UmengRegistrar.getRegistrationId(this);
		LogUtil.debug(getClass(), "device_token ==============" + device_token);
		HandleBaseData.setClientId(this, device_token);
		if (!StringUtil.isEmpty(HandleBaseData.getClientId()) && !StringUtil.isEmpty(HandleBaseData.getUserNumber())) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("clientId", HandleBaseData.getClientId());
			params.put("userNo", HandleBaseData.getUserNumber());
			new UpdatePushClientID(new AsyncCallBack<Boolean>() {
				@Override
				public void callback(State state, Boolean t) {
					if (state == State.FAILURE && state.getCode() == 1003) {
						HandleBaseData.clearUserData();
					}
					LogUtil.debug(MainFramwork.this.getClass(), "update clientid code:" + state.getCode() + " msg:" + state.getMsg());
				}
			}, this).postExecute(params, HandleBaseData.getUserKey());
		}
	}

	/**
	 * Resets "call_pop_whown" to false each time the activity is created.
	 */
	void clearCallParam() {
		SharedPref sp = new SharedPref(getApplicationContext());
		sp.setValue("call_pop_whown", false);
	}

	/**
	 * Shown only when a virtual number is stored. The launcher badge gets the raw count, while the
	 * label caps at "99+". Example: 150 shows "99+", 5 shows "5", and 0 hides the label.
	 */
	void updateUnReadMsg() {
		if (null != HandleBaseData.getVirtualPhone() && !StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {
			int count = HandleBaseData.getUnReadMsg(getApplicationContext());
			LauncherBadge lb = new LauncherBadge(getApplicationContext());
			lb.sendBadgeNumber(count);
			if (count > 0) {
				if (count > 99) {
					unReadCount.setText("99+");
				} else {
					unReadCount.setText("" + count);
				}
				unReadCount.setVisibility(View.VISIBLE);
			} else {
				unReadCount.setVisibility(View.GONE);
			}
		} else {
			unReadCount.setVisibility(View.GONE);
		}
	}

	/**
	 * Swipes go through setCurrentItem, so menu icons and the pad follow the page the same way as
	 * menu taps.
	 */
	public class MyOnPageChangeListener implements OnPageChangeListener {
		@Override
		public void onPageSelected(int position) {
			setCurrentItem(position);
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	}

	/**
	 * Resets all menu icons, then highlights the chosen page. It clears
	 * "contact_update_exist_number" for every page except contacts. On page 0 the call icon is set
	 * by displayKeyboard or hideKeyboard instead, and tapping the call menu while already on page
	 * 0 toggles the pad.
	 */
	public void setCurrentItem(int current) {
		resetBackground();
		if (current != 2) {
			new SharedPref(this).setValue("contact_update_exist_number", "");
		}
		switch (current) {
		case 0:
			if (llDialAnimationLayout.getVisibility() == View.GONE) {
				displayKeyboard();
			} else {
				hideKeyboard(null);
			}
			break;
		case 1:
			ivMenuMsg.setBackgroundResource(R.drawable.ic_menu_msg_select);
			hideKeyboard(null);
			break;
		case 2:
			ivMenuContact.setBackgroundResource(R.drawable.ic_menu_contacts_select);
			hideKeyboard(null);
			break;
		case 3:
			hideKeyboard(null);
			ivMenuPersonal.setBackgroundResource(R.drawable.ic_menu_person_select);
			break;
		}
		mViewPager.setCurrentItem(current);
	}

	private FragmentTabHost mTabHost;

	/**
	 * Builds a tab host with a hidden tab bar over the same four fragment classes, tagged
	 * callrecords, message, contact and personal, and selects callrecords.
	 */
	void initView() {
		mTabHost = (FragmentTabHost) findViewById(android.R.id.tabhost);
		mTabHost.setup(this, this.getSupportFragmentManager(), android.R.id.tabcontent);
		mTabHost.getTabWidget().setVisibility(View.GONE);
		mTabHost.addTab(mTabHost.newTabSpec("callrecords").setIndicator("0"), CallRecords.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("message").setIndicator("1"), Message.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("contact").setIndicator("2"), Contacts.class, null);
		mTabHost.addTab(mTabHost.newTabSpec("personal").setIndicator("3"), Personal.class, null);
		mTabHost.setCurrentTabByTag("callrecords");
	}

	/**
	 * The add order fixes the page indices 0 to 3.
	 */
	private void initComponents() {
		mFragmentBases.add(new CallRecords());
		mFragmentBases.add(new Message());
		mFragmentBases.add(new Contacts());
		mFragmentBases.add(new Personal());
	}

	public void menuItemClick(View v) {
		resetBackground();
		switch (v.getId()) {
		case R.id.main_btn_call:
			setCurrentItem(0);
			break;
		case R.id.main_btn_msg:
			setCurrentItem(1);
			break;
		case R.id.main_btn_contact:
			setCurrentItem(2);
			break;
		case R.id.main_btn_personal:
			setCurrentItem(3);
			break;
		}
	}

	/**
	 * Each page object is the fragment's root view, so isViewFromObject compares by identity.
	 * destroyItem only detaches the view and leaves the fragment added, so later calls reuse the
	 * same fragment.
	 */
	private class MyPagerAdapter extends PagerAdapter {
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getCount() {
			return mFragmentBases.size();
		}

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mFragmentBases.get(position).getView());
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			Fragment fragment = mFragmentBases.get(position);
			// The fragment is added without a container, and executePendingTransactions runs the
			// add at once, so getView() is ready on the next line. commitAllowingStateLoss avoids
			// an exception when this runs after the state is saved.
			if (!fragment.isAdded()) {
				FragmentTransaction ft = fm.beginTransaction();
				ft.add(fragment, fragment.getClass().getSimpleName());
				ft.commitAllowingStateLoss();
				fm.executePendingTransactions();
			}
			// Adds the view only if it has no parent, because adding a view that already has a
			// parent throws.
			if (fragment.getView().getParent() == null) {
				container.addView(fragment.getView());
			}
			return fragment.getView();
		}
	};

	private void resetBackground() {
		ivMenuCall.setBackgroundResource(R.drawable.ic_menu_call_normal);
		ivMenuMsg.setBackgroundResource(R.drawable.ic_menu_msg_normal);
		ivMenuContact.setBackgroundResource(R.drawable.ic_menu_contacts_normal);
		ivMenuPersonal.setBackgroundResource(R.drawable.ic_menu_person_normal);
	}

	/**
	 * Inserts a digit at the cursor, reformats the whole text and places the cursor after the new
	 * digit. Input stops once the formatted text reaches 13 characters, the length of
	 * xxx-xxxx-xxxx, which is 11 digits.
	 */
	private void addNumber(String number) {
		String oldContent = etInputNumber.getText().toString();
		int startTokenLen = StringUtil.countToken(oldContent, "-");
		if (oldContent.length() < 13) {
			int lastCursorPos = etInputNumber.getSelectionStart();

			if (oldContent.length() > 0) {
				String start = oldContent.substring(0, lastCursorPos);
				String end = oldContent.substring(lastCursorPos);
				etInputNumber.setText(StringUtil.genericPhone(StringUtil.concat(start + number + end)));
			} else {
				etInputNumber.setText(StringUtil.genericPhone(number));
			}

			if (lastCursorPos < oldContent.length()) {
				// 游标不在最开始，操作中间时
				if (startTokenLen < 1) { // 这是因为在号码长度不够4时不会自动增加-
					etInputNumber.setSelection(lastCursorPos + 1);
				} else {
					int tmpTokenLen = StringUtil.countToken(oldContent.substring(0, lastCursorPos), "-");
					// 游标前的数字个数换算成格式化后（xxx-xxxx-xxxx）的位置
					int digits = lastCursorPos - tmpTokenLen + 1;
					etInputNumber.setSelection(digits + (digits > 7 ? 2 : digits > 3 ? 1 : 0));
				}
			} else {
				etInputNumber.setSelection(etInputNumber.getText().toString().length());
			}
		}
	}

	void deleteNumber(View v) {
		deleteNumber();
	}

	/**
	 * Returning true consumes the long press, so the single-click delete does not also fire.
	 */
	boolean continueDeleteNumber(View v) {
		etInputNumber.setText("");
		return true;
	}

	/**
	 * Removes the character before the cursor and reformats. At cursor 0 nothing happens. Example:
	 * "123-4567" with the cursor at 8 gives start "123-456" with one hyphen, so digits = 8 - 1 - 1
	 * = 6 and the cursor goes to 6 + 1 = 7, the end of the new text.
	 */
	private void deleteNumber() {
		String oldContent = etInputNumber.getText().toString();
		int lastCursorPos = etInputNumber.getSelectionStart();
		if (lastCursorPos > 0) {
			String start = oldContent.substring(0, lastCursorPos - 1);
			String end = oldContent.substring(lastCursorPos);
			etInputNumber.setText(StringUtil.genericPhone(StringUtil.concat(start + end)));
			int tmpTokenLen = StringUtil.countToken(start, "-");
			if (tmpTokenLen > 0) {
				int digits = lastCursorPos - tmpTokenLen - 1;
				etInputNumber.setSelection(digits + (digits > 7 ? 2 : digits > 3 ? 1 : 0));
			} else {
				etInputNumber.setSelection(lastCursorPos - 1);
			}
		}

	}

	private void initSound() {
		mAudioManager = (AudioManager) this.getSystemService(Context.AUDIO_SERVICE);

		// At most 11 sounds play at the same time, on the system stream.
		mSoundPool = new SoundPool(11, AudioManager.STREAM_SYSTEM, 5);
		mSounds.put(0, mSoundPool.load(this, R.raw.sound0, 0));
		mSounds.put(1, mSoundPool.load(this, R.raw.sound1, 0));
		mSounds.put(2, mSoundPool.load(this, R.raw.sound2, 0));
		mSounds.put(3, mSoundPool.load(this, R.raw.sound3, 0));
		mSounds.put(4, mSoundPool.load(this, R.raw.sound4, 0));
		mSounds.put(5, mSoundPool.load(this, R.raw.sound5, 0));
		mSounds.put(6, mSoundPool.load(this, R.raw.sound6, 0));
		mSounds.put(7, mSoundPool.load(this, R.raw.sound7, 0));
		mSounds.put(8, mSoundPool.load(this, R.raw.sound8, 0));
		mSounds.put(9, mSoundPool.load(this, R.raw.sound9, 0));
		mSounds.put(11, mSoundPool.load(this, R.raw.soundx, 0));
		mSounds.put(12, mSoundPool.load(this, R.raw.soundj, 0));
	}

	/**
	 * Scales the volume to 70% of the music stream's current level. Example: max 15 and current 15
	 * give 0.7, and current 0 gives silence. The id must be a key of mSounds, because a missing
	 * key unboxes null.
	 */
	private void play(int id) {
		if (true) {
			int max = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
			int current = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			float value = (float) 0.7 / max * current;
			int snd = mSoundPool.play(mSounds.get(id), value, value, 0, 0, 1.0f);
			mSoundPool.setVolume(snd, value, value);
		}
	}

	/**
	 * Finds the button by the clicked view's id and uses its trimmed label both as the sound key
	 * and as the digit to insert. The sound plays even when addNumber ignores a digit because the
	 * input is full.
	 */
	public void numberClick(View v) {
		String number = ((Button) this.findViewById(v.getId())).getText().toString().trim();
		play(Integer.valueOf(number));
		this.addNumber(number);
	}

	/**
	 * Chains a balance refresh, which stores the value or "--", into checkState02 with the current
	 * input. Both requests use a 2000 ms connect timeout.
	 */
	@Deprecated
	void checkState01() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new CheckBalance(new AsyncCallBack<String>() {
			@Override
			public void callback(State state, String t) {
				if (state == State.SUCCESS) {
					try {
						String str = StringUtil.changeF2Y(t);
						SharedPref sp = new SharedPref(getApplicationContext());
						sp.setValue("virtual_phone_balance", str);
					} catch (Exception e) {
						SharedPref sp = new SharedPref(getApplicationContext());
						sp.setValue("virtual_phone_balance", "--");
						e.printStackTrace();
					}
				} else {
					CustomizeToast.show(getApplication(), state.getMsg(), 1);
					SharedPref sp = new SharedPref(getApplicationContext());
					sp.setValue("virtual_phone_balance", "--");
				}
				checkState02(etInputNumber.getText().toString());
			}
		}, this).setConnectTimeOut(2000).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * Refreshes the virtual phone state and calls only when the fresh status is 1; otherwise it
	 * shows a message. A request failure shows the server message.
	 */
	void checkState02(final String calledNumber) {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new GetVirtualPhoneStatus(new AsyncCallBack<VirtualPhone>() {
			@Override
			public void callback(State state, VirtualPhone t) {
				if (state == State.SUCCESS) {
					HandleBaseData.upateVirtualPhone(MainFramwork.this, t);
					sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
					if (t.getStatus() == 1) {
						call(calledNumber);
					} else {
						// 小号未生效时不能拨打电话
						CustomizeToast.show(MainFramwork.this, "您还未充值或充值还未到帐，请稍候再试。", 1);
					}
				} else {
					CustomizeToast.show(getApplication(), state.getMsg(), 1);
				}
			}
		}, this).setConnectTimeOut(2000).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * The input is cleared and the call bar hidden right after startCall, without waiting for the
	 * callback. On failure, code 339105602 opens the validation page and then shows the message;
	 * code 2314803 shows the message and returns; any other code shows the message.
	 */
	void call(String number) {
		PhoneCaller mPhoneCaller = new PhoneCaller(this, new ICommonCallback<String>() {
			@Override
			public void callback(State mstate, String msg) {
				if (mstate == State.FAILURE) {
					if (mstate.getCode() == 339105602) {
						enterValidatePage();
					} else if (mstate.getCode() == 2314803) {
						CustomizeToast.show(MainFramwork.this, mstate.getMsg(), 2);
						return;
					}
					CustomizeToast.show(MainFramwork.this, mstate.getMsg(), 2);
				}
			}
		});
		mPhoneCaller.startCall(number);
		// 清空输入的号码
		etInputNumber.setText("");
		llCallLayout.setVisibility(View.INVISIBLE);
	}

	void startCall(View v) {
		String calledNumber = etInputNumber.getText().toString();
		checkAndCall(calledNumber);
	}

	/**
	 * Not logged in leads to login; no virtual number leads to the apply-or-bind dialog. With cnet
	 * 1, isValid 0 and status 0 lead to the recharge dialog, and any other combination calls at
	 * once. With any other cnet, isValid 1 and status 0 first refresh the status through
	 * checkState02; otherwise it calls at once.
	 */
	public void checkAndCall(String number) {
		if (StringUtil.isEmpty(HandleBaseData.getUserKey())) {// 未登陆
			enterLogin();
		} else {// 已经登陆
			if (StringUtil.isEmpty(HandleBaseData.getVirtualPhone())) {// 无预占小号
				enterApplyOrBindNumber();
			} else {// 有预占小号
				VirtualPhone vp = HandleBaseData.getVirtualPhone(getApplication());
				if (HandleBaseData.getCnet() == 1) {
					if (vp.getIsValid() == 0 && vp.getStatus() == 0) {// 没有激活过或冻结失败且没充值
						new CustomizeDialog(this).configAlertDialog(false, "提示", "您的小号" + HandleBaseData.getVirtualPhone() + "尚未进行充值，请充值后再使用。", "以后再说", "立即充值",
								new OnPositiveClickListener() {
									@Override
									public void onclick(View v) {
									}
								}, new OnNegativeClickListener() {
									@Override
									public void onclick(View v) {
										String url = "https://pay.example/pay?accNbr=" + HandleBaseData.getVirtualPhone();
										WebActivity.showWeb(MainFramwork.this, url, "充值");
									}
								}, null).show();
					} else {
						call(number);
					}
				} else {
					if (vp.getIsValid() == 1 && vp.getStatus() == 0) {
						checkState02(number);
					} else {
						etInputNumber.getText().toString();
						call(number);
					}
				}
			}
		}
	}

	private void enterApplyOrBindNumber() {
		new CustomizeDialog(this).configAlertDialog(false, null, "您还没有小号，马上领取？", new OnPositiveClickListener() {
			@Override
			public void onclick(View v) {
				Intent intent = new Intent(MainFramwork.this, ApplyOrBindingNumberActivity.class);
				MainFramwork.this.startActivity(intent);
			}
		}, new OnNegativeClickListener() {
			@Override
			public void onclick(View v) {
			}
		}).show();
	}

	void enterValidatePage() {
		Intent intent = new Intent(this, OnlineAuthentication.class);
		startActivity(intent);
	}

	void enterLogin() {
		Intent intent = new Intent(this, LoginActivity.class);
		startActivity(intent);
	}

	/**
	 * Does nothing while an animation runs. The pad stays VISIBLE during the slide-out and becomes
	 * GONE only in onAnimationEnd, so isKeybroadShow stays true until then.
	 */
	public void hideKeyboard(View v) {
		if (anim)
			return;
		if (mViewPager.getCurrentItem() == 0) {
			ivMenuCall.setBackgroundResource(R.drawable.ic_menu_call_records);
		} else {
			ivMenuCall.setBackgroundResource(R.drawable.ic_menu_call_normal);
		}
		if (isKeybroadShow()) {
			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slideout_to_bottom);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					anim = true;
					llCallLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
					llCallLayout.setVisibility(View.INVISIBLE);
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					llDialAnimationLayout.setVisibility(View.GONE);
					anim = false;
				}
			});
			llDialAnimationLayout.startAnimation(animation);
			llCallLayout.setVisibility(View.INVISIBLE);
			LogUtil.debug(getClass(), "hideKeyboard..........................");
		}
	}

	/**
	 * Set when a pad animation starts and cleared when it ends. displayKeyboard, hideKeyboard and
	 * afterTextChanged check it so the pad and call bar are not changed mid-animation.
	 */
	boolean anim = false;

	/**
	 * Acts only on page 0 with the pad hidden. It makes the layout visible before starting the
	 * slide-in. The call bar shows only when the input has text.
	 */
	void displayKeyboard() {
		if (anim)
			return;
		if (!isKeybroadShow() && mViewPager.getCurrentItem() == 0) {
			ivMenuCall.setBackgroundResource(R.drawable.ic_menu_call_records_down);
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					llDialAnimationLayout.setVisibility(View.VISIBLE);
				}
			});

			Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slidein_from_bottom);
			animation.setAnimationListener(new AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {
					anim = true;
				}

				@Override
				public void onAnimationRepeat(Animation animation) {
				}

				@Override
				public void onAnimationEnd(Animation animation) {
					anim = false;
				}
			});
			llDialAnimationLayout.startAnimation(animation);
			if (etInputNumber.getText().length() > 0) {
				llCallLayout.setVisibility(View.VISIBLE);
			} else {
				llCallLayout.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Only VISIBLE counts as shown; the pad is hidden with GONE.
	 */
	boolean isKeybroadShow() {
		return llDialAnimationLayout.getVisibility() == View.VISIBLE;
	}

	public void clearNumberInput() {
		etInputNumber.setText("");
	}

	/**
	 * Passes the input text as entered, hyphens included, as the contact's only number, with a
	 * display name looked up for that number. An empty input only shows a toast.
	 */
	public void addContact(View v) {
		String number = etInputNumber.getText().toString();
		if (StringUtil.isEmpty(number)) {
			CustomizeToast.show(getApplicationContext(), "请输入正确的号码", 1);
		} else {
			Intent i = new Intent(this, ContactAddOrEditActivity.class);
			PhoneContact pc = new PhoneContact();
			List<String> list = new ArrayList<String>();
			list.add(number);
			pc.setNumbersList(list);
			String name = HandleBaseData.getContactNameByPhoneNumber(getApplicationContext(), number);
			pc.setDesplayName(name);
			i.putExtra("serializable_PHONE_CONTACT", pc);
			startActivity(i);
		}
	}

	/**
	 * Opens the message screen for the typed number; an empty input only shows a toast.
	 */
	public void addMessage(View v) {
		String number = etInputNumber.getText().toString();
		if (StringUtil.isEmpty(number)) {
			CustomizeToast.show(getApplicationContext(), "请输入正确的号码", 1);
		} else {
			Intent intent = new Intent(this, MessageDetailActivity.class);
			intent.putExtra("contactNumber", number);
			startActivity(intent);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Forwards the result to the social SDK's single-sign-on handler for this request code; a
		// null handler means the result was not for it.
		UMSsoHandler ssoHandler = UMServiceFactory.getUMSocialService("com.umeng.share").getConfig().getSsoHandler(requestCode);
		if (ssoHandler != null) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

}
