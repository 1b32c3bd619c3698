/*
 * Shows a call popup as an overlay window through the WindowManager: a top banner for outgoing
 * calls and a centered panel for incoming calls, each with a close button. getInstance hands out
 * one shared object, but it re-runs init and rebuilds the SharedPref on every call, so the layout
 * params and stored context come from the latest caller. The shown flag is stored in SharedPref.
 * The show methods check it to refuse a second overlay, and hidePopupWindow clears it after
 * removing the view. The view, window manager and context are static, so every caller works on the
 * same overlay.
 */
package com.talrovik.fiveonenumber.sc.dialog;

import android.content.Context;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * 全局弹窗
 */
@SuppressWarnings("deprecation")
public class CallerViewDialog {
	@SuppressWarnings("unused")
	private final static String LOG_TAG = "WindowUtils";
	/**
	 * The last view added to the window. getShown treats null here as "not shown" whatever the
	 * stored flag says.
	 */
	private static View mView = null;
	private static WindowManager mWindowManager = null;
	private static Context mContext = null;
	
	SharedPref mSharedPref;
	Context context;

	/**
	 * Rebuilt by every init call; each show method then sets width, height and gravity before
	 * adding the view.
	 */
	WindowManager.LayoutParams mParams ;
	/**
	 * 当前是否显示Toast
	 */
	static Boolean isShown = false;
	private static final Object bool = 1;
	static int count = 0;
	
	//单例
	private static volatile CallerViewDialog singleton = null; 

	CallerViewDialog() {}

	/**
	 * The lock guards creation only, with a second null check inside it so two racing threads
	 * build one object. The init and SharedPref lines after it run on every call, outside the
	 * lock.
	 */
	public static CallerViewDialog getInstance(Context context) {
		if (singleton == null) {
			synchronized (CallerViewDialog.class) {
				if (singleton == null) {
					singleton = new CallerViewDialog();
				}
			}
		}
		singleton.init(context);
		singleton.mSharedPref = new SharedPref(context);
		return singleton;
	}

	public void init(Context context){		
		// 获取WindowManager
		mContext = context.getApplicationContext();
		mWindowManager = (WindowManager) mContext
				.getSystemService(Context.WINDOW_SERVICE);
		//params
		mParams = new WindowManager.LayoutParams();
		// The TYPE_TOAST window with the not-focusable flags lays the overlay over other apps
		// without taking key focus from the app underneath.
		mParams.type = WindowManager.LayoutParams.TYPE_TOAST;
		int flag = WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
				| WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.flags = flag;
		// 设置效果为背景透明.
		mParams.format = PixelFormat.TRANSLUCENT; 
	}
	
	/**
	 * The shown state lives in SharedPref under "call_pop_whown", not in isShown. It counts only
	 * while this process holds a view, so a flag left by an ended process blocks no popup.
	 */
	void setShown(boolean isshow){
		mSharedPref.setValue("call_pop_whown", isshow);
	}
	
	boolean getShown(){		
		boolean isshow= mSharedPref.getValue("call_pop_whown", Boolean.class).booleanValue();
		return isshow && null != mView;
	}
	

	/**
	 * 外拨弹窗显示
	 * 
	 * @param num
	 */
	
	public void showOutGoingDialog(String num) {
		// Return early while a view is attached, so a second overlay is never stacked on the
		// first.
		if (getShown()) {return ;}
		 setShown(true);
		mParams.width = WindowManager.LayoutParams.MATCH_PARENT;
		// The banner is 40% of the display height, truncated to an int: a 1920 px tall display
		// gives 768.
		mParams.height= ((Double) (mWindowManager.getDefaultDisplay().getHeight() * 0.4)).intValue();
		mParams.gravity = Gravity.TOP;
		mView = setOutgoingView(mContext, num);
		mWindowManager.addView(mView, mParams);		
	}

	/**
	 * 来电弹窗显示
	 */
	public void showIncomingDialog() {
		if (getShown()) {return ;}
		 setShown(true);			
		mView = setIncomingView(mContext);
		// The width is taken from the display height, not its width: a 1920 px tall display gives
		// a panel 960 px wide.
		mParams.width = ((Double) (mWindowManager.getDefaultDisplay().getHeight() * 0.5)).intValue();
		mParams.height=WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.gravity = Gravity.CENTER;
		mWindowManager.addView(mView, mParams);	
	}
	
	
	
	/**
	 * 移除view
	 */
	public void hidePopupWindow() {
		// A failure in removeView is printed and swallowed, and the flag is still cleared
		// afterwards.
		if(getShown() && null != mView){
			try {
				mWindowManager.removeView(mView);
			} catch (Exception e) {
				e.printStackTrace();
			}
			 setShown(false);
		}		
	}
	
	/**
	 * 外拨弹窗显示
	 * @param context
	 * @param num
	 * @return
	 */
	View setOutgoingView(Context context, String num) {
		
		LayoutInflater li = LayoutInflater.from(context);
		View result = li.inflate(R.layout.dialog_outgoing, null);
		Button close=(Button) result.findViewById(R.id.outgoing_btn_close);
		TextView tv_num=(TextView) result.findViewById(R.id.outgoing_tv_number);
		TextView tv_name=(TextView) result.findViewById(R.id.outgoing_tv_name);
		// The number is formatted by StringUtil.genericPhone, and the contact lookup uses the
		// stored application context.
		tv_num.setText(StringUtil.genericPhone(num));
		String name=HandleBaseData.getContactNameByPhoneNumber(mContext, num);
		if (!StringUtil.isEmpty(name)) {
			tv_name.setText(name);
		}else{
			tv_name.setText("");
		}
		TextView tv_move=(TextView) result.findViewById(R.id.outgoing_tv_move);
		TextView tv_person_move=(TextView) result.findViewById(R.id.outgoing_tv_person_move);
		
		// Two looping animations from resources. Only the rotation gets the linear interpolator,
		// so it turns at a constant speed.
		Animation operatingAnimation = AnimationUtils.loadAnimation(mContext, R.anim.rotate_center_repeat);
		Animation operatingAnimationImg = AnimationUtils.loadAnimation(mContext, R.anim.calling_center_repeat); 
        LinearInterpolator lin = new LinearInterpolator(); 
        operatingAnimation.setInterpolator(lin); 
        tv_move.startAnimation(operatingAnimation);
        tv_person_move.startAnimation(operatingAnimationImg);
        
        // Closing calls hidePopupWindow on the shared state, which removes this view and clears
        // the stored flag.
        close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
        
		return result;
	}

	/**
	 * 来电弹窗显示
	 * @param context
	 * @return
	 */
	View setIncomingView(Context context) {
		
		LayoutInflater li = LayoutInflater.from(context);
		View result = li.inflate(R.layout.dialog_incoming, null);
		Button close=(Button) result.findViewById(R.id.incoming_btn_close);
		close.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				hidePopupWindow();
			}
		});
        
		return result;
	}
	
	


}
