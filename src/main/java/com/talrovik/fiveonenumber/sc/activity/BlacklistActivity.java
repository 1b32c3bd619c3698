// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

import java.util.List;

import com.talrovik.fiveonenumber.sc.model.BlackPhone;

public class BlacklistActivity extends BaseActivity {

	public void updateListView(List<BlackPhone> list) {
	}
}
