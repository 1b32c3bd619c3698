// SKELETON
package com.talrovik.fiveonenumber.sc.widget;

import java.util.List;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

public class LockPatternView extends View {

	public static class Cell {
	}

	public enum DisplayMode {
		Correct, Wrong
	}

	public interface OnPatternListener {
		void onPatternStart();

		void onPatternCleared();

		void onPatternCellAdded(List<Cell> pattern);

		void onPatternDetected(List<Cell> pattern);
	}

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void clearPattern() {
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
	}

	public void setDisplayMode(DisplayMode mode) {
	}

	public void setOnPatternListener(OnPatternListener listener) {
	}
}
