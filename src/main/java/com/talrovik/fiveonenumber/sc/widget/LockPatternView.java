/*
 * Turns a finger stroke over a 3x3 grid into an ordered list of distinct cells and draws it. Touch
 * points go through detectAndAddHit, which finds the cell by cellAt and appends it, with any cell
 * it jumped over, to mPattern while mPatternDrawLookup marks it. The list and the grid of flags
 * change together through addCell and clearPattern. onDraw strokes a line through the chosen
 * centres, on to the finger while a stroke is in progress, then colours each circle by whether it
 * is chosen and by the display mode. Listeners are handed copies of the list.
 */
package com.talrovik.fiveonenumber.sc.widget;

import java.util.ArrayList;
import java.util.List;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.HapticFeedbackConstants;
import android.view.MotionEvent;
import android.view.View;

import com.talrovik.fiveonenumber.sc.R;

/**
 * 3x3 gesture pattern view. A finger stroke links the cells it passes over; the cells are drawn as
 * circles joined by a line. The listener hears when a stroke starts, each cell added and the whole
 * pattern when the finger lifts. In DisplayMode.Wrong the chosen cells and the line turn red.
 */
public class LockPatternView extends View {

	/** Aspect values of the "aspect" attribute. */
	private static final int ASPECT_SQUARE = 0;
	/**
	 * LOCK_WIDTH keeps the offered width and limits the height to it; LOCK_HEIGHT does the
	 * reverse.
	 */
	private static final int ASPECT_LOCK_WIDTH = 1;
	private static final int ASPECT_LOCK_HEIGHT = 2;

	/** A cell reaches out to this share of its square for a touch to hit it. */
	private static final float HIT_FACTOR = 0.6f;

	/** One of the nine cells, by row and column (0 to 2). */
	public static class Cell {
		/**
		 * Nine shared instances, so Cell.of gives the same object for the same place; an index
		 * outside 0 to 2 throws ArrayIndexOutOfBoundsException.
		 */
		private static final Cell[][] sCells = new Cell[3][3];
		static {
			for (int i = 0; i < 3; i++) {
				for (int j = 0; j < 3; j++) {
					sCells[i][j] = new Cell(i, j);
				}
			}
		}

		final int row;
		final int column;

		private Cell(int row, int column) {
			this.row = row;
			this.column = column;
		}

		public int getRow() {
			return row;
		}

		public int getColumn() {
			return column;
		}

		public static Cell of(int row, int column) {
			return sCells[row][column];
		}

		@Override
		public String toString() {
			return "(" + row + "," + column + ")";
		}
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

	private OnPatternListener mOnPatternListener;
	/**
	 * Cells in drawing order; at most nine, since a chosen cell is never added twice.
	 */
	private final ArrayList<Cell> mPattern = new ArrayList<Cell>(9);
	/**
	 * [row][column] flags, true for each cell now in mPattern; used to refuse repeats and to
	 * colour circles.
	 */
	private final boolean[][] mPatternDrawLookup = new boolean[3][3];
	private DisplayMode mPatternDisplayMode = DisplayMode.Correct;
	/**
	 * True from the first cell hit until the finger lifts; while set, onDraw runs the line on to
	 * the last touch point.
	 */
	private boolean mPatternInProgress = false;
	private boolean mEnableHapticFeedback = false;
	private float mInProgressX = -1;
	private float mInProgressY = -1;

	private final int mAspect;
	private final int mLineColor;
	private final int mBtnNormalColor;
	private final int mBtnTouchedColor;
	private final int mCircleNormalColor;
	private final int mCircleGreenColor;
	private final int mCircleRedColor;

	private final Paint mCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPathPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Path mPath = new Path();

	public LockPatternView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.LockPatternView);
		mAspect = a.getInt(R.styleable.LockPatternView_aspect, ASPECT_SQUARE);
		mLineColor = a.getColor(R.styleable.LockPatternView_line, 0xFF4CAF50);
		mBtnNormalColor = a.getColor(R.styleable.LockPatternView_btnNormal, 0x33FFFFFF);
		mBtnTouchedColor = a.getColor(R.styleable.LockPatternView_btnTouched, Color.WHITE);
		mCircleNormalColor = a.getColor(R.styleable.LockPatternView_circleNormal, 0xFF9E9E9E);
		mCircleGreenColor = a.getColor(R.styleable.LockPatternView_circleGreen, 0xFF4CAF50);
		mCircleRedColor = a.getColor(R.styleable.LockPatternView_circleRed, 0xFFF44336);
		a.recycle();
		setClickable(true);
		mCirclePaint.setStrokeWidth(4);
		mPathPaint.setStyle(Paint.Style.STROKE);
		mPathPaint.setStrokeJoin(Paint.Join.ROUND);
		mPathPaint.setStrokeCap(Paint.Cap.ROUND);
	}

	public void setOnPatternListener(OnPatternListener listener) {
		mOnPatternListener = listener;
	}

	public void setTactileFeedbackEnabled(boolean enabled) {
		mEnableHapticFeedback = enabled;
	}

	public void setDisplayMode(DisplayMode mode) {
		mPatternDisplayMode = mode;
		invalidate();
	}

	/** Empties the pattern and goes back to DisplayMode.Correct. */
	public void clearPattern() {
		mPattern.clear();
		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				mPatternDrawLookup[i][j] = false;
			}
		}
		mPatternDisplayMode = DisplayMode.Correct;
		mPatternInProgress = false;
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		// With the square aspect a 1080 x 1500 offer becomes 1080 x 1080; an unknown aspect value
		// keeps both sizes.
		switch (mAspect) {
		case ASPECT_SQUARE:
			width = height = Math.min(width, height);
			break;
		case ASPECT_LOCK_WIDTH:
			height = Math.min(width, height);
			break;
		case ASPECT_LOCK_HEIGHT:
			width = Math.min(width, height);
			break;
		}
		setMeasuredDimension(width, height);
	}

	private float cellWidth() {
		// A third of the padded area: width 960 with 30 padding on each side gives 300, so column
		// centres fall at 180, 480 and 780.
		return (getWidth() - getPaddingLeft() - getPaddingRight()) / 3f;
	}

	private float cellHeight() {
		return (getHeight() - getPaddingTop() - getPaddingBottom()) / 3f;
	}

	private float centerX(int column) {
		return getPaddingLeft() + cellWidth() * (column + 0.5f);
	}

	private float centerY(int row) {
		return getPaddingTop() + cellHeight() * (row + 0.5f);
	}

	/** The cell whose circle holds the point, or null. */
	private Cell cellAt(float x, float y) {
		// With 300 pixel cells the reach is 90 either side of a centre, so the bands 90-270,
		// 390-570 and 690-870 hit and the 120 pixel gaps between them hit nothing.
		float hitX = cellWidth() * HIT_FACTOR / 2;
		float hitY = cellHeight() * HIT_FACTOR / 2;
		for (int i = 0; i < 3; i++) {
			if (Math.abs(y - centerY(i)) > hitY) {
				continue;
			}
			for (int j = 0; j < 3; j++) {
				if (Math.abs(x - centerX(j)) <= hitX) {
					return Cell.of(i, j);
				}
			}
		}
		return null;
	}

	/**
	 * Adds the cell under the point when it is not chosen yet. A cell lying exactly between the
	 * last cell and the new one (e.g. the middle one of a row) is added first.
	 */
	private Cell detectAndAddHit(float x, float y) {
		Cell cell = cellAt(x, y);
		if (cell == null || mPatternDrawLookup[cell.row][cell.column]) {
			return null;
		}
		if (!mPattern.isEmpty()) {
			Cell last = mPattern.get(mPattern.size() - 1);
			int dRow = cell.row - last.row;
			int dColumn = cell.column - last.column;
			// A jump of two rows or columns with no step of one: (0,0) to (0,2) adds (0,1) first
			// and (0,0) to (2,2) adds (1,1), but (0,0) to (1,2) has a row step of 1 and adds
			// nothing between.
			if (Math.abs(dRow) != 1 && Math.abs(dColumn) != 1) {
				Cell between = Cell.of(last.row + dRow / 2, last.column + dColumn / 2);
				// A middle cell already chosen is crossed again without being added or changing
				// order.
				if (!mPatternDrawLookup[between.row][between.column]) {
					addCell(between);
				}
			}
		}
		addCell(cell);
		// Felt once per hit, not for a middle cell added on the way.
		if (mEnableHapticFeedback) {
			performHapticFeedback(HapticFeedbackConstants.VIRTUAL_KEY);
		}
		return cell;
	}

	private void addCell(Cell cell) {
		mPatternDrawLookup[cell.row][cell.column] = true;
		mPattern.add(cell);
		if (mOnPatternListener != null) {
			// A copy, so later adds and clears do not change the list the listener holds.
			mOnPatternListener.onPatternCellAdded(new ArrayList<Cell>(mPattern));
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled()) {
			return false;
		}
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Every new touch drops the old pattern and any Wrong display before looking for a
			// cell.
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			// Start is told here only when the down lands on a cell; otherwise moveTo tells it at
			// the first cell reached.
			if (detectAndAddHit(x, y) != null) {
				mPatternInProgress = true;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternStart();
				}
			}
			mInProgressX = x;
			mInProgressY = y;
			invalidate();
			return true;
		case MotionEvent.ACTION_MOVE:
			// Points batched into one move event are replayed in order, so a quick stroke still
			// takes the cells it crossed.
			for (int i = 0; i < event.getHistorySize(); i++) {
				moveTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			moveTo(x, y);
			invalidate();
			return true;
		case MotionEvent.ACTION_UP:
			// Lifting with no cell chosen reports nothing; otherwise the trailing line stops but
			// the cells stay shown until the next touch or clearPattern.
			if (!mPattern.isEmpty()) {
				mPatternInProgress = false;
				if (mOnPatternListener != null) {
					mOnPatternListener.onPatternDetected(new ArrayList<Cell>(mPattern));
				}
				invalidate();
			}
			return true;
		case MotionEvent.ACTION_CANCEL:
			clearPattern();
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternCleared();
			}
			return true;
		}
		return false;
	}

	private void moveTo(float x, float y) {
		if (detectAndAddHit(x, y) != null && !mPatternInProgress) {
			mPatternInProgress = true;
			if (mOnPatternListener != null) {
				mOnPatternListener.onPatternStart();
			}
		}
		mInProgressX = x;
		mInProgressY = y;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		boolean wrong = mPatternDisplayMode == DisplayMode.Wrong;
		float radius = Math.min(cellWidth(), cellHeight()) * HIT_FACTOR / 2;

		if (!mPattern.isEmpty()) {
			mPath.rewind();
			for (int i = 0; i < mPattern.size(); i++) {
				Cell cell = mPattern.get(i);
				if (i == 0) {
					mPath.moveTo(centerX(cell.column), centerY(cell.row));
				} else {
					mPath.lineTo(centerX(cell.column), centerY(cell.row));
				}
			}
			if (mPatternInProgress) {
				mPath.lineTo(mInProgressX, mInProgressY);
			}
			mPathPaint.setColor(wrong ? mCircleRedColor : mLineColor);
			mPathPaint.setStrokeWidth(radius / 4);
			canvas.drawPath(mPath, mPathPaint);
		}

		for (int i = 0; i < 3; i++) {
			for (int j = 0; j < 3; j++) {
				boolean chosen = mPatternDrawLookup[i][j];
				float cx = centerX(j);
				float cy = centerY(i);
				mCirclePaint.setStyle(Paint.Style.STROKE);
				// The ring shows the normal colour when not chosen, red in Wrong mode and green
				// otherwise; the dot only tells chosen from not chosen.
				mCirclePaint.setColor(!chosen ? mCircleNormalColor : wrong ? mCircleRedColor : mCircleGreenColor);
				canvas.drawCircle(cx, cy, radius, mCirclePaint);
				mCirclePaint.setStyle(Paint.Style.FILL);
				mCirclePaint.setColor(chosen ? mBtnTouchedColor : mBtnNormalColor);
				canvas.drawCircle(cx, cy, radius / 3, mCirclePaint);
			}
		}
	}
}
