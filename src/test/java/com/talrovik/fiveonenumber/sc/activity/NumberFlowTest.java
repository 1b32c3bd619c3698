/*
 * Walks the virtual-number flow across activities against a stub server: apply or bind, the number
 * chooser with its paging and claim, the area grid, claiming a selected number, binding a real
 * number by check code, and the registration reminder. Each test signs a user in, opens an
 * activity with open and drives clicks. It then follows the flow by reading the next started
 * intent from the activity's shadow instead of launching it. Claims are checked in three places
 * that must agree: HandleBaseData's in-memory value, the record read with the application context,
 * and the stub server's user record.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;
import com.talrovik.fiveonenumber.tnine.T9ContactService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;


/** Getting a virtual number: apply or bind, choose, claim, bind a real SIM, registration reminder. */
@RunWith(RobolectricTestRunner.class)
public class NumberFlowTest {

	/**
	 * A fresh stub server comes from setUp for each test. Tests seed it with free numbers or other
	 * users' claims, then read back what the app sent.
	 */
	private StubServer mServer;
	private Application mApp;

	@Before
	public void setUp() {
		mServer = TestUsers.server();
		mApp = RuntimeEnvironment.getApplication();
	}

	/**
	 * Spaces are removed before comparing, so only the number's characters count, however the row
	 * groups them.
	 */
	private static String shownNumber(ListView lv, int row) {
		View v = lv.getAdapter().getView(row, null, lv);
		return ((TextView) v.findViewById(R.id.item_51_numbers_number)).getText().toString().replace(" ", "");
	}

	/**
	 * Sets the target class on the caller's intent, so callers pass only extras. That same intent
	 * object becomes the start intent.
	 */
	private <T extends Activity> T open(Class<T> c, Intent extras) {
		return Robolectric.buildActivity(c, extras.setClass(mApp, c)).setup().get();
	}

	@Test
	public void applyOrBindOpensChooserOrBindScreen() {
		TestUsers.signIn("13800000001");
		ApplyOrBindingNumberActivity a = open(ApplyOrBindingNumberActivity.class, new Intent());
		a.findViewById(R.id.applyorbind_number_btn_apply).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(Choose51NumberActivity.class.getName(), next.getComponent().getClassName());
		// Applying as this user asks the chooser for recommended numbers.
		assertTrue(next.getBooleanExtra("recommend_number", false));
		a.findViewById(R.id.applyorbind_number_btn_bind).performClick();
		assertEquals(BindPhoneNumberActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.applyorbind_number_tv_details).performClick();
		assertEquals("详情", shadowOf(a).getNextStartedActivity().getStringExtra("title"));

		// A user on the operator's own network chooses from the stored area with busytype 1.
		TestUsers.signIn("13300000001");
		a = open(ApplyOrBindingNumberActivity.class, new Intent());
		a.findViewById(R.id.applyorbind_number_btn_apply).performClick();
		next = shadowOf(a).getNextStartedActivity();
		// The screen was opened with an empty intent, so the area id, name and busytype sent on
		// must come from stored data for this user.
		assertEquals("1", next.getStringExtra("areaId"));
		assertEquals("成都", next.getStringExtra("areaName"));
		assertEquals(1, next.getIntExtra("busytype", 0));
	}

	@Test
	public void chooserListsPagesAndClaimsNumber() throws Exception {
		TestUsers.signIn("13800000001");
		final Choose51NumberActivity a = open(Choose51NumberActivity.class,
				new Intent().putExtra("recommend_number", true));
		final ListView lv = a.findViewById(R.id.choosenumber_lv_numbers);
		// Loading is asynchronous, so the adapter count is polled until the first page of five is
		// in.
		Waits.until(() -> lv.getAdapter().getCount() == 5);
		assertEquals("17001000001", shownNumber(lv, 0));
		// Recommended lists keep the area bar hidden.
		assertEquals(View.GONE, a.findViewById(R.id.choosenumber_rl_attribution).getVisibility());

		View refresh = a.findViewById(R.id.choosenumber_ll_refresh);
		assertTrue(refresh.isEnabled());
		// Each refresh moves one page of five on, so the first row changes from 17001000001 to
		// 17001000006.
		refresh.performClick();
		assertEquals("17001000006", shownNumber(lv, 0));
		refresh.performClick();
		// From the third page on, recommended lists offer more numbers by area.
		assertEquals(View.VISIBLE, a.findViewById(R.id.choosenumber_ll_more_numbers).getVisibility());
		assertEquals("17002000003", shownNumber(lv, 0));

		// Position 1 on the third page is 17002000004, the number expected to be claimed. The
		// click opens a confirmation dialog, and its confirm button sends the claim.
		lv.performItemClick(null, 1, 1);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		Waits.until(() -> HandleBaseData.getVirtualPhone() != null);

		assertEquals("17002000004", HandleBaseData.getVirtualPhone());
		assertEquals("17002000004", mServer.user("13800000001").number.virtualPhone);
		// The record read with the application context must hold the same number as the in-memory
		// value.
		assertEquals("17002000004", HandleBaseData.getVirtualPhone(mApp).getVirtualPhone());
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(OnlineAuthentication.class.getName(), next.getComponent().getClassName());
		// The ID upload screen is told it was reached from the chooser.
		assertEquals("choosenumber", next.getStringExtra("ID_AUTH_FROM"));
	}

	@Test
	public void ownNetworkClaimLandsOnPersonalTab() throws Exception {
		TestUsers.signIn("13300000001");
		Robolectric.buildService(T9ContactService.class).create();
		final Choose51NumberActivity a = open(Choose51NumberActivity.class,
				new Intent().putExtra("areaId", "1").putExtra("areaName", "成都").putExtra("busytype", 1));
		final ListView lv = a.findViewById(R.id.choosenumber_lv_numbers);
		Waits.until(() -> lv.getAdapter().getCount() == 5);
		lv.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		Waits.until(() -> HandleBaseData.getVirtualPhone() != null);
		Intent next = shadowOf(a).getNextStartedActivity();
		// A busytype 1 claim leads home with the enter_personal action instead of to the ID upload
		// screen.
		assertEquals("enter_personal", next.getStringExtra("action"));

		MainFramwork home = Robolectric.buildActivity(MainFramwork.class, next).setup().get();
		// Idling the main looper runs the posted work. After that the pager must be on item 3, the
		// personal tab.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, ((ViewPager) home.findViewById(R.id.main_vp_viewpager)).getCurrentItem());
	}

	@Test
	public void chooserPagingClampsLastPageAndWraps() throws Exception {
		TestUsers.signIn("13800000001");
		// Area 1 holds eight numbers: a page of five, a last page of three, then back to the first.
		final Choose51NumberActivity a = open(Choose51NumberActivity.class,
				new Intent().putExtra("areaId", "1").putExtra("areaName", "成都"));
		final ListView lv = a.findViewById(R.id.choosenumber_lv_numbers);
		Waits.until(() -> lv.getAdapter().getCount() == 5);
		// The address line puts a province prefix before the area name taken from the intent.
		assertEquals("四川.成都", ((TextView) a.findViewById(R.id.choosenumber_tv_address)).getText().toString());
		View refresh = a.findViewById(R.id.choosenumber_ll_refresh);
		refresh.performClick();
		assertEquals(3, lv.getAdapter().getCount());
		assertEquals("17001000008", shownNumber(lv, 2));
		// This list was opened for an area rather than as recommended, so more-by-area stays
		// hidden even on its second page.
		assertEquals(View.GONE, a.findViewById(R.id.choosenumber_ll_more_numbers).getVisibility());
		refresh.performClick();
		assertEquals(5, lv.getAdapter().getCount());
		assertEquals("17001000001", shownNumber(lv, 0));
	}

	@Test
	public void chooserWithFewNumbersCannotRefresh() throws Exception {
		TestUsers.signIn("13800000001");
		// Area 9 gets a single free number, fewer than one page, so refresh starts disabled.
		mServer.addFreeNumber("9", "17009000001");
		final Choose51NumberActivity a = open(Choose51NumberActivity.class,
				new Intent().putExtra("areaId", "9").putExtra("areaName", "遂宁"));
		final ListView lv = a.findViewById(R.id.choosenumber_lv_numbers);
		Waits.until(() -> lv.getAdapter().getCount() == 1);
		assertFalse(a.findViewById(R.id.choosenumber_ll_refresh).isEnabled());
		// choosing the number leaves refresh off
		lv.performItemClick(null, 0, 0);
		assertFalse(a.findViewById(R.id.choosenumber_ll_refresh).isEnabled());
	}

	@Test
	public void areaReloadedWithFewNumbersFromALaterPageShowsThem() throws Exception {
		TestUsers.signIn("13800000001");
		// Area 9 is seeded, but the screen first opens on area 1 and is moved to page two before
		// the area changes.
		mServer.addFreeNumber("9", "17009000001");
		final Choose51NumberActivity a = open(Choose51NumberActivity.class,
				new Intent().putExtra("areaId", "1").putExtra("areaName", "成都"));
		final ListView lv = a.findViewById(R.id.choosenumber_lv_numbers);
		Waits.until(() -> lv.getAdapter().getCount() == 5);
		a.findViewById(R.id.choosenumber_ll_refresh).performClick();
		assertEquals(3, lv.getAdapter().getCount());
		// Hands the screen an area result directly. Loading area 9 from page two would page past
		// its only number, so the list must start over at its first page.
		a.onActivityResult(1, Activity.RESULT_OK, new Intent().putExtra("areaId", "9").putExtra("areaName", "遂宁"));
		Waits.until(() -> lv.getAdapter().getCount() == 1);
		assertEquals("17009000001", shownNumber(lv, 0));
	}

	@Test
	public void areaWithoutNumbersSaysSo() throws Exception {
		TestUsers.signIn("13800000001");
		final Choose51NumberActivity a = open(Choose51NumberActivity.class,
				new Intent().putExtra("areaId", "77").putExtra("areaName", "无"));
		// Waits first until exactly one list query has reached the server, then until the
		// no-numbers panel shows.
		Waits.until(() -> mServer.requestCount("queryVirtualList") == 1);
		Waits.until(() -> a.findViewById(R.id.choosenumber_ll_none_attribution).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, a.findViewById(R.id.choosenumber_lv_numbers).getVisibility());
	}

	@Test
	public void claimOfNumberTakenMeanwhileShowsServerMessage() throws Exception {
		TestUsers.signIn("13800000001");
		final Choose51NumberActivity a = open(Choose51NumberActivity.class,
				new Intent().putExtra("areaId", "1").putExtra("areaName", "成都"));
		final ListView lv = a.findViewById(R.id.choosenumber_lv_numbers);
		Waits.until(() -> lv.getAdapter().getCount() == 5);
		// A second user claims row 0's number on the server after the list has loaded, so the app
		// still shows a number that is no longer free.
		mServer.signIn("13800000002");
		mServer.giveNumber("13800000002", "17001000001");

		lv.performItemClick(null, 0, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		Waits.until(() -> "该号码已被领取".equals(ShadowToast.getTextOfLatestToast()));
		// The failed claim must store no number and start no further screen.
		assertNull(HandleBaseData.getVirtualPhone());
		assertNull(shadowOf(a).getNextStartedActivity());
	}

	@Test
	public void areaChoiceListsThatAreasNumbers() throws Exception {
		TestUsers.signIn("13800000001");
		final ChooseAttributionsActivity a = open(ChooseAttributionsActivity.class, new Intent());
		final GridView gv = a.findViewById(R.id.login_gv_attributions);
		// The grid must hold four areas, and position 2 is the one named 绵阳.
		Waits.until(() -> gv.getAdapter().getCount() == 4);
		gv.performItemClick(null, 2, 2);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("绵阳", next.getStringExtra("areaName"));
		// The getter defaults to true, so this check passes only if the area path sets
		// recommend_number to false explicitly.
		assertFalse(next.getBooleanExtra("recommend_number", true));

		final Choose51NumberActivity c = Robolectric.buildActivity(Choose51NumberActivity.class, next).setup().get();
		final ListView lv = c.findViewById(R.id.choosenumber_lv_numbers);
		Waits.until(() -> lv.getAdapter().getCount() == 5);
		assertEquals("17002000001", shownNumber(lv, 0));
		// Unlike the recommended list, an area list shows the area bar.
		assertEquals(View.VISIBLE, c.findViewById(R.id.choosenumber_rl_attribution).getVisibility());
	}

	@Test
	public void claimingSelectedNumberLeadsToRegistrationReminder() throws Exception {
		TestUsers.signIn("13800000001");
		Get51NumberActivity a = open(Get51NumberActivity.class,
				new Intent().putExtra("selected_number", "17003000002"));
		assertEquals("17003000002", ((TextView) a.findViewById(R.id.login_tv_51number_show)).getText().toString());
		a.findViewById(R.id.login_btn_get_number_immediately).performClick();
		Waits.until(() -> HandleBaseData.getVirtualPhone() != null);
		assertEquals("17003000002", mServer.user("13800000001").number.virtualPhone);
		// The claimed number's check end time from the server is saved under the deadline key.
		assertEquals(mServer.number("17003000002").checkEndTime,
				new SharedPref(mApp).getValue("deadline", String.class));
		assertEquals(RegisterNameActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void bindingRealNumberNeedsTheRightCode() throws Exception {
		TestUsers.signIn("13800000001");
		final BindPhoneNumberActivity a = open(BindPhoneNumberActivity.class, new Intent());
		final TextView check = a.findViewById(R.id.login_bind_tv_check);
		((EditText) a.findViewById(R.id.login_bind_act_user)).setText("13900000009");
		a.findViewById(R.id.login_bind_btn_verification).performClick();
		// The condition needs both a code issued by the stub server for this number and the label
		// reporting that it was sent.
		Waits.until(() -> mServer.lastCheckCode("13900000009") != null && check.getText().toString().startsWith("验证码已发送"));
		String code = mServer.lastCheckCode("13900000009");

		EditText et = a.findViewById(R.id.login_bind_et_verification);
		// Picks a code that can never equal the issued one: 111111 if the issued code is 000000,
		// otherwise 000000.
		et.setText(code.equals("000000") ? "111111" : "000000");
		a.findViewById(R.id.login_bind_btn_confirm).performClick();
		Waits.until(() -> "验证码错误或已过期".equals(check.getText().toString()));
		// A wrong code must leave the user with no number on the server.
		assertNull(mServer.user("13800000001").number);

		et.setText(code);
		a.findViewById(R.id.login_bind_btn_confirm).performClick();
		Waits.until(() -> HandleBaseData.getVirtualPhone() != null);
		assertEquals("13900000009", mServer.user("13800000001").number.virtualPhone);
		// A bound real number is stored with virtual type 2.
		assertEquals(2, HandleBaseData.getVirtualPhone(mApp).getVirtualType());
		assertEquals(ActivePhoneNumber.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		assertTrue(a.isFinishing());
	}

	@Test
	public void reminderShowsDeadlineAndAreaAndLeadsOn() throws Exception {
		// This number's area is expected to be 绵阳, and the intro must mention it along with the
		// server's check end time.
		TestUsers.signInWithNumber("13800000001", "17002000001");
		RegisterNameActivity a = open(RegisterNameActivity.class, new Intent().putExtra("login_to_valid", true));
		String intro = ((TextView) a.findViewById(R.id.login_register_tv_intro)).getText().toString();
		assertTrue(intro, intro.contains(mServer.number("17002000001").checkEndTime));
		assertTrue(intro, intro.contains("绵阳"));
		a.findViewById(R.id.login_tv_register_hall).performClick();
		assertEquals(PoiSearchActivity.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		a.findViewById(R.id.register_tv_link).performClick();
		assertEquals("http://dwz.cn/2vm2z5", shadowOf(a).getNextStartedActivity().getStringExtra("url"));
		a.findViewById(R.id.login_btn_register_51number_effect).performClick();
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals(MainFramwork.class.getName(), next.getComponent().getClassName());
		// Confirming goes home to the personal tab and closes the reminder.
		assertEquals("enter_personal", next.getStringExtra("action"));
		assertTrue(a.isFinishing());
	}
}
