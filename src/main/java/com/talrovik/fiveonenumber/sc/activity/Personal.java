// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

public class Personal extends BaseFragment {

	public Personal() {
	}
}
