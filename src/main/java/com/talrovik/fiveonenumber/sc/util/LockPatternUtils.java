package com.talrovik.fiveonenumber.sc.util;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.List;

import android.content.Context;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.widget.LockPatternView;

/**
 * Keeps the gesture pattern. Only the SHA-1 of the cell sequence is stored, in the preference
 * "lock_pattern"; a drawn pattern is checked by comparing its SHA-1 with the stored one.
 */
public class LockPatternUtils {

	private static final String KEY_LOCK_PATTERN = "lock_pattern";

	private SharedPref mSharePref;

	private LockPatternUtils(Context context) {
		mSharePref = new SharedPref(context);
	}

	public static LockPatternUtils getInstance(Context context) {
		return new LockPatternUtils(context);
	}

	/** Saves the pattern in place of the one kept before. */
	public void saveLockPattern(List<LockPatternView.Cell> pattern) {
		mSharePref.setValue(KEY_LOCK_PATTERN, patternToHash(pattern));
	}

	/** True when the pattern is the saved one; false when none is saved. */
	public boolean checkPattern(List<LockPatternView.Cell> pattern) {
		String saved = mSharePref.getValue(KEY_LOCK_PATTERN, String.class);
		return saved != null && saved.equals(patternToHash(pattern));
	}

	/** SHA-1, in hex, of the cells as numbers 0 to 8 (row * 3 + column) in drawing order. */
	private static String patternToHash(List<LockPatternView.Cell> pattern) {
		byte[] cells = new byte[pattern.size()];
		for (int i = 0; i < cells.length; i++) {
			LockPatternView.Cell cell = pattern.get(i);
			cells[i] = (byte) (cell.getRow() * 3 + cell.getColumn());
		}
		try {
			byte[] hash = MessageDigest.getInstance("SHA-1").digest(cells);
			StringBuilder hex = new StringBuilder();
			for (byte b : hash) {
				hex.append(String.format("%02x", b & 0xff));
			}
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new RuntimeException(e);
		}
	}
}
