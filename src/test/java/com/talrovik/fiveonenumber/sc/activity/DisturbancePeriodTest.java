/*
 * Drives the disturbance-period screens against a StubServer: UserDisturbancePeriod lists,
 * switches and deletes periods, and ModifyPeriod adds and edits them. setUp signs in with a second
 * number and keeps the stub's record for it. Its periods map is seeded through period() before the
 * list opens, and read back to check what the screens sent. Each step that reaches the server is
 * followed by settle(). Popups, time pickers and toasts are found through Robolectric shadows.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DisturbancePeriodTest {

	StubServer server;
	StubServer.VNumber number;

	@Before
	public void setUp() {
		server = TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
		// The stub record for 17001000001 holds the periods map that period() fills and that
		// assertions read back.
		number = server.number("17001000001");
	}

	/** Runs the main looper until the server's answer has come back and the condition holds. */
	static void settle(BooleanSupplier done) {
		ServerCalls.finish();
		// The condition is checked once after the calls finish, not polled, so it must already
		// hold then.
		assertTrue(done.getAsBoolean());
	}

	/**
	 * Returns the same object it stores, so later assertions see the fields the app changed on the
	 * stub. Times are HHmm strings, and weeks lists day numbers separated by |. For example,
	 * "|1|3" is shown as 周一,周三, and "7|6" as 周六,周日, in weekday order.
	 */
	StubServer.Period period(int id, String weeks, String start, String end, int valid) {
		StubServer.Period p = new StubServer.Period();
		p.id = id;
		p.weeks = weeks;
		p.startTime = start;
		p.endTime = end;
		p.isValid = valid;
		number.periods.put(id, p);
		return p;
	}

	static String text(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** Taps the row, then the popup item. */
	static void popup(UserDisturbancePeriod a, ListView list, int position, int item) {
		// The row view is built here and passed as the clicked view; the popup is the latest one
		// the application shadow recorded.
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		popup.getContentView().findViewById(item).performClick();
	}

	/** Opens the time picker of the field and sets the time. */
	static void pickTime(ModifyPeriod a, int field, int hour, int minute) {
		a.findViewById(field).performClick();
		TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
		// updateTime alone calls no listener, so the positive button hands the time to the form: 8
		// and 5 show as 08:05 and are saved as 0805.
		picker.updateTime(hour, minute);
		picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
	}

	@Test
	public void periodsListedSwitchedAndDeleted() {
		StubServer.Period work = period(1, "|1|3", "0830", "1800", 1);
		period(2, "7|6", "2200", "0700", 0);
		UserDisturbancePeriod a = Robolectric.buildActivity(UserDisturbancePeriod.class).setup().get();
		final ListView list = a.findViewById(R.id.personal_lv_period);
		settle(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		// 0830 and 1800 are shown with a colon, and isValid 1 checks the box.
		assertEquals("08:30 至 18:00", text(row, R.id.period_tv_time));
		assertEquals("周一,周三", text(row, R.id.period_tv_date));
		assertTrue(((CheckBox) row.findViewById(R.id.period_cb_applied)).isChecked());
		assertEquals("周六,周日", text(list.getAdapter().getView(1, null, list), R.id.period_tv_date));

		// Unchecking row 0 must reach the stub and set that period's isValid to 0.
		row.findViewById(R.id.period_cb_applied).performClick();
		settle(() -> work.isValid == 0);

		// A switch the server refuses goes back to its old state.
		number.periods.remove(2);
		View night = list.getAdapter().getView(1, null, list);
		CheckBox nightBox = night.findViewById(R.id.period_cb_applied);
		nightBox.performClick();
		assertTrue(nightBox.isChecked());
		settle(() -> "该时段不存在".equals(ShadowToast.getTextOfLatestToast()));
		list.getAdapter().getView(1, night, list);
		assertFalse(nightBox.isChecked());

		// Row 0 is period 1. After its deletion the list keeps one row but the stub map is empty,
		// as period 2 was already removed from it.
		popup(a, list, 0, R.id.period_ll_delete);
		settle(() -> list.getAdapter().getCount() == 1);
		assertTrue(number.periods.isEmpty());
	}

	@Test
	public void periodAddedAndEditedWithPickersAndWeekdays() {
		UserDisturbancePeriod a = Robolectric.buildActivity(UserDisturbancePeriod.class).setup().get();
		ShadowActivity shadow = shadowOf(a);
		a.findViewById(R.id.personal_btn_add_period).performClick();
		ShadowActivity.IntentForResult toAdd = shadow.getNextStartedActivityForResult();
		final ModifyPeriod add = Robolectric.buildActivity(ModifyPeriod.class, toAdd.intent).setup().get();
		pickTime(add, R.id.period_modify_et_starttime, 8, 5);
		pickTime(add, R.id.period_modify_et_endtime, 18, 30);
		assertEquals("08:05", text(add.getWindow().getDecorView(), R.id.period_modify_et_starttime));
		// With no weekday chosen, saving shows a toast instead of reaching the server.
		add.findViewById(R.id.personal_btn_add_period_save).performClick();
		assertEquals("请设置星期", ShadowToast.getTextOfLatestToast());
		add.findViewById(R.id.period_modify_iv_monday).performClick();
		add.findViewById(R.id.period_modify_iv_wednesday).performClick();
		add.findViewById(R.id.personal_btn_add_period_save).performClick();
		// The Monday and Wednesday boxes are saved as |1|3, with a separator before each day.
		settle(add::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());
		StubServer.Period saved = number.periods.values().iterator().next();
		assertEquals("0805", saved.startTime);
		assertEquals("1830", saved.endTime);
		assertEquals("|1|3", saved.weeks);

		// Once the result is delivered, the list shows the new period.
		shadow.receiveResult(toAdd.intent, Activity.RESULT_OK, null);
		final ListView list = a.findViewById(R.id.personal_lv_period);
		settle(() -> list.getAdapter().getCount() == 1);
		popup(a, list, 0, R.id.period_ll_modify);
		ShadowActivity.IntentForResult toEdit = shadow.getNextStartedActivityForResult();
		// The editor opens filled from the chosen period, with its start time and its Wednesday
		// box.
		final ModifyPeriod edit = Robolectric.buildActivity(ModifyPeriod.class, toEdit.intent).setup().get();
		assertEquals("08:05", text(edit.getWindow().getDecorView(), R.id.period_modify_et_starttime));
		assertTrue(((CheckBox) edit.findViewById(R.id.period_modify_iv_wednesday)).isChecked());
		pickTime(edit, R.id.period_modify_et_endtime, 20, 0);
		// Ticking Sunday gives 7|1|3, day 7 first. The edit updates the same stub period instead
		// of adding a second one.
		edit.findViewById(R.id.period_modify_iv_sunday).performClick();
		edit.findViewById(R.id.personal_btn_add_period_save).performClick();
		settle(edit::isFinishing);
		assertEquals(1, number.periods.size());
		assertEquals("2000", saved.endTime);
		assertEquals("7|1|3", saved.weeks);
	}
}
