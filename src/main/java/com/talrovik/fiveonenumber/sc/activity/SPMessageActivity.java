/*
 * Loads the stored type 1 push messages through PushMessageService.QueryAllSP and shows them in a
 * list, or a status text when there are none. loadData shows a reading text first. Its callback
 * refills spMsgs and calls display, which binds the list and marks type 1 messages as read.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.CommonAdapter;
import com.talrovik.fiveonenumber.sc.adapter.ViewHolder;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.model.PushMessage;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.service.PushMessageService;
import com.talrovik.fiveonenumber.sc.util.DateFormat;

import java.util.ArrayList;
import java.util.List;

/**
 * Short messages passed on by the platform (SP messages, tb_push_message type 1), newest first.
 * Opened from the messages tab's SP row and from the SP notification; showing them marks them
 * read.
 */
public class SPMessageActivity extends BaseActivity {

	PushMessageService service;

	@ViewAnnotation(id = R.id.sp_msg_btn_back, onClick = "back")
	Button btnBack;

	@ViewAnnotation(id = R.id.sp_msg_lv_records)
	ListView lvRecords;

	@ViewAnnotation(id = R.id.sp_msg_tv_nodata)
	TextView tvNoData;

	/**
	 * Handed to the adapter without copying; cleared and refilled on every load.
	 */
	List<PushMessage> spMsgs = new ArrayList<PushMessage>();

	void back(View v) {
		finish();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Created before loadData runs, because loadData needs it.
		service = new PushMessageService(this);
		setContentView(R.layout.view_sp_message);
		loadData();
	}

	void loadData() {
		tvNoData.setText("正在读取数据...");
		tvNoData.setVisibility(View.VISIBLE);
		service.QueryAllSP(new ICommonCallback<List<PushMessage>>() {

			@Override
			public void callback(State mstate, List<PushMessage> msg) {
				// Cleared first, so a failed query leaves an empty list, which display shows as no
				// data.
				spMsgs.clear();
				if (mstate == State.SUCCESS) {
					spMsgs.addAll(msg);
				}
				display();
			}

		});
	}

	void display() {
		// Messages are marked read only when at least one was shown; an empty result leaves unread
		// counts as they are.
		if (spMsgs.size() > 0) {
			// Shown messages no longer count as unread (red dot, launcher badge).
			service.updateAllToRead(1);
			tvNoData.setVisibility(View.GONE);
			lvRecords.setVisibility(View.VISIBLE);
			lvRecords.setAdapter(new CommonAdapter<PushMessage>(this, spMsgs, R.layout.adapter_sp_msg_item) {

				@Override
				public void convert(ViewHolder helper, PushMessage item) {
					helper.setText(R.id.sp_msg_item_tv_number, item.getNumber());
					// Dates show as month, day and 24-hour time.
					helper.setText(R.id.sp_msg_item_tv_time, DateFormat.format(item.getDate(), "MM月dd日 HH:mm"));
					helper.setText(R.id.sp_msg_item_tv_content, item.getContent());
				}
			});
		} else {
			tvNoData.setVisibility(View.VISIBLE);
			tvNoData.setText("暂时无短消息");
			lvRecords.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Empties the list that the adapter still references.
		spMsgs.clear();
	}

}
