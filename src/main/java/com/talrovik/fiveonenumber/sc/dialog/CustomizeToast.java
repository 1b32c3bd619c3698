/*
 * Shows a text toast that is short when second is 1 or less and long otherwise: 3 gives
 * LENGTH_LONG.
 */
package com.talrovik.fiveonenumber.sc.dialog;

import android.content.Context;
import android.widget.Toast;

public class CustomizeToast {
	static Toast mToast;
	static int duration;
	
	public static void show(Context mContext,String msg,int second){
		duration=second<=1?Toast.LENGTH_SHORT:Toast.LENGTH_LONG;
		mToast=Toast.makeText(mContext, msg, duration);
		mToast.show();
	}
}
