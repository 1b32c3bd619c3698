/*
 * Shows the areas available to the current user in a grid and opens the number list for the tapped
 * area. onCreate binds an empty list to the adapter before loadAttributions runs, and that call's
 * callback appends results into the shared list. A failed load shows the message as a toast and
 * closes the screen.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.AttributionsAdapter;
import com.talrovik.fiveonenumber.sc.async.AsyncCallBack;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.async.impl.GetAttributions;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.model.Area;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.ConfigUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ChooseAttributionsActivity extends BaseActivity {

	@ViewAnnotation(id=R.id.chooseattribution_btn_back,onClick="onClick")
	private Button mbtnBack;
	@ViewAnnotation(id=R.id.login_gv_attributions,onItemClick="lvItemClick")
	private GridView mgvAreas;
	private List<Area> mAreas;
	private AttributionsAdapter mAttributionsAdapter;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_login_attributions);
		initData() ;
		loadAttributions();
	}


	/**
	 * The adapter keeps this list, so loadAttributions adds to it in place and then notifies.
	 */
	private void initData() {
		mAreas = new ArrayList<Area>();
		mAttributionsAdapter = new AttributionsAdapter(this, mAreas, R.layout.adapter_attributions_item);
		mgvAreas.setAdapter(mAttributionsAdapter);
		
	}
	
	public void onClick(View v){
	  switch(v.getId()){
	  case R.id.chooseattribution_btn_back:
		  finish();
		  break;
	  default:
		  break;
	  }
	}
	
	/**
	 * Shows a toast and goes nowhere when there is no network. Otherwise it passes the tapped
	 * area's name, code and id with recommend_number false, so the number list shows its
	 * attribution row and uses this area id.
	 */
	public void lvItemClick(AdapterView<?> parent , View view , int position , long id){
		if(!ConfigUtil.isNetworkConnected(this)){
			CustomizeToast.show(this, "网络连接不可用", 1);
		}else{
			Intent intent = new Intent();
			Area area = mAreas.get(position);
			intent.putExtra("areaName", area.getAreaName());
			intent.putExtra("areaCode", area.getAreaCode());
			intent.putExtra("areaId", area.getAreaId());
			intent.putExtra("recommend_number", false);
			intent.setClass(this, Choose51NumberActivity.class);
			startActivity(intent);
		}
		
	}
	
	
	private void loadAttributions() {
		Map<String, Object> params = new HashMap<String, Object>();
		String number = HandleBaseData.getUserNumber();
		String key = HandleBaseData.getUserKey();
		params.put("userNo", number);
		new GetAttributions(new AsyncCallBack<List<Area>>(){
			@Override
			public void callback(State state, List<Area> result) {
				// Any non-success state closes the screen after the toast; on success a null
				// result leaves the grid empty.
				if(state!=State.SUCCESS){
					CustomizeToast.show(ChooseAttributionsActivity.this, state.getMsg(), 1);
					finish();
				}else{
					if(result!=null){
						mAreas.addAll(result);
						mAttributionsAdapter.notifyDataSetChanged();
					}
				}
			}
		}, this).setNeedDialog(false, null).postExecute(params, key);
	}

}
