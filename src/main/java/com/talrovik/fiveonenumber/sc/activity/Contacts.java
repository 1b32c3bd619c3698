// SKELETON
package com.talrovik.fiveonenumber.sc.activity;

public class Contacts extends BaseFragment {

	public Contacts() {
	}
}
