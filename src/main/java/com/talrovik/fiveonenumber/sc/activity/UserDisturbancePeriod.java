/*
 * Lists the user's do-not-disturb periods, fetched with UserPeriodGet using the user number,
 * virtual phone and user key. Tapping a row opens a bottom popup with delete and modify. Delete
 * calls UserPeriodDelete and drops the row locally on success. Adding or modifying opens
 * ModifyPeriod for a result, and RESULT_OK reloads the list. mUserPeriods is the same list the
 * adapter shows, so it is changed in place and followed by notifyDataSetChanged.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.PeriodAdapter;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.UserPeriodDelete;
import com.talrovik.fiveonenumber.sc.async.impl.UserPeriodGet;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.dialog.SelectPopWindow;
import com.talrovik.fiveonenumber.sc.model.UserPeriod;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 免打扰时间段
 *
 */
public class UserDisturbancePeriod extends BaseActivity  {

	/**
	 * Views and click handlers are bound by these annotations, which name onClick and onItemclick
	 * as strings.
	 */
	@ViewAnnotation(id = R.id.personal_iv_period_back, onClick = "onClick")
	private ImageView mivBack;
	@ViewAnnotation(id = R.id.personal_btn_add_period, onClick = "onClick")
	private Button mbtnAddPeriod;
	/**
	 * 展示时间段的列表
	 */
	@ViewAnnotation(id = R.id.personal_lv_period, onItemClick = "onItemclick")
	private ListView mlvPeriod;
	/**
	 * 时间段列表的adapter
	 */
	private PeriodAdapter mPeriodAdapter;
	/**
	 * 用户免打扰时间段的对象集合
	 */
	private List<UserPeriod> mUserPeriods = new ArrayList<>();
	/**
	 * 没有数据时显示的文字
	 */
	@ViewAnnotation(id = R.id.period_tv_nodata)
	private TextView mtvNodata;
	/**
	 * A single popup window is reused, and each tap gives it new content.
	 */
	private SelectPopWindow mSelectPopWindow;// 弹窗选择功能
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_user_disturbance_period);
		init();
		getPeriods();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * 设置adapter
	 */
	private void init() {
		// The adapter gets the mUserPeriods instance itself. Reassigning the field instead of
		// clearing and refilling it would leave the adapter on the old list.
		mPeriodAdapter = new PeriodAdapter(this, mUserPeriods, R.layout.adapter_period_item);
		mlvPeriod.setAdapter(mPeriodAdapter);
		mSelectPopWindow = new SelectPopWindow(this);
		
	}

	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.personal_iv_period_back:
			finish();
			break;
		case R.id.personal_btn_add_period:
			// Uses request code 1, the same as modify. onActivityResult ignores the code and
			// reloads on any RESULT_OK.
			startActivityForResult(new Intent().setClass(this, ModifyPeriod.class), 1);
			break;
		}
	}

	/**
	 * 点击列表内item事件，显示删除、修改选项
	 * 
	 * @param parent
	 * @param view
	 * @param position
	 * @param id
	 */
	public void onItemclick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes mUserPeriods directly, which works because the adapter shows this same
		// list in order.
		UserPeriod period = mUserPeriods.get(position);
		showFuncOption(period);
	}

	/**
	 * 当从修改时间段界面返回后，重新获取免打扰时间列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any other result code leaves the list as it is.
		if (resultCode == Activity.RESULT_OK) {
			// 刷新列表
			getPeriods();
		}
	}

	/**
	 * 获取免打扰时间段列表
	 */
    private void getPeriods() {
		Map<String,Object> params = new HashMap<>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new UserPeriodGet(new AsyncCallBack<List<UserPeriod>>() {

			@Override
			public void callback(State state, List<UserPeriod> t) {
				if (state == State.SUCCESS) {
					// A non-empty result replaces the contents of the list. An empty success hides
					// the list and shows the no-data text without changing mUserPeriods.
					if (t != null && t.size() > 0) {
						mUserPeriods.clear();
						mUserPeriods.addAll(t);
						mtvNodata.setVisibility(View.GONE);
						mlvPeriod.setVisibility(View.VISIBLE);
						mPeriodAdapter.notifyDataSetChanged();
					} else {//没有数据
						mtvNodata.setVisibility(View.VISIBLE);
						mlvPeriod.setVisibility(View.GONE);
					}
				} else {
					// A failure shows the no-data text and the state's message.
					mtvNodata.setVisibility(View.VISIBLE);
					mlvPeriod.setVisibility(View.GONE);
					CustomizeToast.show(UserDisturbancePeriod.this, state.getMsg(),
							1);
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * 删除免打扰时间段
	 * 
	 * @param period
	 */
	private void deletePeriod(final UserPeriod period) {
		Map<String,Object> params = new HashMap<>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		// The period's id selects which entry the server deletes.
		params.put("id", period.getId());
		new UserPeriodDelete(new AsyncCallBack<Void>() {
			@Override
			public void callback(State state, Void t) {
				// The state message is shown for both success and failure.
				CustomizeToast.show(UserDisturbancePeriod.this, state.getMsg(), 1);
				if (state == State.SUCCESS) {
					mUserPeriods.remove(period);
					mPeriodAdapter.notifyDataSetChanged();
					// When the last period is removed, the list is swapped for the no-data text.
					if (mUserPeriods.isEmpty()) {
						mlvPeriod.setVisibility(View.GONE);
						mtvNodata.setVisibility(View.VISIBLE);
					}
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * 修改免打扰时间段
	 * 
	 * @param period
	 */
	private void modifyPeriod(UserPeriod period) {
		Intent intent = new Intent();
		intent.setClass(this, ModifyPeriod.class);
		Bundle bundle = new Bundle();
		// The period is passed as a Serializable together with a "contact_type" flag of true,
		// using the same request code as add.
		bundle.putSerializable("serializable_period", period);
		bundle.putBoolean("contact_type", true);
		intent.putExtras(bundle);
		startActivityForResult(intent, 1);
	}
	/**
	 * 展示选项的功能,删除，修改
	 * @param period
	 */
	void showFuncOption(final UserPeriod period) {// 显示功能操作按钮
		// One listener serves both options. It dismisses the popup first, then acts by view id on
		// the period captured for this tap.
		View.OnClickListener itemOnClick = new View.OnClickListener() {
			public void onClick(View v) {
				mSelectPopWindow.dismiss();
				if ((v.getId() == R.id.period_ll_delete)) {
					deletePeriod(period);
				} else if (v.getId() == R.id.period_ll_modify) {
					modifyPeriod(period);
				}
			}
		};
		// XML文件布局成为视图对象，可以根据这些视图对象查找元素，然后添加监听事件
		View popWindow = LayoutInflater.from(this).inflate(R.layout.popwindow_modify_period, null);
		popWindow.findViewById(R.id.period_ll_delete).setOnClickListener(itemOnClick);
		popWindow.findViewById(R.id.period_ll_modify).setOnClickListener(itemOnClick);
		mSelectPopWindow.setContentView(popWindow);
		// The popup is anchored to the window's decor view at the bottom of the screen.
		mSelectPopWindow.showAtLocation(getWindow().getDecorView(), Gravity.BOTTOM, 0, 0);
		
	}
}
