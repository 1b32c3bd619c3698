/*
 * Lists stored push messages and deletes one after a long press and confirmation. loadData asks
 * PushMessageService for all messages through a callback, refills the shared pMsgs list and calls
 * display. display either binds a new adapter and marks the messages read, or shows an empty
 * notice. A successful delete reloads everything, so pMsgs keeps matching the rows on screen.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.PushMessageAdapter;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.PushMessage;
import com.talrovik.fiveonenumber.sc.service.ICommonCallback;
import com.talrovik.fiveonenumber.sc.service.PushMessageService;

import java.util.ArrayList;
import java.util.List;

public class PushMessageActivity extends BaseActivity {

	PushMessageService service; 
	
	@ViewAnnotation(id = R.id.push_msg_btn_back, onClick = "back")
	Button btnBack;
	
	@ViewAnnotation(id = R.id.push_msg_lv_records, onItemLongClick = "lvItemLongClick")
	ListView lvRecords;
	
	@ViewAnnotation(id = R.id.push_msg_tv_nodata)
	TextView tvNoData;
	
	/**
	 * Backs the adapter built in display. Long-click positions index straight into it, so it must
	 * hold the same items in the same order as the list view.
	 */
	List<PushMessage> pMsgs = new ArrayList<PushMessage>();
	
	public boolean lvItemLongClick(AdapterView<?> parent, View view,
			int position, long id) {
		// position comes from the list view and is used as an index into pMsgs.
		final PushMessage pm = pMsgs.get(position);
		// 长按删除消息
		new CustomizeDialog(PushMessageActivity.this).configAlertDialog(false,
				null, "您确定删除此条消息吗？",
				new CustomizeDialog.OnPositiveClickListener() {

					@Override
					public void onclick(View v) {
						deleteMsg(pm.getId());
					}
				}, new CustomizeDialog.OnNegativeClickListener() {
					@Override
					public void onclick(View v) {

					}
				}).show();
		// Returning true consumes the long click.
		return true;
	}
	
	void deleteMsg(long id) {
		// A delete count above zero counts as success and triggers a full reload.
		long deleteCount = service.delete(id);
		if(deleteCount > 0) {
			CustomizeToast.show(this, "删除成功", Toast.LENGTH_LONG);
			loadData();
		} else {
			CustomizeToast.show(this, "删除失败", Toast.LENGTH_LONG);
		}
	}
	
	void back(View v) {
		finish();
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The service is created before loadData runs, because loadData calls it at once.
		service = new PushMessageService(this);
		setContentView(R.layout.view_push_message);
		loadData();
	}
	
	void loadData() {
		tvNoData.setText("正在读取数据...");
		tvNoData.setVisibility(View.VISIBLE);
		service.QueryAllPush(new ICommonCallback<List<PushMessage>>() {

			@Override
			public void callback(State mstate, List<PushMessage> msg) {
				// The list is cleared before refilling, so a failed query leaves it empty and
				// display shows the no-message text.
				pMsgs.clear();
				if(mstate == State.SUCCESS) {
					pMsgs.addAll(msg);
				}
				display();
			}
			
		});
	}
	
	void display() {
		if(pMsgs.size() > 0) {
			// Messages are marked read only when at least one was loaded. The argument 2 is passed
			// through unchanged.
			service.updateAllToRead(2);
			tvNoData.setVisibility(View.GONE);
			lvRecords.setVisibility(View.VISIBLE);
			PushMessageAdapter myAdapter = new PushMessageAdapter(this, pMsgs, R.layout.adapter_push_msg_item);
			lvRecords.setAdapter(myAdapter);
		} else {
			tvNoData.setVisibility(View.VISIBLE);
			tvNoData.setText("暂时无消息通知");
			lvRecords.setVisibility(View.GONE);
		}
	}

	protected void onDestroy() {
		super.onDestroy();
		pMsgs.clear();
	}
	
}
