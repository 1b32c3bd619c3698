/*
 * A Dialog built by calling one of the config methods, which inflates a layout, sets it as the
 * content, binds views into fields and records DIALOG_TYPE. Each config method returns this for
 * chaining before show(). The alert variants wire confirm and cancel buttons that dismiss first
 * and then call optional listeners. The notice variants hide the cancel button and call their
 * positive listener without a null check. The progress variant starts a rotating image.
 * DIALOG_TYPE gates later calls: updateProgress needs a progress dialog, setNegativeButton needs
 * an alert dialog, and show throws while no config has run.
 */
package com.talrovik.fiveonenumber.sc.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * 自定义对话框类
 * 
 */
public class CustomizeDialog extends Dialog {

	/**
	 * Stays 0 until a config method sets it to TYPE_ALERT (1), TYPE_NOTICE (2) or TYPE_PROGRESS
	 * (3). show() relies on 0 meaning "not configured".
	 */
	public int DIALOG_TYPE;
	private TextView tv_message;
	private TextView tv_title;
	private TextView tv_dialog_progress_notice;
	private ImageView iv_dialog_progress;
	/**
	 * The inner OnClickListener dismisses the dialog through this reference.
	 */
	public CustomizeDialog mInstance = this;
	public static final int TYPE_ALERT = 1;
	public static final int TYPE_NOTICE = 2;
	public static final int TYPE_PROGRESS = 3;
	
	private Button btn_confirm;
	private Button btn_cancel;
	private Button btn_close;
	/**
	 * This name shadows DialogInterface.OnClickListener inside this class, so "new
	 * OnClickListener()" here means this type. An anonymous subclass that overrides onClick
	 * replaces the default dismiss, as the notice close buttons do.
	 */
	public abstract class OnClickListener implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			mInstance.dismiss();

		}
	}
	/**
	 * These listener callbacks run after the dialog has already been dismissed.
	 */
	public interface OnPositiveClickListener {
		void onclick(View v);
	}
	public interface OnNegativeClickListener {
		void onclick(View v);
	}
	public interface OnCloseClickListener {
		void onclick(View v);
	}
	/**
	 * Constructor
	 */
	public CustomizeDialog(Context context) {
		this(context, R.style.dialog);
	}
	public CustomizeDialog(Context context, boolean cancelable,
			DialogInterface.OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}
	public CustomizeDialog(Context context, int theme) {
		super(context, theme);
	}
	
	/* Customize AlertDialog */
	/**
	 * 设置普通的操作Dialog(对话框)
	 * 
	 * @param isCancelable
	 * @param title
	 * @param message
	 * @param onPositiveClickListener
	 * @param onNegativeClickListener
	 * @return
	 */
	public CustomizeDialog configAlertDialog(boolean isCancelable,
			final String title, final String message,
			final OnPositiveClickListener onPositiveClickListener,
			final OnNegativeClickListener onNegativeClickListener) {
		// The title and message are set only when non-empty, so otherwise the layout's own text
		// stays.
		this.setCancelable(isCancelable);
		View parentView = getLayoutInflater().inflate(R.layout.dialog_alert_layout, null);
		this.setContentView(parentView);
		tv_title = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_title);
		tv_message = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_message);
		btn_confirm = (Button) parentView.findViewById(R.id.dialog_alert_btn_confirm);
		btn_cancel = (Button) parentView.findViewById(R.id.dialog_alert_btn_cancel);
		
		// The dialog is dismissed before the listener runs, and a null listener just closes it.
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
				
				if(null != onPositiveClickListener){
					onPositiveClickListener.onclick(v);
				}
			}
		});
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
				
				if(null != onNegativeClickListener){
					onNegativeClickListener.onclick(v);
				}
			}
		});
		if (!TextUtils.isEmpty(title)) {
			this.tv_title.setText(title);
		} 
		if (!TextUtils.isEmpty(message)) {
			this.tv_message.setText(message);
		} 
		DIALOG_TYPE = TYPE_ALERT;
		return this;
	}
	
	public CustomizeDialog configAlertDialog(boolean isCancelable,
			final String title, final String message,final String  confirmMessage,final String  cancleMessage,
			final OnPositiveClickListener onPositiveClickListener,
			final OnNegativeClickListener onNegativeClickListener,
			final OnCloseClickListener onCloseClickListener) {
		this.setCancelable(isCancelable);
		View parentView = getLayoutInflater().inflate(R.layout.dialog_alert_layout, null);
		this.setContentView(parentView);
		tv_title = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_title);
		tv_message = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_message);
		// In this overload btn_confirm takes the view with the cancel id and btn_cancel the one
		// with the confirm id. The positive text and listener therefore land on the layout's
		// cancel button.
		btn_confirm = (Button) parentView.findViewById(R.id.dialog_alert_btn_cancel);
		btn_cancel = (Button) parentView.findViewById(R.id.dialog_alert_btn_confirm);
		btn_close = (Button) parentView.findViewById(R.id.dialog_alert_btn_close);
		
		// A button whose text is null or empty is hidden. The close button shows only when a close
		// listener is given.
		btn_confirm.setVisibility(StringUtil.isEmpty(confirmMessage)?View.GONE:View.VISIBLE);
		btn_cancel.setVisibility(StringUtil.isEmpty(cancleMessage)?View.GONE:View.VISIBLE);
		btn_close.setVisibility(null == onCloseClickListener?View.GONE:View.VISIBLE);
		
		this.btn_confirm.setText(confirmMessage);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
				
				if(null != onPositiveClickListener){
					onPositiveClickListener.onclick(v);
				}
			}
		});
		
		this.btn_cancel.setText(cancleMessage);
		btn_cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
				
				if(null != onNegativeClickListener){
					onNegativeClickListener.onclick(v);
				}
			}
		});
		
		btn_close.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
				
				if(null != onCloseClickListener){
					onCloseClickListener.onclick(v);
				}
			}
		});
		if (!TextUtils.isEmpty(title)) {
			this.tv_title.setText(title);
		} 
		if (!TextUtils.isEmpty(message)) {
			this.tv_message.setText(message);
		} 
		DIALOG_TYPE = TYPE_ALERT;
		return this;
	}
	
	
	
	/* Customize NoticeDialog */
	
	/**
	 * 设置只要确定取消按钮的Dialog(对话框)
	 * 
	 * @param isCancelable
	 * @param isCloseable
	 * @param message
	 * @param onPositiveClickListener
	 * @return
	 */
	public CustomizeDialog configNoticeDialog(boolean isCancelable,
			Boolean isCloseable,final String message,
			final OnPositiveClickListener onPositiveClickListener) {
		// This variant leaves the title as the layout defines it.
		this.setCancelable(isCancelable);
		View parentView = getLayoutInflater().inflate(R.layout.dialog_alert_layout, null);
		this.setContentView(parentView);

		tv_message = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_message);
		btn_confirm = (Button) parentView.findViewById(R.id.dialog_alert_btn_confirm);
		// The cast requires the confirm button's parent to be a LinearLayout. The left margin is
		// zeroed because the cancel button beside it is hidden.
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.btn_confirm.getLayoutParams();
		lp.leftMargin = 0;
		this.btn_confirm.setLayoutParams(lp);
		this.btn_cancel = (Button) parentView.findViewById(R.id.dialog_alert_btn_cancel);
		this.btn_cancel.setVisibility(View.GONE);
		this.tv_title = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_title);
		tv_message.setText(message);
		btn_close = (Button) parentView.findViewById(R.id.dialog_alert_btn_close);
		// isCloseable is a Boolean and is unboxed here, so passing null throws
		// NullPointerException.
		btn_close.setVisibility(isCloseable ?View.VISIBLE:View.GONE);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
				
				
				// The listener is not null-checked: a null listener throws when the button is
				// clicked, after the dismiss.
				onPositiveClickListener.onclick(v);
				
			}
		});
		// The override replaces the inherited dismiss, so it calls dismiss itself.
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
			}
		});

		DIALOG_TYPE = TYPE_NOTICE;
		return this;
	}
	/**
	 * 设置只要确定取消按钮的Dialog(对话框)
	 * 
	 * @param isCancelable
	 * @param title
	 * @param message
	 * @param positive the positive
	 * @param onPositiveClickListener
	 * @return
	 */
	public CustomizeDialog configNoticeDialog(boolean isCancelable,final String title,final String message,
			final String  positive,final OnPositiveClickListener onPositiveClickListener) {
		this.setCancelable(isCancelable);
		View parentView = getLayoutInflater().inflate(R.layout.dialog_alert_layout, null);
		this.setContentView(parentView);
		
		tv_message = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_message);
		btn_confirm = (Button) parentView.findViewById(R.id.dialog_alert_btn_confirm);
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) this.btn_confirm.getLayoutParams();
		lp.leftMargin = 0;
		this.btn_confirm.setLayoutParams(lp);
		this.btn_confirm.setText(positive);
		this.btn_cancel = (Button) parentView.findViewById(R.id.dialog_alert_btn_cancel);
		this.btn_cancel.setVisibility(View.GONE);
		this.tv_title = (TextView) parentView.findViewById(R.id.dialog_alert_tv_dialog_title);
		// The title and message are set even when empty, unlike the alert variants.
		tv_title.setText(title);
		tv_message.setText(message);
		btn_close = (Button) parentView.findViewById(R.id.dialog_alert_btn_close);
		// The close button is always hidden in this variant, so the listener below cannot be
		// reached from the screen.
		btn_close.setVisibility(View.GONE);
		btn_confirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
				
				onPositiveClickListener.onclick(v);
				
			}
		});
		btn_close.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				CustomizeDialog.this.dismiss();
			}
		});
		
		DIALOG_TYPE = TYPE_NOTICE;
		return this;
	}

	/* Customize ProgressDialog */
	/**
	 * 设置进度弹框 Dialog
	 * 
	 * @param isCancelable
	 * @param message
	 * @return
	 */
	@SuppressLint("InflateParams")
	public CustomizeDialog configProgressDialog(boolean isCancelable, String message) {
		this.setCancelable(isCancelable);

		View parentView = getLayoutInflater().inflate(R.layout.dialog_progress_layout, null);
		this.setContentView(parentView);

		// Only this config binds iv_dialog_progress and tv_dialog_progress_notice. tv_message
		// stays unset for a progress dialog.
		this.iv_dialog_progress = (ImageView) parentView.findViewById(R.id.dialog_progress_layout_iv_progress);
		this.tv_dialog_progress_notice = (TextView) parentView.findViewById(R.id.dialog_progress_tv_notice);
		
		// The linear interpolator makes the looping rotation turn at an even speed.
		Animation operatingAnimation = AnimationUtils.loadAnimation(getContext(), R.anim.rotate_center_repeat);
		
        LinearInterpolator lin = new LinearInterpolator(); 
        operatingAnimation.setInterpolator(lin); 
        iv_dialog_progress.startAnimation(operatingAnimation);
        
		if (!TextUtils.isEmpty(message))
			tv_dialog_progress_notice.setText(message);

		DIALOG_TYPE = TYPE_PROGRESS;
		return this;
	}
	
	/**
	 * 设置Dialog的文字内容
	 * 
	 * @param string
	 */
	public void updateProgress(String string) {
		// Only a progress dialog has the notice view set.
		if (DIALOG_TYPE != TYPE_PROGRESS) {
			throw new IllegalArgumentException("The dialog type isn't progressDialog"
					+ ", you should call 'showProgressDialog()' method first!");
		}

		tv_dialog_progress_notice.setText(string);
	}
	
	
	/**
	 * 设置 Dialog 的大小
	 */
	@SuppressWarnings("deprecation")
	private void setSize() {
		WindowManager m = getWindow().getWindowManager();
		Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
		android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
		p.width = (int) (d.getWidth() * 0.9); // 宽度设置为屏幕的0.9
		getWindow().setAttributes(p); // 设置生效
	}

	/**
	 * Set the positive button resource and it's listener
	 * 
	 * @param value
	 * @param onClickListener
	 * @deprecated
	 */
	@Deprecated
	public void setPositiveButton(String value, View.OnClickListener onClickListener) {

		// There is no type check here, so before any config call btn_confirm is null and this
		// throws. The given listener replaces the one that dismissed the dialog, so the dialog no
		// longer closes on its own.
		if (value != null && value.length() > 0)
			btn_confirm.setText(value);
		btn_confirm.setOnClickListener(onClickListener);
	}

	/**
	 * Set the netgative button resource and it's listener
	 * 
	 * @param value
	 * @param onClickListener
	 * @deprecated
	 */
	@Deprecated
	public void setNegativeButton(String value, View.OnClickListener onClickListener) {

		// A notice or progress dialog throws here, even though notice layouts contain a cancel
		// button.
		if (DIALOG_TYPE != TYPE_ALERT) {
			throw new IllegalArgumentException("The dialog type isn't AlertDialog , you should call" + " 'showAlertDialog()' method!");
		}

		if (value != null && value.length() > 0)
			btn_cancel.setText(value);
		btn_cancel.setOnClickListener(onClickListener);
	}

	/**
	 * 设置Dialog的文字内容
	 * 
	 * @param message
	 * @return
	 */
	public CustomizeDialog updateMessage(CharSequence message) {
		// An empty message keeps the old text. A non-empty one fails if no alert or notice config
		// has bound tv_message.
		if (!TextUtils.isEmpty(message)) {
			tv_message.setText(message);
		}
		return this;
	}

	@Override
	public void show() {
		super.show();

		// The check runs after super.show(), so the dialog is already on screen when the exception
		// is thrown.
		if (DIALOG_TYPE < TYPE_ALERT)
			throw new RuntimeException("You should call 'show***Dialog()' method first!");
	}

	public void setView(View view) {
	}

	public void setView(View view, int viewSpacingLeft, int viewSpacingTop, int viewSpacingRight,
			int viewSpacingBottom) {
	}

	public void setIcon(int resId) {
	}

	public void setIcon(Drawable icon) {
	}


}
