/*
 * Screen for adding a new time period or editing an existing one, built from weekday check boxes
 * plus a start and an end time. When the activity is started with extras, it reads a serialized
 * UserPeriod, switches into edit mode and fills the form from it. Time pickers write "HH:mm" into
 * the two fields. Saving strips the colons, joins the checked days with "|", and sends the result
 * through UserPeriodModify (with the period id) or UserPeriodAdd. On success the activity returns
 * RESULT_OK and closes.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TimePicker;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.UserPeriodAdd;
import com.talrovik.fiveonenumber.sc.async.impl.UserPeriodModify;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.UserPeriod;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.HashMap;
import java.util.Map;

public class ModifyPeriod extends BaseActivity {
	
	/**
	 * Back arrow; its click goes through onClick to checkGoback rather than closing the screen
	 * directly.
	 */
	@ViewAnnotation(id = R.id.personal_iv_period_add_back, onClick = "onClick")
	private ImageView mcbBack;
	
	/**
	 * Row containers for each weekday; no click handler is bound to them here, so only the check
	 * boxes below carry state.
	 */
	@ViewAnnotation(id = R.id.period_modify_sunday)
	private RelativeLayout mrlSunday;
	@ViewAnnotation(id = R.id.period_modify_monday)
	private RelativeLayout mrlMonday;
	@ViewAnnotation(id = R.id.period_modify_tuesday)
	private RelativeLayout mrlTuesday;
	@ViewAnnotation(id = R.id.period_modify_wednesday)
	private RelativeLayout mrlWednesday;
	@ViewAnnotation(id = R.id.period_modify_thursday)
	private RelativeLayout mrlThursday;
	@ViewAnnotation(id = R.id.period_modify_friday)
	private RelativeLayout mrlFriday;
	@ViewAnnotation(id = R.id.period_modify_saturday)
	private RelativeLayout mrlSaturday;
	
	/**
	 * Check box state is the single source for the weeks string built in getPeriodsChecked and
	 * restored in updateView.
	 */
	@ViewAnnotation(id = R.id.period_modify_iv_sunday)
	private CheckBox mcbSunday;
	@ViewAnnotation(id = R.id.period_modify_iv_monday)
	private CheckBox mcbMonday;
	@ViewAnnotation(id = R.id.period_modify_iv_tuesday)
	private CheckBox mcbTuesday;
	@ViewAnnotation(id = R.id.period_modify_iv_wednesday)
	private CheckBox mcbWednesday;
	@ViewAnnotation(id = R.id.period_modify_iv_thursday)
	private CheckBox mcbThursday;
	@ViewAnnotation(id = R.id.period_modify_iv_friday)
	private CheckBox mcbFriday;
	@ViewAnnotation(id = R.id.period_modify_iv_saturday)
	private CheckBox mcbSaturday;
	
	/**
	 * The time fields are filled through a TimePickerDialog opened from onClick, so their text is
	 * expected in "HH:mm" form.
	 */
	@ViewAnnotation(id = R.id.period_modify_et_starttime, onClick = "onClick")
	private EditText metStarttime;
	@ViewAnnotation(id = R.id.period_modify_et_endtime, onClick = "onClick")
	private EditText metEndtime;
	
	@ViewAnnotation(id = R.id.personal_btn_add_period_save, onClick = "onClick")
	private Button mbtnAddPeriod;
	
	/**
	 * Set only in initData; it selects the modify request and makes period.getId() part of the
	 * save parameters.
	 */
	private boolean mIsEdit;
	private UserPeriod period;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_modify_period);
		initData();
	}

	/**
	 * Any extras bundle switches to edit mode, whichever keys it holds; the period is read under
	 * the "serializable_period" key.
	 */
	private void initData() {
		Intent intent = getIntent();
		Bundle bundle = intent.getExtras();
		if(bundle != null){
			mIsEdit = true;
			period = (UserPeriod) bundle.getSerializable("serializable_period");
			updateView(period);
		}
	}

	/**
	 * Days are matched by digit with contains, where 7 is Sunday and 1 to 6 are Monday to
	 * Saturday, so "7|1|3" ticks Sunday, Monday and Wednesday.
	 */
	private void updateView(UserPeriod period) {
		
		String weeks = period.getWeeks();
		String starttime = period.getStartTime();
		String endtime = period.getEndTime();
		
		if(weeks.contains("7")){ mcbSunday.setChecked(true); }
		if(weeks.contains("1")){ mcbMonday.setChecked(true);	}
		if(weeks.contains("2")){ mcbTuesday.setChecked(true);	}
		if(weeks.contains("3")){ mcbWednesday.setChecked(true);	}
		if(weeks.contains("4")){ mcbThursday.setChecked(true);	}
		if(weeks.contains("5")){ mcbFriday.setChecked(true);	}
		if(weeks.contains("6")){ mcbSaturday.setChecked(true);	}
		
		// Stored times are read as "HHmm", so "0830" is shown as "08:30"; at least two characters
		// are needed for substring(0, 2).
		metStarttime.setText(starttime.substring(0, 2) + ":" + starttime.substring(2));
		metEndtime.setText(endtime.substring(0, 2) + ":" + endtime.substring(2));
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personal_iv_period_add_back:
			checkGoback();
			break;
			
		case R.id.personal_btn_add_period_save:
			AddOrModifyPeriod();
			break;
			
		case R.id.period_modify_et_starttime:  // 开始时间
			// The picker opens at 00:00 in 24-hour mode instead of at the field's current value.
			new TimePickerDialog(this,
					android.R.style.Theme_Holo_Light_Panel, new TimePickerDialog.OnTimeSetListener() { // 设置某个时间
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							// Hours and minutes below 10 are zero-padded, so hour 9, minute 5
							// gives "09:05", the same layout updateView produces.
							metStarttime.setText(new StringBuilder().append(hour < 10 ? ("0" + hour) : hour).append(":").append(minute < 10 ? "0" + minute : minute));
						}
					}, 0, 0, true).show();
			break;
			
		case R.id.period_modify_et_endtime: // 结束时间
			new TimePickerDialog(this,
					android.R.style.Theme_Holo_Light_Panel, new TimePickerDialog.OnTimeSetListener() { // 设置某个时间
						@Override
						public void onTimeSet(TimePicker view, int hour, int minute) {
							metEndtime.setText(new StringBuilder().append(hour < 10 ? ("0" + hour) : hour).append(":").append(minute < 10 ? "0" + minute : minute));
						}
					}, 0, 0, true).show();
			break;

		default:
			break;
		}
	}


	/**
	 * Sunday is appended as a bare 7 and every other day with a leading "|". Sunday plus Tuesday
	 * gives "7|2", while Monday alone gives "|1".
	 */
	private StringBuilder getPeriodsChecked() {
		StringBuilder date = new StringBuilder();
		if(mcbSunday.isChecked()){ date.append(7);  }
		if(mcbMonday.isChecked()){ date.append("|1"); }
		if(mcbTuesday.isChecked()){ date.append("|2");  }
		if(mcbWednesday.isChecked()){ date.append("|3"); }
		if(mcbThursday.isChecked()){ date.append("|4");  }
		if(mcbFriday.isChecked()){ date.append("|5");  }
		if(mcbSaturday.isChecked()){ date.append("|6");  }
		return date;
	}
	
	private void AddOrModifyPeriod() {
		// Removing the colon turns "09:05" into "0905", the same "HHmm" form that updateView
		// splits apart.
		String startTime = metStarttime.getText().toString().replace(":", "");
		String endTime = metEndtime.getText().toString().replace(":", "");
		String weeks = getPeriodsChecked().toString();
		
		// Only the first missing value is reported, checked in the order start time, end time,
		// weekdays.
		if(StringUtil.isEmpty(startTime)){
			CustomizeToast.show(ModifyPeriod.this, "请设置开始时间", Toast.LENGTH_LONG);
		}else if(StringUtil.isEmpty(endTime)){
			CustomizeToast.show(ModifyPeriod.this, "请设置结束时间", Toast.LENGTH_LONG);
		}else if(StringUtil.isEmpty(weeks)){
			CustomizeToast.show(ModifyPeriod.this, "请设置星期", Toast.LENGTH_LONG);
		}else{
			Map<String, Object> params = new HashMap<>(); 
			params.put("userNo", HandleBaseData.getUserNumber()); 
			params.put("virtualPhone", HandleBaseData.getVirtualPhone()); 
			// Call and SMS limits are always sent as "1"; the form has no control for them.
			params.put("callLimit", "1"); 
			params.put("smsLimit", "1"); 
			params.put("startTime", startTime); 
			params.put("endTime", endTime); 
			params.put("weeks", weeks); 	
			
			// Edit mode reuses the same parameters and only adds the id of the period passed in
			// through initData.
			if(mIsEdit){
				params.put("id",period.getId());
				new UserPeriodModify(new AsyncCallBack<Void>(){
					@Override public void callback(State state, Void t) {
						// The state message is shown whatever the outcome; the activity stays open
						// unless the state is SUCCESS.
						CustomizeToast.show(ModifyPeriod.this, state.getMsg(), Toast.LENGTH_LONG);
						if(state==State.SUCCESS){
							setResult(Activity.RESULT_OK);
							ModifyPeriod.this.finish();
						}
					}
				}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
			}else{
				new UserPeriodAdd(new AsyncCallBack<Void>(){
					@Override public void callback(State state, Void t) {
						CustomizeToast.show(ModifyPeriod.this, state.getMsg(), Toast.LENGTH_LONG);
						if(state==State.SUCCESS){
							setResult(Activity.RESULT_OK);
							ModifyPeriod.this.finish();
						}
					}
				}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
			}
		}
	}

	/**
	 *   判断是否有编辑内容，有则弹出提示框，否则直接返回
	 */
	private void checkGoback() {
		// Only the two time fields count as edited content; ticked weekday boxes alone do not
		// trigger the confirmation.
		if(StringUtil.isEmpty(metStarttime.getText().toString()) &&
				StringUtil.isEmpty(metEndtime.getText().toString())){
			finish();
		}else{
			CustomizeDialog dialog = new CustomizeDialog(this);
			dialog.configAlertDialog(true, "提示", "你确定要放弃当前编辑吗？", new CustomizeDialog.OnPositiveClickListener() {
				@Override public void onclick(View v) {
					finish();
				}
			}, new CustomizeDialog.OnNegativeClickListener() {
				// Cancelling the dialog does nothing, so the user stays on the form with the edits
				// kept.
				@Override public void onclick(View v) {
				}
			}).show();
		}
	}

	
}
