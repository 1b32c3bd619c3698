package com.talrovik.fiveonenumber.sc.activity;

import java.util.ArrayList;
import java.util.List;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.talrovik.android.lib.annotation.view.ViewAnnotation;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeToast;
import com.talrovik.fiveonenumber.sc.util.LockPatternUtils;
import com.talrovik.fiveonenumber.sc.widget.LockPatternView;

/**
 * Sets a new gesture pattern: the user draws a pattern of at least four points, taps "继续", draws
 * it again to confirm and taps "确认"; the pattern is then saved with LockPatternUtils and the
 * screen closes with RESULT_OK. "重设" starts over from the first drawing.
 */
public class CreateGesturePasswordActivity extends BaseActivity {

	private static final int MIN_PATTERN_SIZE = 4;

	@ViewAnnotation(id = R.id.gesturepwd_create_text)
	private TextView mtvHeader;
	@ViewAnnotation(id = R.id.gesturepwd_create_lockview)
	private LockPatternView mLockPatternView;
	@ViewAnnotation(id = R.id.reset_btn, onClick = "onClick")
	private Button mbtnReset;
	@ViewAnnotation(id = R.id.right_btn, onClick = "onClick")
	private Button mbtnRight;

	/** The steps of setting a pattern, each with its header text. */
	private enum Stage {
		Introduction(R.string.lockpattern_recording_intro_header),
		ChoiceTooShort(R.string.lockpattern_recording_incorrect_too_short),
		FirstChoiceValid(R.string.lockpattern_pattern_entered_header),
		NeedToConfirm(R.string.lockpattern_need_to_confirm),
		ConfirmWrong(R.string.lockpattern_need_to_unlock_wrong),
		ChoiceConfirmed(R.string.lockpattern_pattern_confirmed_header);

		final int headerMessage;

		Stage(int headerMessage) {
			this.headerMessage = headerMessage;
		}
	}

	private Stage mUiStage = Stage.Introduction;

	/** The first drawing, kept until it is confirmed; null before. */
	private List<LockPatternView.Cell> mChosenPattern = null;

	private Runnable mClearPatternRunnable = new Runnable() {
		public void run() {
			mLockPatternView.clearPattern();
		}
	};

	private LockPatternView.OnPatternListener mChooseNewLockPatternListener = new LockPatternView.OnPatternListener() {

		public void onPatternStart() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
			mtvHeader.setText(R.string.lockpattern_recording_inprogress);
			mtvHeader.setTextColor(Color.WHITE);
		}

		public void onPatternCleared() {
			mLockPatternView.removeCallbacks(mClearPatternRunnable);
		}

		public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
		}

		public void onPatternDetected(List<LockPatternView.Cell> pattern) {
			if (mUiStage == Stage.NeedToConfirm || mUiStage == Stage.ConfirmWrong) {
				// The second drawing must repeat the first cell for cell.
				if (mChosenPattern.equals(pattern)) {
					updateStage(Stage.ChoiceConfirmed);
				} else {
					updateStage(Stage.ConfirmWrong);
				}
			} else if (pattern.size() < MIN_PATTERN_SIZE) {
				updateStage(Stage.ChoiceTooShort);
			} else {
				mChosenPattern = new ArrayList<LockPatternView.Cell>(pattern);
				updateStage(Stage.FirstChoiceValid);
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.view_gesturepassword_create);
		mLockPatternView.setOnPatternListener(mChooseNewLockPatternListener);
		mLockPatternView.setTactileFeedbackEnabled(true);
		updateStage(Stage.Introduction);
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.reset_btn:
			mChosenPattern = null;
			updateStage(Stage.Introduction);
			break;
		case R.id.right_btn:
			if (mUiStage == Stage.FirstChoiceValid) {
				updateStage(Stage.NeedToConfirm);
			} else if (mUiStage == Stage.ChoiceConfirmed) {
				saveChosenPatternAndFinish();
			}
			break;
		}
	}

	/**
	 * Shows the stage: its header, the right button as "继续" (first drawing) or "确认"
	 * (confirming), enabled only when there is a pattern to take on. A too short or unmatched
	 * drawing stays red for 2 s and is then cleared.
	 */
	private void updateStage(Stage stage) {
		mUiStage = stage;
		boolean error = stage == Stage.ChoiceTooShort || stage == Stage.ConfirmWrong;
		mtvHeader.setText(stage.headerMessage);
		mtvHeader.setTextColor(error ? Color.RED : Color.WHITE);
		boolean confirming = stage == Stage.NeedToConfirm || stage == Stage.ConfirmWrong
				|| stage == Stage.ChoiceConfirmed;
		mbtnRight.setText(confirming ? R.string.lockpattern_confirm_button_text
				: R.string.lockpattern_continue_button_text);
		mbtnRight.setEnabled(stage == Stage.FirstChoiceValid || stage == Stage.ChoiceConfirmed);
		mbtnReset.setEnabled(stage != Stage.Introduction);
		// A valid drawing stays on screen until a button is tapped.
		mLockPatternView.setEnabled(stage != Stage.FirstChoiceValid && stage != Stage.ChoiceConfirmed);
		switch (stage) {
		case Introduction:
		case NeedToConfirm:
			mLockPatternView.clearPattern();
			break;
		case ChoiceTooShort:
		case ConfirmWrong:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
			mLockPatternView.postDelayed(mClearPatternRunnable, 2000);
			break;
		default:
			mLockPatternView.setDisplayMode(LockPatternView.DisplayMode.Correct);
			break;
		}
	}

	private void saveChosenPatternAndFinish() {
		LockPatternUtils.getInstance(this).saveLockPattern(mChosenPattern);
		CustomizeToast.show(this, "手势密码设置成功", 1);
		setResult(Activity.RESULT_OK);
		finish();
	}
}
