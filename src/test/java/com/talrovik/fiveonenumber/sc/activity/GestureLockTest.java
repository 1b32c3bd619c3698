/*
 * Checks the gesture lock: creating a pattern, unlocking with it, and turning the lock on,
 * changing it and off from the settings screen. Patterns are saved and checked through
 * LockPatternUtils, and the graphic_lock preference records whether the lock is on. draw() sends
 * real touch events, so the lock view's own hit-testing decides which cells are taken. idle()
 * moves the main looper's clock for the retry delays and the lockout countdown. create() performs
 * the draw, continue, draw again, confirm sequence a new pattern needs.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.util.LockPatternUtils;
import com.talrovik.fiveonenumber.sc.widget.LockPatternView;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {

	Application app;
	/**
	 * Application preferences holding the graphic_lock, login and user_key values the tests set
	 * and read.
	 */
	SharedPref pref;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		pref = new SharedPref(app);
	}

	/** Cells numbered 0 to 8, row by row. */
	static List<LockPatternView.Cell> pattern(int... cells) {
		List<LockPatternView.Cell> list = new ArrayList<LockPatternView.Cell>();
		for (int c : cells) {
			// Cell c lies in row c / 3 and column c % 3, so 5 becomes Cell.of(1, 2).
			list.add(LockPatternView.Cell.of(c / 3, c % 3));
		}
		return list;
	}

	/** Draws the cells with one finger stroke across the view. */
	static void draw(View view, int... cells) {
		long t = SystemClock.uptimeMillis();
		// The view is split into a 3 by 3 grid, so it must already have its size. Each point is a
		// cell's centre, so cell 5 lies at x = 2.5w and y = 1.5h.
		float w = view.getWidth() / 3f;
		float h = view.getHeight() / 3f;
		float x = 0;
		float y = 0;
		for (int i = 0; i < cells.length; i++) {
			x = w * (cells[i] % 3 + 0.5f);
			y = h * (cells[i] / 3 + 0.5f);
			// The first cell starts the stroke with ACTION_DOWN and the rest follow as
			// ACTION_MOVE, all stamped with the same time t.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y, 0));
		}
		// The finger lifts at the last point drawn.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, x, y, 0));
	}

	static void idle(long seconds) {
		// idleFor advances the looper clock and runs every task that falls due in that span.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Draws the pattern, taps "继续", draws it again and taps "确认". */
	static void create(CreateGesturePasswordActivity a, int... cells) {
		View lock = a.findViewById(R.id.gesturepwd_create_lockview);
		draw(lock, cells);
		// The first right_btn press keeps the drawing and asks for it again; the second confirms
		// once both drawings match.
		a.findViewById(R.id.right_btn).performClick();
		draw(lock, cells);
		a.findViewById(R.id.right_btn).performClick();
	}

	@Test
	public void unlockCountsDownTriesLocksOutThenOpensHome() {
		// The saved pattern has four cells: 0, 1, 2, 5.
		LockPatternUtils.getInstance(app).saveLockPattern(pattern(0, 1, 2, 5));
		pref.setValue("graphic_lock", true);
		UnlockGesturePasswordActivity a = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		View lock = a.findViewById(R.id.gesturepwd_unlock_lockview);

		// Three cells are too short: a toast is shown and the try is not counted, since the loop
		// below still starts from four tries left.
		draw(lock, 0, 1, 2);
		assertEquals("输入长度不够，请重试", ShadowToast.getTextOfLatestToast());
		for (int i = 1; i <= 5; i++) {
			idle(2);
			draw(lock, 0, 3, 6, 7);
			// Each wrong four-cell pattern lowers the count: 4 after the first, 0 after the fifth.
			assertEquals("密码错误，还可以再输入" + (5 - i) + "次", text(a, R.id.gesturepwd_unlock_text));
		}
		assertEquals("您已5次输错密码，请30秒后再试", ShadowToast.getTextOfLatestToast());
		idle(2);
		// Two seconds into the lockout the view is disabled, the countdown reads 29, and even the
		// right pattern starts nothing.
		assertFalse(lock.isEnabled());
		assertEquals("29 秒后重试", text(a, R.id.gesturepwd_unlock_text));
		draw(lock, 0, 1, 2, 5);
		assertEquals(null, shadowOf(a).getNextStartedActivity());

		// After 30 more seconds the view is enabled again; the right pattern opens MainFramwork
		// and finishes the unlock screen.
		idle(30);
		assertTrue(lock.isEnabled());
		draw(lock, 0, 1, 2, 5);
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFramwork.class.getName(), home.getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void forgotPatternLogsOutAndOpensHome() {
		pref.setValue("graphic_lock", true);
		pref.setValue("user_key", "k");
		UnlockGesturePasswordActivity a = Robolectric.buildActivity(UnlockGesturePasswordActivity.class).setup().get();
		// Forgetting the pattern switches the lock off, sets login, removes user_key and returns
		// home with FLAG_ACTIVITY_CLEAR_TOP set.
		a.findViewById(R.id.gesturepwd_unlock_forget).performClick();
		assertFalse(pref.getValue("graphic_lock", Boolean.class));
		assertTrue(pref.getValue("login", Boolean.class));
		assertEquals(null, pref.getValue("user_key", String.class));
		Intent home = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFramwork.class.getName(), home.getComponent().getClassName());
		assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, home.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP);
		assertTrue(a.isFinishing());
	}

	@Test
	public void lockTurnedOnChangedAndOff() {
		GraphiclockSettingActivity setting = Robolectric.buildActivity(GraphiclockSettingActivity.class).setup().get();
		ShadowActivity shadow = shadowOf(setting);
		setting.findViewById(R.id.personal_setting_btn_graphic_lock).performClick();
		// Turning the lock on starts the create screen for a result. The settings screen shows the
		// lock as on after RESULT_OK is delivered back to it.
		ShadowActivity.IntentForResult toCreate = shadow.getNextStartedActivityForResult();
		assertEquals(CreateGesturePasswordActivity.class.getName(), toCreate.intent.getComponent().getClassName());

		CreateGesturePasswordActivity create = Robolectric.buildActivity(CreateGesturePasswordActivity.class, toCreate.intent).setup().get();
		create(create, 0, 4, 8, 5);
		assertEquals(Activity.RESULT_OK, shadowOf(create).getResultCode());
		assertTrue(create.isFinishing());
		shadow.receiveResult(toCreate.intent, Activity.RESULT_OK, null);
		assertTrue(pref.getValue("graphic_lock", Boolean.class));
		assertEquals(View.VISIBLE, setting.findViewById(R.id.personal_setting_rl_graphic_lock).getVisibility());
		assertEquals("修改图形锁", text(setting, R.id.personal_setting_tv_graphic_lock));

		// Changing: the old pattern unlocks, then a new one is created.
		setting.findViewById(R.id.personal_setting_rl_graphic_lock).performClick();
		// The old pattern must unlock first, and that unlock starts the create screen instead of
		// opening home.
		Intent toUnlock = shadow.getNextStartedActivity();
		UnlockGesturePasswordActivity unlock = Robolectric.buildActivity(UnlockGesturePasswordActivity.class, toUnlock).setup().get();
		draw(unlock.findViewById(R.id.gesturepwd_unlock_lockview), 0, 4, 8, 5);
		Intent toCreateNew = shadowOf(unlock).getNextStartedActivity();
		assertEquals(CreateGesturePasswordActivity.class.getName(), toCreateNew.getComponent().getClassName());
		create(Robolectric.buildActivity(CreateGesturePasswordActivity.class, toCreateNew).setup().get(), 2, 4, 6, 7);
		assertTrue(LockPatternUtils.getInstance(app).checkPattern(pattern(2, 4, 6, 7)));
		// The new pattern replaces the old one in LockPatternUtils.
		assertFalse(LockPatternUtils.getInstance(app).checkPattern(pattern(0, 4, 8, 5)));

		// Pressing the switch again turns the lock off and hides the change row.
		setting.findViewById(R.id.personal_setting_btn_graphic_lock).performClick();
		assertFalse(pref.getValue("graphic_lock", Boolean.class));
		assertEquals(View.GONE, setting.findViewById(R.id.personal_setting_rl_graphic_lock).getVisibility());
	}

	@Test
	public void patternOfFewerThanFourPointsIsRefused() {
		CreateGesturePasswordActivity a = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		View lock = a.findViewById(R.id.gesturepwd_create_lockview);
		// Passing over the middle cell takes it in: 0 to 2 is three cells.
		draw(lock, 0, 2);
		assertEquals("至少连接4个点，请重新绘制", text(a, R.id.gesturepwd_create_text));
		assertFalse(a.findViewById(R.id.right_btn).isEnabled());
		// 0, 2, 5 also passes over 1, giving four cells, so the pattern is kept and right_btn is
		// enabled.
		draw(lock, 0, 2, 5);
		assertEquals("图案已记录", text(a, R.id.gesturepwd_create_text));
		assertTrue(a.findViewById(R.id.right_btn).isEnabled());
	}

	@Test
	public void confirmationMustRepeatThePattern() {
		CreateGesturePasswordActivity a = Robolectric.buildActivity(CreateGesturePasswordActivity.class).setup().get();
		View lock = a.findViewById(R.id.gesturepwd_create_lockview);
		draw(lock, 0, 1, 2, 5);
		a.findViewById(R.id.right_btn).performClick();
		draw(lock, 0, 1, 2, 4);
		// A differing second drawing shows the mismatch text and disables right_btn, so pressing
		// it neither finishes nor saves.
		assertEquals("与上次绘制的图案不一致，请重试", text(a, R.id.gesturepwd_create_text));
		assertFalse(a.findViewById(R.id.right_btn).isEnabled());
		a.findViewById(R.id.right_btn).performClick();
		assertFalse(a.isFinishing());
		assertFalse(LockPatternUtils.getInstance(app).checkPattern(pattern(0, 1, 2, 5)));

		// Redrawing the first pattern allows the confirmation, which saves it and finishes the
		// screen.
		draw(lock, 0, 1, 2, 5);
		a.findViewById(R.id.right_btn).performClick();
		assertTrue(a.isFinishing());
		assertTrue(LockPatternUtils.getInstance(app).checkPattern(pattern(0, 1, 2, 5)));
	}
}
