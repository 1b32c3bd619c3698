/*
 * Loads the blacklist of the user's virtual number with one request and keeps it in a single list
 * shared with BlacklistAdapter. Every refresh clears and refills that list, then notifies the
 * adapter. The list is fetched once at creation and again only when the add screen returns
 * RESULT_OK. The no-data text is toggled after every response, whether it succeeded or not.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.BlacklistAdapter;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.GetBlackbackList;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.BlackPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 黑名单：the virtual number's blacklist from the server. Each row's remove button is handled by
 * BlacklistAdapter; the add button opens AddContactToBlacklistActivity and the list is fetched
 * again when it reports RESULT_OK.
 */
public class BlacklistActivity extends BaseActivity {

	/**
	 * This request code ties the add screen's result back to onActivityResult.
	 */
	private static final int REQUEST_CODE_ADD_BLACK = 1;

	@ViewAnnotation(id = R.id.personal_blacklist_btn_back, onClick = "onClick")
	private Button mbtnBack;
	@ViewAnnotation(id = R.id.personal_blacklist_btn_add, onClick = "onClick")
	private Button mbtnAdd;
	@ViewAnnotation(id = R.id.personal_blacklist_lv_list)
	private ListView mlvList;
	@ViewAnnotation(id = R.id.personal_blacklist_tv_nodata)
	private TextView mtvNodata;

	/**
	 * The adapter is given this list itself, so it is only changed in place.
	 */
	private List<BlackPhone> mBlackPhones = new ArrayList<BlackPhone>();
	private BlacklistAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_blacklist);
		// The adapter is created after setContentView because mlvList is only injected there.
		mAdapter = new BlacklistAdapter(this, mBlackPhones, R.layout.adapter_blacklist_item);
		mlvList.setAdapter(mAdapter);
		getBlacklist();
	}

	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.personal_blacklist_btn_back:
			finish();
			break;
		case R.id.personal_blacklist_btn_add:
			startActivityForResult(new Intent().setClass(this, AddContactToBlacklistActivity.class),
					REQUEST_CODE_ADD_BLACK);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled add screen, or any other request code, leaves the list as it is.
		if (requestCode == REQUEST_CODE_ADD_BLACK && resultCode == Activity.RESULT_OK) {
			getBlacklist();
		}
	}

	/**
	 * 获取黑名单列表
	 */
	private void getBlacklist() {
		// Both numbers are read from HandleBaseData on each call, so a refresh uses the current
		// user and virtual number.
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("userNo", HandleBaseData.getUserNumber());
		params.put("virtualPhone", HandleBaseData.getVirtualPhone());
		new GetBlackbackList(new AsyncCallBack<List<BlackPhone>>() {
			@Override
			public void callback(State state, List<BlackPhone> t) {
				if (state == State.SUCCESS) {
					// The list is cleared and refilled in place, and a null result ends as an
					// empty list.
					mBlackPhones.clear();
					if (t != null) {
						mBlackPhones.addAll(t);
					}
					mAdapter.notifyDataSetChanged();
				} else {
					// On failure the old rows stay and only a message is shown.
					CustomizeToast.show(BlacklistActivity.this, state.getMsg(), 1);
				}
				// This runs on both outcomes, so a failed first fetch, with the list still empty,
				// shows the no-data text.
				updateListView(mBlackPhones);
			}
		}, this).setNeedDialog(false, null).postExecute(params, HandleBaseData.getUserKey());
	}

	/**
	 * Shows the list, or the no-data text when it is empty.
	 */
	public void updateListView(List<BlackPhone> list) {
		// A null list is treated like an empty one.
		if (list == null || list.isEmpty()) {
			mtvNodata.setVisibility(View.VISIBLE);
			mlvList.setVisibility(View.GONE);
		} else {
			mtvNodata.setVisibility(View.GONE);
			mlvList.setVisibility(View.VISIBLE);
		}
	}
}
