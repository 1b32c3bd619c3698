package com.talrovik.fiveonenumber.sc.dialog;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * Option pop-up shown across the bottom of the screen. Callers set the content view and show it
 * at Gravity.BOTTOM; a touch outside it or the back key closes it.
 */
public class SelectPopWindow extends PopupWindow {

	public SelectPopWindow(Context context) {
		super(context);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		setOutsideTouchable(true);
		// A background is what lets outside touches and the back key dismiss the window.
		setBackgroundDrawable(new ColorDrawable(0x00000000));
	}

}
