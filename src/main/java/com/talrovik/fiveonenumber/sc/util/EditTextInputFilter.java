package com.talrovik.fiveonenumber.sc.util;

import android.text.InputFilter;
import android.text.Spanned;

/**
 * Limits an input field to a number of characters: typed or pasted text is cut to what still
 * fits, never splitting a surrogate pair.
 */
public class EditTextInputFilter implements InputFilter {

	private final int mMaxLength;

	public EditTextInputFilter(int maxLength) {
		mMaxLength = maxLength;
	}

	@Override
	public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
		int keep = mMaxLength - (dest.length() - (dend - dstart));
		if (keep <= 0) {
			return "";
		}
		if (keep >= end - start) {
			// Everything fits: keep the input as it is.
			return null;
		}
		keep += start;
		if (Character.isHighSurrogate(source.charAt(keep - 1))) {
			keep--;
			if (keep == start) {
				return "";
			}
		}
		return source.subSequence(start, keep);
	}
}
