/*
 * Covers the call records tab of MainFramwork and the screens it leads to: the banner text and
 * target for each user and number state, the records list with its long-press menu and detail
 * arrow, RecordDetailActivity's history for one number, and the help panel leading to
 * ActivePhoneNumber and UnboundActivity. Records are inserted straight into the database through
 * CallRecordDaoImpl, and server state is held by StubServer. settle runs after each open or state
 * change so that queries on other threads and server answers reach the views.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestContacts;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.dao.impl.CallRecordDaoImpl;
import com.talrovik.fiveonenumber.sc.model.CallRecord;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.view.MainViewPager;
import com.talrovik.fiveonenumber.sc.view.WebActivity;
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

@RunWith(RobolectricTestRunner.class)
public class CallRecordsTest {

	private final Context mApp = RuntimeEnvironment.getApplication();
	private StubServer mServer;
	private MainFramwork mMain;

	@Before
	public void setUp() {
		mServer = TestUsers.server();
		Robolectric.buildService(T9ContactService.class).create();
		TestContacts.install();
	}

	/** Lets the record queries (run on their own threads) and server calls reach the screen. */
	private static void settle() {
		// Ten rounds of finishing server calls with a 30 ms sleep, about 300 ms in all, give
		// record queries on their own threads time to post back; the closing idle runs whatever
		// they posted last.
		for (int i = 0; i < 10; i++) {
			ServerCalls.finish();
			try {
				Thread.sleep(30);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void open() {
		// MainFramworkTest.open builds the main screen from the intent, and settle then waits for
		// the first record load.
		mMain = MainFramworkTest.open(new Intent(mApp, MainFramwork.class));
		settle();
	}

	private String banner() {
		return ((TextView) mMain.findViewById(R.id.records_tv_nodata)).getText().toString();
	}

	/**
	 * Reads the next started activity, so the tap here must be the only start since the last read.
	 */
	private String tapBannerOpens() {
		mMain.findViewById(R.id.records_tv_nodata).performClick();
		return shadowOf(mMain).getNextStartedActivity().getComponent().getClassName();
	}

	/**
	 * Sends the broadcast the records tab reacts to, then settles, so the banner reflects the
	 * state just stored.
	 */
	private void stateChanged() {
		mMain.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
		settle();
	}

	/**
	 * Inserts a record straight through the DAO; the tests give the later date to the record they
	 * expect at the top.
	 */
	private static void call(String number, String name, int type, long date) {
		CallRecord r = new CallRecord();
		r.setNumber(number);
		r.setName(name);
		r.setType(type);
		r.setDate(date);
		new CallRecordDaoImpl(RuntimeEnvironment.getApplication()).insert(r);
	}

	/** A user whose number was verified at an earlier start (server and stored row agree). */
	private void signInVerified(int virtualType) {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		mServer.number("17001000001").isValid = 1;
		mServer.number("17001000001").virtualType = virtualType;
		VirtualPhone vp = HandleBaseData.getVirtualPhone(mApp);
		vp.setIsValid(1);
		vp.setVirtualType(virtualType);
		HandleBaseData.upateVirtualPhone(mApp, vp);
	}

	@Test
	public void bannerFollowsTheNumberStateAndLeadsOn() {
		open();
		// Signed out, the banner asks for login and its tap opens LoginActivity.
		assertEquals("您还未登录，点击登录", banner());
		assertEquals(LoginActivity.class.getName(), tapBannerOpens());

		TestUsers.signIn("13800000001");
		stateChanged();
		// Signed in without a number, the tap asks first, and confirming the dialog opens
		// ApplyOrBindingNumberActivity.
		assertEquals("您还未领用小号，点击领用", banner());
		mMain.findViewById(R.id.records_tv_nodata).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		assertEquals(ApplyOrBindingNumberActivity.class.getName(),
				shadowOf(mMain).getNextStartedActivity().getComponent().getClassName());

		TestUsers.signInWithNumber("13800000001", "17001000001");
		stateChanged();
		// With a claimed but unverified number, the banner asks for identity authentication and
		// leads to OnlineAuthentication.
		assertEquals("您还未进行身份认证，无法使用51小号相关功能;请点击此处进行身份认证。", banner());
		assertEquals(OnlineAuthentication.class.getName(), tapBannerOpens());

		// Validity 2 switches the banner to the waiting-for-review text; the number shows in 3-4-4
		// groups as 170-0100-0001, and tapping it moves the view pager to page 3.
		TestUsers.storeNumberValid(2);
		stateChanged();
		assertEquals("身份认证需要2-8个工作日，请耐心等待", banner());
		assertEquals("170-0100-0001",
				((TextView) mMain.findViewById(R.id.records_nv_virtual_phone)).getText().toString());
		mMain.findViewById(R.id.records_nv_virtual_phone).performClick();
		assertEquals(3, ((MainViewPager) mMain.findViewById(R.id.main_vp_viewpager)).getCurrentItem());
	}

	@Test
	public void recordsListWithLongPressMenuAndDetailArrow() {
		signInVerified(1);
		// Type 2 at date 2000 and type 3 at date 1000; the record dated 2000 is expected as row 0.
		call("13900000009", "", 2, 2000);
		call("13900000008", "", 3, 1000);
		open();
		ListView list = mMain.findViewById(R.id.records_lv_records);
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(2, list.getAdapter().getCount());
		View row = list.getAdapter().getView(0, null, list);
		// With an empty name, the row shows the number with dashes.
		assertEquals("139-0000-0009", ((TextView) row.findViewById(R.id.records_item_tv_name)).getText().toString());

		// The arrow opens RecordDetailActivity with the undashed number as contactNumber.
		row.findViewById(R.id.records_item_tv_arrow).performClick();
		Intent detail = shadowOf(mMain).getNextStartedActivity();
		assertEquals(RecordDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("13900000009", detail.getStringExtra("contactNumber"));

		// The fragment is looked up by its tag so the test can reach its popup window field
		// directly.
		CallRecords records = (CallRecords) mMain.getSupportFragmentManager().findFragmentByTag("CallRecords");
		// The long-press listener is called by hand with the inflated row at position 0, opening
		// the popup for the first record, whose first item offers to save the contact.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		View menu = records.mSelectPopWindow.getContentView();
		assertEquals("保存联系人",
				((TextView) menu.findViewById(R.id.contacts_tv_send_card_content)).getText().toString());
		// Copy puts the undashed number on the clipboard and shows a toast.
		menu.findViewById(R.id.contacts_ll_function_copy_number).performClick();
		ClipboardManager cm = (ClipboardManager) mApp.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13900000009", cm.getPrimaryClip().getItemAt(0).getText().toString());
		assertEquals("复制成功", ShadowToast.getTextOfLatestToast());

		// A second long press, then delete and confirming the dialog, removes the first record and
		// leaves one.
		list.getOnItemLongClickListener().onItemLongClick(list, row, 0, 0);
		records.mSelectPopWindow.getContentView().findViewById(R.id.contacts_ll_function_delete_call_records)
				.performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		settle();
		assertEquals(1, list.getAdapter().getCount());
	}

	@Test
	public void numberHistoryListsCallsAndActs() {
		// Two records for the same number: the detail screen lists both and shows the add-contact
		// button.
		call("13900000009", "", 2, 2000);
		call("13900000009", "", 1, 1000);
		Intent intent = new Intent(mApp, RecordDetailActivity.class).putExtra("contactName", "")
				.putExtra("contactNumber", "13900000009");
		RecordDetailActivity detail = Robolectric.buildActivity(RecordDetailActivity.class, intent).setup().get();
		settle();
		assertEquals(2, ((ListView) detail.findViewById(R.id.record_detail_lv)).getAdapter().getCount());
		assertEquals(View.VISIBLE, detail.findViewById(R.id.record_detail_btn_addContact).getVisibility());

		// The outgoing row starts an intent carrying start_call_phone and the number; feeding that
		// intent to the main screen puts the dashed number into the pad's input.
		detail.findViewById(R.id.record_detail_ll_ouggoing).performClick();
		Intent call = shadowOf(detail).getNextStartedActivity();
		assertEquals("start_call_phone", call.getStringExtra("action"));
		assertEquals("13900000009", call.getStringExtra("outgoingNumber"));
		mMain = MainFramworkTest.open(call);
		assertEquals("139-0000-0009",
				((TextView) mMain.findViewById(R.id.main_et_dialog_input_number)).getText().toString());

		// Clear-all asks first; after confirming and settling, the list is replaced by the no-data
		// text.
		detail.findViewById(R.id.record_detail_btn_clear_all).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		settle();
		assertEquals("没有数据!", ((TextView) detail.findViewById(R.id.record_detail_tv_nodata)).getText().toString());
	}

	@Test
	public void realSimHelpLeadsToActivationAndUnbindSteps() {
		signInVerified(2);
		open();
		// With virtualType 2, tapping the notice icon shows the help panel.
		mMain.findViewById(R.id.records_iv_notice).performClick();
		assertEquals(View.VISIBLE, mMain.findViewById(R.id.records_help_ll_layout).getVisibility());

		mMain.findViewById(R.id.records_help_btn_active).performClick();
		Intent activate = shadowOf(mMain).getNextStartedActivity();
		// ActivePhoneNumber is built from the intent the activate button started; its text names
		// the virtual number with dashes.
		ActivePhoneNumber active = Robolectric.buildActivity(ActivePhoneNumber.class, activate).setup().get();
		assertEquals("若您未激活:", ((TextView) active.findViewById(R.id.bind_tv_tel_tips)).getText().toString());
		assertEquals("用170-0100-0001拨打",
				((TextView) active.findViewById(R.id.bind_tv_tel_active)).getText().toString());
		active.findViewById(R.id.bind_btn_help).performClick();
		assertEquals(WebActivity.class.getName(),
				shadowOf(active).getNextStartedActivity().getComponent().getClassName());
		// Done starts an intent whose action extra is enter_call_records and finishes the
		// activation screen.
		active.findViewById(R.id.bind_btn_done).performClick();
		assertEquals("enter_call_records", shadowOf(active).getNextStartedActivity().getStringExtra("action"));
		assertTrue(active.isFinishing());

		mMain.findViewById(R.id.records_iv_notice).performClick();
		mMain.findViewById(R.id.records_help_btn_unbounding).performClick();
		Intent unbind = shadowOf(mMain).getNextStartedActivity();
		// UnboundActivity is built from the intent the unbind button started, and its back button
		// finishes it.
		UnboundActivity steps = Robolectric.buildActivity(UnboundActivity.class, unbind).setup().get();
		steps.findViewById(R.id.btn_webview_back).performClick();
		assertTrue(steps.isFinishing());
	}
}
