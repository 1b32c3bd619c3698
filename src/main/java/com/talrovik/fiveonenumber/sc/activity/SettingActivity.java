/*
 * Settings screen that adapts its rows to the signed-in state and the current virtual number, and
 * routes each tap to navigation, an update check, SMS-notice toggling, number cancellation or
 * sign-out. initView reads HandleBaseData to hide or disable rows. When a virtual number exists,
 * it also fetches the SMS-notice status, and the switch's image tag then records the shown state
 * and picks which confirmation dialog the next tap opens. Cancelling or unbinding a number goes
 * through a confirmation dialog into Logoff, whose success clears the stored virtual number,
 * resets login flags in mSharePref and returns to MainFramwork. The nested LogOffDialog keeps its
 * confirm button disabled during an 11-second countdown driven by a CountDownTimer and a Handler.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.GetSmsNoticeStatus;
import com.talrovik.fiveonenumber.sc.async.impl.LogoffVirtualPhone;
import com.talrovik.fiveonenumber.sc.async.impl.SetSmsNoticeStatus;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.WebActivity;
import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;

import java.util.HashMap;
import java.util.Map;

public class SettingActivity extends BaseActivity {

	@ViewAnnotation(id = R.id.personal_setting_btn_setting_back, onClick = "onClick")
	private Button mbtnBack;
	
	@ViewAnnotation(id = R.id.personal_setting_rl_user_agreement, onClick = "onClick")
	private RelativeLayout mrlUserAgreement;
	@ViewAnnotation(id = R.id.personal_setting_rl_help_feedback, onClick = "onClick")
	private RelativeLayout mrlHelpFeedback;
	@ViewAnnotation(id = R.id.personal_setting_rl_log_off, onClick = "onClick")
	private RelativeLayout mrlUserLogoff;
	@ViewAnnotation(id = R.id.personal_setting_rl_skills, onClick = "onClick")
	private RelativeLayout mrlUseSkills;
	@ViewAnnotation(id = R.id.personal_settng_rl_version_check, onClick = "onClick")
	private RelativeLayout mrlVersionCheck;
	@ViewAnnotation(id = R.id.personal_setting_rl_about, onClick = "onClick")
	private RelativeLayout mrlAbout;
	@ViewAnnotation(id = R.id.personal_setting_tv_exit, onClick = "onClick")
	private TextView mtvExit;
    @ViewAnnotation(id = R.id.personal_setting_tv_update)
    private TextView tvUpdate;
    
    @ViewAnnotation(id=R.id.personal_setting_logoff_translucence)
	private ImageView mivLogoffTrans;
	@ViewAnnotation(id=R.id.personal_setting_tv_logoff)
	private TextView mtvLogoff;
	/**
	 * Stays true unless initView finds virtualType 2; onClick uses it to choose between the
	 * countdown LogOffDialog (true) and the *720 unbind prompt (false).
	 */
	private boolean mIsVirtualNumber = true;

	// 是否短信提醒通知
	@ViewAnnotation(id=R.id.personal_settng_rl_notice_setting)
	private RelativeLayout rlNoticeSetting;
	/**
	 * Its tag holds the drawable id currently shown, ic_settings_msg_notice_opened or
	 * ic_settings_msg_notice_closed, and the click listener set in initView switches on that tag.
	 */
	@ViewAnnotation(id=R.id.personal_setting_iv_notice_switch,onClick="onClick")
	private ImageView ivNoticeSwitch;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout is set before any annotated view is touched; rlNoticeSetting is shown only
		// when a user key exists, and initView may hide it again when there is no virtual number.
		setContentView(R.layout.view_setting);
		if(StringUtil.isEmpty(HandleBaseData.getUserKey())){
			rlNoticeSetting.setVisibility(View.GONE);
		}else{
			rlNoticeSetting.setVisibility(View.VISIBLE);
		}
		initView();
		// 友盟更新模块
		UmengUpdateAgent.setUpdateAutoPopup(false);
		UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() {
			@Override
			public void onUpdateReturned(int updateStatus,
					UpdateResponse updateInfo) {
				// The no-update label is hidden on every result and shown again only for status 1,
				// so a found update, a timeout or any other status leaves it hidden.
				if (SettingActivity.this.tvUpdate != null) {
					SettingActivity.this.tvUpdate.setVisibility(View.GONE);
				}
				switch (updateStatus) {
				case 0: // has update
					UmengUpdateAgent.showUpdateDialog(SettingActivity.this,
							updateInfo);
					break;
				case 1: // has no update
					if (SettingActivity.this.tvUpdate != null) {
						SettingActivity.this.tvUpdate
								.setVisibility(View.VISIBLE);
					}
					break;
				case 3: // time out
					CustomizeToast.show(SettingActivity.this, "网络连接不可用",
							1);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * Applies two independent checks in order: a missing user key hides the exit entry, and a
	 * missing user key or virtual number covers the cancel row with the translucent image,
	 * disables it and hides the notice row. Only with a virtual number does it apply the
	 * business-type rules and load the notice status.
	 */
	private void initView(){
		if(StringUtil.isEmpty(HandleBaseData.getUserKey())){
			mtvExit.setVisibility(View.GONE);
			mivLogoffTrans.setVisibility(View.VISIBLE);
			mrlUserLogoff.setEnabled(false);
			rlNoticeSetting.setVisibility(View.GONE);
		}
		
		if(StringUtil.isEmpty(HandleBaseData.getVirtualPhone())){
			mivLogoffTrans.setVisibility(View.VISIBLE);
			mrlUserLogoff.setEnabled(false);
			rlNoticeSetting.setVisibility(View.GONE);
		}else{
			//免费业务不能关闭小号
			if(HandleBaseData.getVirtualPhone(SettingActivity.this)!=null&&HandleBaseData.getVirtualPhone(SettingActivity.this).getBusiType()==2){
				mrlUserLogoff.setVisibility(View.GONE);
			}
			//实卡小号不能注销
			if(HandleBaseData.getVirtualPhone(SettingActivity.this)!=null&&HandleBaseData.getVirtualPhone(SettingActivity.this).getVirtualType()==2){
				mIsVirtualNumber = false;
				mtvLogoff.setText("小号解绑");
			}
			
			//获取是否短信提醒
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("userNo", HandleBaseData.getUserNumber());
			params.put("virtualPhone", HandleBaseData.getVirtualPhone());
			// The tag is preset to opened so a tap before the status request returns already has
			// an Integer to switch on; the callback then overwrites it, showing closed for any
			// failure or a false result.
			ivNoticeSwitch.setTag(R.drawable.ic_settings_msg_notice_opened);
			new GetSmsNoticeStatus(new AsyncCallBack<Boolean>() {
				@Override
				public void callback(State state, Boolean t) {
					
					if(state==State.SUCCESS && t){
						ivNoticeSwitch.setBackgroundResource(R.drawable.ic_settings_msg_notice_opened);
						ivNoticeSwitch.setTag(R.drawable.ic_settings_msg_notice_opened);
					}else{
						ivNoticeSwitch.setBackgroundResource(R.drawable.ic_settings_msg_notice_closed);
						ivNoticeSwitch.setTag(R.drawable.ic_settings_msg_notice_closed);
					}
				}
			},SettingActivity.this).postExecute(params, HandleBaseData.getUserKey());
			
			ivNoticeSwitch.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag, not the image, selects the dialog: closed offers to open, opened
					// offers to close. In both dialogs the negative-button listener is the one
					// that calls setSmsNotice, while the positive one does nothing.
					switch ((Integer) v.getTag()) {
					case R.drawable.ic_settings_msg_notice_closed:
						new CustomizeDialog(SettingActivity.this)
								.configAlertDialog(false, "您确定要开启消息提醒？", "消息提醒是在您每天产生第一条短信时才发送", "以后再说", "立即开启", new CustomizeDialog.OnPositiveClickListener() {

									@Override
									public void onclick(View v) {

									}
								}, new CustomizeDialog.OnNegativeClickListener() {
									
									@Override
									public void onclick(View v) {
										setSmsNotice(true);
									}
								},null)
								.show();
						break;
					case R.drawable.ic_settings_msg_notice_opened:
						new CustomizeDialog(SettingActivity.this)
								.configAlertDialog(false, "您确定要关闭消息提醒？", "消息提醒是在您每天产生第一条短信时才发送", "以后再说", "立即关闭", new CustomizeDialog.OnPositiveClickListener() {

									@Override
									public void onclick(View v) {

									}
								}, new CustomizeDialog.OnNegativeClickListener() {
									
									@Override
									public void onclick(View v) {
										setSmsNotice(false);
									}
								},null)
								.show();
						break;
					default:
						break;
					}
				}
			});
		}
	}
	
	/**
	 * Sends the requested state as operType, "0" to open and "1" to close, with the user key. The
	 * icon and tag change only when the call succeeds and returns true; otherwise a toast shows
	 * the state's message and the switch keeps its previous state.
	 */
	void setSmsNotice(final boolean isOpen){
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		params.put("operType", isOpen?"0":"1");
		new SetSmsNoticeStatus(new AsyncCallBack<Boolean>() {

			@Override
			public void callback(State state, Boolean t) {
				if(state==State.SUCCESS && t){
					if(isOpen){
						ivNoticeSwitch.setBackgroundResource(R.drawable.ic_settings_msg_notice_opened);
						ivNoticeSwitch.setTag(R.drawable.ic_settings_msg_notice_opened);
					}else{
						ivNoticeSwitch.setBackgroundResource(R.drawable.ic_settings_msg_notice_closed);
						ivNoticeSwitch.setTag(R.drawable.ic_settings_msg_notice_closed);
					}
				}else{
					CustomizeToast.show(SettingActivity.this, state.getMsg(), 1);
				}
			}
		},SettingActivity.this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * Shared handler named in the ViewAnnotation onClick attributes; it dispatches on the view id.
	 */
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personal_setting_btn_setting_back:
			finish();
			break;
		case R.id.personal_setting_rl_user_agreement:
			WebActivity.showWeb(SettingActivity.this, "http://203.0.113.10:8080/vpn/Explain.html", "用户协议");
			break;
		case R.id.personal_setting_rl_help_feedback:
			goHelpAndFeedBack();
			break;
		case R.id.personal_setting_rl_log_off:
			// Cancelling requires both a virtual number and a user key; without either, the tap
			// does nothing.
			if (!StringUtil.isEmpty(HandleBaseData.getVirtualPhone())&&!StringUtil.isEmpty(HandleBaseData.getUserKey())) {
				// busiType 1 cannot be cancelled here: the notice tells the user to cancel in
				// person in the number's home area, named via getAreaName. Every other type goes
				// through Logoff after a confirmation.
				if(HandleBaseData.getVirtualPhone(SettingActivity.this).getBusiType()==1){
					new CustomizeDialog(SettingActivity.this)
					.configNoticeDialog(false, "提示", "请凭有效身份证到小号归属地"+HandleBaseData.getAreaName()+"电信营业厅注销小号", "我知道了", new CustomizeDialog.OnPositiveClickListener() {
						@Override
						public void onclick(View v) {
						}
					})
					.show();
				}else{
					String virtualTips = "残忍注销小号后，将无法继续使用该小号";
					String realNumberTips = "您确定要解绑吗？\n请先在"+StringUtil.genericPhone(HandleBaseData.getVirtualPhone())+"拨打 *720，然后再确定解绑。";
					
					// A virtual number gets the countdown dialog, whose confirm calls Logoff. A
					// bound real card must first dial *720 from the number formatted by
					// genericPhone before confirming.
					if(mIsVirtualNumber){
						LogOffDialog dialog = new LogOffDialog(SettingActivity.this);
						dialog.configAlertDialog(false, null, virtualTips, "确定", "取消", new LogOffDialog.PositiveClickListener() {

									@Override
									public void onclick(View v) {
										Logoff();
									}
								}, new LogOffDialog.NegativeClickListener() {
									@Override
									public void onclick(View v) {
									}
								});
						dialog.show();
						
					}else{
						new CustomizeDialog(SettingActivity.this)
						.configAlertDialog(false, null, realNumberTips,
								"已拨打*720", "取消", new CustomizeDialog.OnPositiveClickListener() {
									@Override
									public void onclick(View v) {
										Logoff();
									}
								}, new CustomizeDialog.OnNegativeClickListener() {
									@Override
									public void onclick(View v) {
									}
								},null)
						.show();
					}
				}
			}
			
			break;
		case R.id.personal_setting_rl_skills:
			startActivity(new Intent().setClass(this, UseSkillsActivity.class));
			break;
		case R.id.personal_settng_rl_version_check:
			// The result of this check arrives in the update listener registered in onCreate.
			UmengUpdateAgent.forceUpdate(this);
			break;
		case R.id.personal_setting_rl_about:
			goAbout();
			break;
		case R.id.personal_setting_tv_exit:
			new CustomizeDialog(this).configAlertDialog(false, null, "您确定退出当前账号吗？", new CustomizeDialog.OnPositiveClickListener() {

				@Override
				public void onclick(View v) {

					// Full sign-out: the relogin flags are set first, then both user data and
					// virtual-number data are cleared before returning to the main screen.
					setConfigRelogin();///* 重新登录 */
					HandleBaseData.clearUserData();//清空用户数据
					HandleBaseData.clearVirtualPhone();//清空当前小号信息
					goToMain();

				}
			}, new CustomizeDialog.OnNegativeClickListener() {

				@Override
				public void onclick(View v) {
				}
			}).show();
			
			break;
		default:
			break;
		}
	}

	private void goAbout() {
		startActivity(new Intent().setClass(this, AboutActivity.class));
	}

	private void goHelpAndFeedBack() {
		startActivity(new Intent().setClass(this, HelpAndFeedbackActivity.class));
	}

	// 注销小号
	private void Logoff() {
		// Posts the current user number and virtual number with the user key. Success is judged by
		// the state alone, since the Boolean is not read; any SUCCESS runs exit, and other states
		// show the state's message as a toast.
		Map<String, Object> params = new HashMap<String, Object>();
		String userNumber = HandleBaseData.getUserNumber();
		String virtualNumber = HandleBaseData.getVirtualPhone();
		String userKey = HandleBaseData.getUserKey();
		params.put("userNo", userNumber);
		params.put("virtualPhone", virtualNumber);
		new LogoffVirtualPhone(new AsyncCallBack<Boolean>() {
			@Override
			public void callback(State state, Boolean t) {
				if(state==State.SUCCESS){
					exit();
				}else{
					CustomizeToast.show(SettingActivity.this, state.getMsg(), 1);
				}
			}
		}, SettingActivity.this).setNeedDialog(false, null).postExecute(params, userKey);
	}

	/**
	 * Unlike the exit button, this clears only the stored virtual number and keeps the user data.
	 * finish inside goToMain does not stop this method, so setConfigRelogin still runs afterwards.
	 */
	private void exit() {
		HandleBaseData.clearVirtualPhone();
		goToMain();
		setConfigRelogin();/* 重新登录 */
	}

	/*
	 * 重新登录
	 */
	private void setConfigRelogin() {
		// All three flags are written together: graphic lock and authentication are turned off,
		// and login is turned on.
		mSharePref.setValue("graphic_lock", false);
		mSharePref.setValue("login", true);
		mSharePref.setValue("authentication", false);
	}

	private void goToMain() {
		Intent intent = new Intent();
		// finish removes the settings screen, so Back does not return to it after sign-out or
		// cancellation.
		intent.setClass(this, MainFramwork.class);
		startActivity(intent);
		finish();
	}

	private void clearVirtualData() {
		HandleBaseData.deleteVirtualPhone(SettingActivity.this);
	}
	
	
	

	
	
	/**
	 * Alert dialog whose confirm button unlocks only after a countdown. configAlertDialog must run
	 * before show, because show throws while DIALOG_TYPE still holds its default 0.
	 */
	static class LogOffDialog extends Dialog
	{
		public static final int TYPE_ALERT = 1;
		public static final int TYPE_NOTICE = 2;
		public static final int TYPE_PROGRESS = 3;

		public int DIALOG_TYPE;
		private ImageView iv_dialog_progress;
		private TextView tv_title, tv_message,
						 tv_dialog_progress_notice;
		private Button btn_cancel,btn_confirm,btn_close;
		/**
		 * Set by every constructor so the inner OnClickListener can dismiss this dialog.
		 */
		public LogOffDialog mInstance;

		public LogOffDialog(Context context, int theme) {
			super(context, theme);
			this.mInstance = this;
		}
		public LogOffDialog(Context context, boolean cancelable,
				DialogInterface.OnCancelListener cancelListener) {
			super(context, cancelable, cancelListener);
			this.mInstance = this;
		}
		
		/**
		 * Uses the R.style.dialog theme; the other constructors take the theme or cancel behaviour
		 * from the caller.
		 */
		public LogOffDialog(Context context) {
			this(context, R.style.dialog);
			this.mInstance = this;
		}
		
		public LogOffDialog configAlertDialog(boolean isCancelable,
				String title, String message, String confirmMessage,
				String cancleMessage,
				final PositiveClickListener onPositiveClickListener,
				final NegativeClickListener onNegativeClickListener) {
			// Each call replaces the whole content with a fresh dialog_alert_layout, so texts and
			// listeners from an earlier call are dropped.
			this.setCancelable(isCancelable);
			View parentView = getLayoutInflater().inflate(
					R.layout.dialog_alert_layout, null);
			setContentView(parentView);
			
			tv_title = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_title);
			tv_message = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_message);
			
			// btn_confirm is bound to the view with id dialog_alert_btn_cancel, and btn_cancel to
			// dialog_alert_btn_confirm; the countdown in show disables and relabels whichever view
			// btn_confirm holds.
			btn_confirm = (Button) parentView.findViewById(R.id.dialog_alert_btn_cancel);
			btn_cancel = (Button) parentView.findViewById(R.id.dialog_alert_btn_confirm);
			
			btn_confirm.setText(confirmMessage);
			// Each button dismisses the dialog before calling its listener; a null listener only
			// dismisses.
			btn_confirm.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogOffDialog.this.dismiss();
					if (onPositiveClickListener != null)
						onPositiveClickListener.onclick(v);
				}
			});
			// 取消
			btn_cancel.setText(cancleMessage);
			btn_cancel.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					LogOffDialog.this.dismiss();
					if (onNegativeClickListener != null)
						onNegativeClickListener.onclick(v);
				}
			});
			// 标题
			if (!TextUtils.isEmpty(title))
				this.tv_title.setText(title);
			// 内容
			if (!TextUtils.isEmpty(message))
				this.tv_message.setText(message);
			
				// Marks the dialog as configured; show and setNegativeButton both check this
				// value.
				this.DIALOG_TYPE = TYPE_ALERT;
			return this;
		}
		
		
		public void updateProgress(final String string){
			// Only valid for TYPE_PROGRESS; any other type throws IllegalArgumentException before
			// the progress text view is touched.
			if(DIALOG_TYPE != TYPE_PROGRESS)throw new IllegalArgumentException("The dialog type isn't progressDialog, you should call '" + "showProgressDialog()" + "' method first!");
			tv_dialog_progress_notice.setText(string);
		}
		
		private void setSize(){
			WindowManager m = getWindow().getWindowManager();  
			Display d = m.getDefaultDisplay();
			WindowManager.LayoutParams p = getWindow().getAttributes();
			p.width = (int) (d.getWidth() * 0.9);
			getWindow().setAttributes(p); 
		}
		
		/**
		 * 自定义Dialog的按钮，默认为确定
		 *
		 */
		@Deprecated
		public void setPositiveButton(final String value,View.OnClickListener onClickListener){
			// A null or empty value keeps the current label; the listener replaces the one set by
			// configAlertDialog.
			if(value != null && value.length() > 0)this.btn_confirm.setText(value);
			this.btn_confirm.setOnClickListener(onClickListener);
		}
		
		/**
		 * 自定义取消按钮的事件
		 */
		@Deprecated
		public void setNegativeButton(final String value,View.OnClickListener onClickListener){
			// Requires TYPE_ALERT, meaning configAlertDialog has run and btn_cancel is bound.
			if(this.DIALOG_TYPE != TYPE_ALERT)throw new IllegalArgumentException("The dialog type isn't AlertDialog" + " , you should call '" + "showAlertDialog()" + "' method!");
			if(value != null && value.length() > 0)this.btn_cancel.setText(value);
			this.btn_cancel.setOnClickListener(onClickListener);
		
		}
		
		@Override
		public void show() {
			super.show();
			// The check runs after super.show, so an unconfigured dialog is already on screen when
			// the RuntimeException is thrown. Every show starts a new timer.
			if(this.DIALOG_TYPE < TYPE_ALERT)throw new RuntimeException("You should call 'show***Dialog()' method first!");
			// 确定按钮倒计时 11 秒后才可点击
			new CountDownTimer(11000,1000) {
				// Ticks every second for 11 seconds, and each tick sends what 0 with the whole
				// seconds left in arg1. For example, 7400 ms left gives arg1 7 and the label
				// 确定(7S); the finish sends what 1.
				public void onTick(long millisUntilFinished) {
					dialogHandler.obtainMessage(0, (int)(millisUntilFinished / 1000) , 0).sendToTarget(); 
				}

				public void onFinish() {
					dialogHandler.obtainMessage(1).sendToTarget(); 
				}
			}.start();
		}
		
		/**
		 * Created with the looper of the thread that builds the dialog, the UI thread here, so
		 * handleMessage can update the buttons. what 0 keeps confirm disabled with a seconds
		 * label, and what 1 restores 确定 and enables it.
		 */
		Handler dialogHandler = new Handler(){
	    	public void handleMessage(android.os.Message msg) {
	    		switch (msg.what) {
				case 0:
					btn_confirm.setEnabled(false);
					btn_confirm.setText("确定("+msg.arg1+"S)");
					break;
				case 1:
					btn_confirm.setText("确定");
					btn_confirm.setEnabled(true);
					break;
				default:
					break;
				}
	    	}
	    };
		
	    /**
	     * Dismisses the owning dialog through mInstance when clicked; a subclass that overrides
	     * onClick must call super to keep that behaviour.
	     */
	    public abstract class OnClickListener implements android.view.View.OnClickListener
		{
			@Override
			public void onClick(View v) {
				mInstance.dismiss();
			}

		}
	    
	    /**
	     * Callback types for configAlertDialog's confirm and cancel taps; each receives the
	     * clicked button view.
	     */
	    interface PositiveClickListener{
	    	public void onclick(View v);
	    }
	    interface NegativeClickListener{
	    	public void onclick(View v);
	    }
}
	
}
