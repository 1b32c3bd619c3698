/*
 * Lists the PlatformInfo entries whose package is installed on the device in an expandable list,
 * or shows a not-found layout when none are. onCreate wires the back button and adapter, then
 * loadData scans the packages once; expanding a group collapses all others, so at most one stays
 * open.
 */
package com.talrovik.fiveonenumber.sc.activity;

import android.app.ExpandableListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

import com.google.gson.Gson;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.adapter.PermissionExpandableAdapter;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PlatformInfo;

import java.util.ArrayList;
import java.util.List;

public class PermissionSettingGuide extends ExpandableListActivity {

	List<PlatformInfo> list = new ArrayList<PlatformInfo>();
	ExpandableListView listview;
	Button btnBack;
	LinearLayout llNoFound;
	PermissionExpandableAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_permission_setting_guide);
		btnBack = (Button) findViewById(R.id.permission_setting_guide_btn_back);
		listview = getExpandableListView();
		llNoFound = (LinearLayout) findViewById(R.id.permission_setting_guide_ll_nofound);
		btnBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				finish();
			}
		});

		// The list is still empty here; loadData fills this same object afterwards.
		adapter = new PermissionExpandableAdapter(this, list);
		listview.setGroupIndicator(null);
		setListAdapter(adapter);
		listview.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {

			@Override
			public void onGroupExpand(int groupPosition) {
				// 展开的时候收起其他的group
				for (int i = 0; i < adapter.getGroupCount(); i++) {
					if (groupPosition != i) {
						listview.collapseGroup(i);
					}
				}

			}
		});
		loadData();
	}

	void updateDisplay() {
		listview.deferNotifyDataSetChanged();

	}

	void scanPkg() {
		// Rebuilt from scratch on each scan, keeping PlatformInfo declaration order.
		this.list.clear();
		for (PlatformInfo info : PlatformInfo.values()) {

			if (this.existPkg(info.pkg)) {
				LogUtil.debug(getClass(), "add info:"
						+ new Gson().toJson(info));
				list.add(info);
			}

		}
	}

	/**
	 * A missing package throws NameNotFoundException, which is printed and reported as false.
	 */
	boolean existPkg(String pkgName) {

		PackageInfo packageInfo = null;
		boolean exist = false;
		try {
			packageInfo = this.getPackageManager().getPackageInfo(pkgName, 0);
			if (packageInfo != null) {
				exist = true;
			}
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return exist;
	}

	/**
	 * True when the package manager resolves an activity for info's package and activity names;
	 * the resolved component is logged.
	 */
	boolean existActivity(PlatformInfo info) {
		Intent intent = new Intent();
		intent.setClassName(info.pkg, info.activity);
		ComponentName cname = intent.resolveActivity(this.getPackageManager());
		if (cname != null) {
			LogUtil.debug(getClass(), "component: " + cname.getClassName() + "  "
					+ cname.getPackageName());
		}
		return cname != null;
	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	void loadData() {
		scanPkg();
		// An empty scan hides the list and shows the not-found layout instead.
		if (list != null && list.size() > 0) {
			this.llNoFound.setVisibility(View.GONE);
			this.listview.setVisibility(View.VISIBLE);
			this.updateDisplay();
		} else {
			this.llNoFound.setVisibility(View.VISIBLE);
			this.listview.setVisibility(View.GONE);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

}
