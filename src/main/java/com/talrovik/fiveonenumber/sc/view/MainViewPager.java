package com.talrovik.fiveonenumber.sc.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;

/**
 * Pager of the main screen's four tabs (call records, messages, contacts, personal). The layout
 * names this class so that MainFramwork's @ViewAnnotation field typed MainViewPager matches it
 * exactly; paging, including swiping, is ViewPager's own.
 */
public class MainViewPager extends ViewPager {

	public MainViewPager(Context context) {
		super(context);
	}

	public MainViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

}
