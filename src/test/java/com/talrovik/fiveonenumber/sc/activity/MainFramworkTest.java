/*
 * Tests the home activity MainFramwork. The dial pad is checked for dash formatting, deletion,
 * cursor handling and its length cap, the view pager for tab switching, and the unread-message
 * counter and back handling. The tests also check ACTION_DIAL intents from other apps and the work
 * the start does with the server: a session check, syncing the number's state, logout when the key
 * was replaced, and the fee dialog for a number held but not yet ordered. open() builds the
 * activity and then completes its pending server calls, so every test reads settled state.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.Message;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.view.MainViewPager;
import com.talrovik.fiveonenumber.sc.view.WebActivity;
import com.talrovik.fiveonenumber.server.StubServer;
import com.talrovik.fiveonenumber.tnine.T9ContactService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainFramworkTest {

	private StubServer mServer;
	private MainFramwork mMain;

	@Before
	public void setUp() {
		mServer = TestUsers.server();
		// MyApplication starts the T9 contact service; Robolectric only records the start.
		Robolectric.buildService(T9ContactService.class).create();
	}

	/** Opens the home screen as the launcher does and lets its server calls answer. */
	static MainFramwork open(Intent intent) {
		MainFramwork main = Robolectric.buildActivity(MainFramwork.class, intent).setup().get();
		// Completing the calls started during setup means server-driven state, such as a synced
		// isValid or a fee dialog, is already in place when open returns.
		ServerCalls.finish();
		return main;
	}

	private MainFramwork open() {
		return mMain = open(new Intent(RuntimeEnvironment.getApplication(), MainFramwork.class));
	}

	/**
	 * Clicks each view in the given order; for digit buttons this types a number one digit at a
	 * time.
	 */
	private void press(int... ids) {
		for (int id : ids) {
			mMain.findViewById(id).performClick();
		}
	}

	private EditText pad() {
		return mMain.findViewById(R.id.main_et_dialog_input_number);
	}

	private void clickDialog(int id) {
		ShadowDialog.getLatestDialog().findViewById(id).performClick();
		ServerCalls.finish();
	}

	@Test
	public void padTabsAndUnreadCounter() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		open();
		press(R.id.dial_btn_number1, R.id.dial_btn_number3, R.id.dial_btn_number8, R.id.dial_btn_number0,
				R.id.dial_btn_number0);
		// Digits 1,3,8,0,0 show as "138-00": a dash follows the third digit, and the call row
		// appears once the pad has text.
		assertEquals("138-00", pad().getText().toString());
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.main_dial_ll_call).getVisibility());
		press(R.id.main_btn_dial_number_delete);
		// Delete removes the last digit, and the dash is placed again for the four digits left.
		assertEquals("138-0", pad().getText().toString());
		mMain.findViewById(R.id.main_btn_dial_number_delete).performLongClick();
		// A long press on delete clears the pad and hides the call row as INVISIBLE.
		assertEquals("", pad().getText().toString());
		assertEquals(View.INVISIBLE, mMain.findViewById(R.id.main_dial_ll_call).getVisibility());

		MainViewPager pager = mMain.findViewById(R.id.main_vp_viewpager);
		int[] tabs = { R.id.main_btn_msg, R.id.main_btn_contact, R.id.main_btn_personal, R.id.main_btn_call };
		for (int i = 0; i < tabs.length; i++) {
			press(tabs[i]);
			// Tabs pressed in the order message, contact, personal, call give pages 1, 2, 3, 0,
			// which is (i + 1) % 4. The call tab is page 0, and returning to it shows the dial
			// layout again.
			assertEquals((i + 1) % 4, pager.getCurrentItem());
		}
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.main_ll_dial_animation_layout).getVisibility());

		Message sms = new Message();
		sms.setAddress("13900000009");
		sms.setThread_id("13900000009");
		sms.setBody("你好");
		new MessageDaoImpl(mMain).insert(sms);
		// After a new SMS is stored, this broadcast makes the home screen recount unread messages;
		// the count becomes "1" and visible.
		mMain.sendBroadcast(new Intent("upate_msg_data"));
		ServerCalls.finish();
		TextView count = mMain.findViewById(R.id.main_tv_msg_count);
		assertEquals("1", count.getText().toString());
		assertEquals(View.VISIBLE, count.getVisibility());
	}

	@Test
	public void digitTypedWithCursorInsideIsFormattedAndCursorFollows() {
		open();
		press(R.id.dial_btn_number1, R.id.dial_btn_number3, R.id.dial_btn_number8, R.id.dial_btn_number0,
				R.id.dial_btn_number0, R.id.dial_btn_number1, R.id.dial_btn_number3);
		// Position 5 in "138-0013" falls just after "138-0".
		pad().setSelection(5);
		press(R.id.dial_btn_number9, R.id.dial_btn_number7);
		// Typing 9 and 7 there gives the digits 138 0 97 013, shown as "138-0970-13", and the
		// cursor follows to 7, just after "138-097".
		assertEquals("138-0970-13", pad().getText().toString());
		assertEquals(7, pad().getSelectionStart());
		press(R.id.main_btn_dial_number_delete);
		// Delete removes the 7 before the cursor; the digits 13809013 show as "138-0901-3", with
		// the cursor at 6, after "138-09".
		assertEquals("138-0901-3", pad().getText().toString());
		assertEquals(6, pad().getSelectionStart());
	}

	@Test
	public void padStopsAtThirteenCharacters() {
		open();
		for (int i = 0; i < 12; i++) {
			press(R.id.dial_btn_number8);
		}
		// Twelve presses keep eleven digits. "888-8888-8888" is 13 characters, and the twelfth
		// press is ignored.
		assertEquals("888-8888-8888", pad().getText().toString());
	}

	@Test
	public void backHidesThePadBeforeLeaving() {
		open();
		View dial = mMain.findViewById(R.id.main_ll_dial_animation_layout);
		// Idling a second lets the pad's opening animation run out before the first back press.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		mMain.onBackPressed();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		// The first back press only hides the dial layout; the activity finishes on the second.
		assertEquals(View.GONE, dial.getVisibility());
		assertFalse(mMain.isFinishing());
		mMain.onBackPressed();
		assertTrue(mMain.isFinishing());
	}

	@Test
	public void dialIntentFromAnotherAppFillsThePad() throws Exception {
		// a new process: the T9 service is not created yet, its static state empty
		Field dao = T9ContactService.class.getDeclaredField("dao");
		dao.setAccessible(true);
		// The field is static, so set takes null as its instance.
		dao.set(null, null);
		T9ContactService.clearContactInfos();
		mMain = open(new Intent(Intent.ACTION_DIAL, Uri.parse("tel:139-0000-0009")));
		assertEquals(0, ((MainViewPager) mMain.findViewById(R.id.main_vp_viewpager)).getCurrentItem());
		assertEquals("139-0000-0009", pad().getText().toString());
		// The dashed number from the tel: URI lands on page 0 with the cursor at its end, position
		// 13.
		assertEquals(13, pad().getSelectionStart());
	}

	@Test
	public void dialIntentWithoutNumberOpensAnEmptyPad() {
		mMain = open(new Intent(Intent.ACTION_DIAL));
		assertEquals(0, ((MainViewPager) mMain.findViewById(R.id.main_vp_viewpager)).getCurrentItem());
		assertEquals("", pad().getText().toString());
		// A non-dial intent delivered later through onNewIntent leaves the pad as it was.
		mMain.onNewIntent(new Intent(Intent.ACTION_VIEW));
		assertEquals("", pad().getText().toString());
	}

	@Test
	public void homeStartChecksSessionAndSyncsNumberState() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		mServer.number("17001000001").isValid = 1;
		open();
		// The start makes one login request, copies the server's isValid of 1 into the local row
		// and keeps the same user key.
		assertEquals(1, mServer.requestCount("login"));
		assertEquals(1, HandleBaseData.getVirtualPhone(mMain).getIsValid());
		assertEquals(mServer.user("13800000001").userKey, HandleBaseData.getUserKey());
	}

	@Test
	public void keyReplacedElsewhereLogsOutAtHomeStart() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		mServer.expireUserKey("13800000001");
		open();
		// After the server replaced the key, the start clears the local user key.
		assertTrue(StringUtil.isEmpty(HandleBaseData.getUserKey()));
	}

	@Test
	public void startUsesStandInsWithoutUpdateOrGuide() {
		open();
		assertNull(ShadowDialog.getLatestDialog());
		assertFalse(mMain.isFinishing());
		// The guide's version key is never stored, so no guide ran.
		assertNull(new com.talrovik.android.lib.sharedpref.SharedPref(mMain).getValue("app_guide_displayed_the_version",
				String.class));
	}

	@Test
	public void preOccupiedNumberIsOrderedOnConfirm() {
		TestUsers.signInWithNumber("18900000001", "17001000001");
		open();
		Dialog fee = ShadowDialog.getLatestDialog();
		// The fee dialog's title shows the held number formatted as 3-4-4. Confirming orders the
		// number, and its status on the server becomes 1.
		assertEquals("已选小号：170-0100-0001",
				((TextView) fee.findViewById(R.id.dialog_alert_tv_dialog_title)).getText().toString());
		clickDialog(R.id.dialog_alert_btn_confirm);
		assertEquals(1, mServer.number("17001000001").status);
	}

	@Test
	public void preOccupiedNumberIsReleasedOnCloseAndCancel() {
		TestUsers.signInWithNumber("18900000001", "17001000001");
		open();
		// Close and then cancel, each on the latest dialog, release the number: the server user
		// has none and the local store is empty.
		clickDialog(R.id.dialog_alert_btn_close);
		clickDialog(R.id.dialog_alert_btn_cancel);
		assertNull(mServer.user("18900000001").number);
		assertTrue(StringUtil.isEmpty(HandleBaseData.getVirtualPhone()));
	}

	@Test
	public void padButtonsOpenContactAndMessageWithTheNumber() {
		open();
		press(R.id.main_btn_dial_add_contact);
		// An empty pad is refused with a toast before anything is opened.
		assertEquals("请输入正确的号码", ShadowToast.getTextOfLatestToast());
		press(R.id.dial_btn_number1, R.id.dial_btn_number3, R.id.dial_btn_number9, R.id.main_btn_dial_add_contact);
		Intent add = shadowOf(mMain).getNextStartedActivity();
		assertEquals(ContactAddOrEditActivity.class.getName(), add.getComponent().getClassName());
		PhoneContact pc = (PhoneContact) add.getSerializableExtra("serializable_PHONE_CONTACT");
		// The typed digits "139" travel in the serialized PhoneContact as its first number.
		assertEquals("139", pc.getNumbersList().get(0));
		press(R.id.main_btn_dial_add_message);
		Intent msg = shadowOf(mMain).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), msg.getComponent().getClassName());
		assertEquals("139", msg.getStringExtra("contactNumber"));
	}

	@Test
	public void unpaidPackageNumberOpensRechargePage() {
		TestUsers.signInWithNumber("18900000001", "17001000001");
		StubServer.VNumber n = mServer.number("17001000001");
		// busiType 3 with isValid 0 is the state in which a call is sent to the recharge page
		// instead of being made.
		n.busiType = 3;
		n.isValid = 0;
		open();
		press(R.id.dial_btn_number1, R.id.main_btn_dial_call);
		clickDialog(R.id.dialog_alert_btn_confirm);
		Intent web = shadowOf(mMain).getNextStartedActivity();
		WebActivity page = Robolectric.buildActivity(WebActivity.class, web).setup().get();
		assertEquals("充值", ((TextView) page.findViewById(R.id.tv_webview_name)).getText().toString());
		assertEquals("https://pay.example/pay?accNbr=17001000001",
				shadowOf((android.webkit.WebView) page.findViewById(R.id.webView1)).getLastLoadedUrl());
		page.findViewById(R.id.btn_webview_back).performClick();
		assertTrue(page.isFinishing());
	}
}
