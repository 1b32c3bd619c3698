// SKELETON
package com.talrovik.fiveonenumber.sc.util;

import java.util.List;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.widget.LockPatternView;

public class LockPatternUtils {

	public static LockPatternUtils getInstance(Context context) {
		return null;
	}

	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		return false;
	}
}
