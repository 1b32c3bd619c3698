/*
 * Tests the messages tab, the fragment Message, hosted in a plain FragmentActivity. The banner's
 * text and click target change with sign-in, virtual number and verification. The tests also cover
 * the thread list with its unread colour, the entry to pushed SP messages, and the long-press
 * menu's call, copy, blacklist and delete actions. State changes reach the tab through broadcasts,
 * so the tests poll with Waits.until. verifiedUserWithThreads and message also build the data for
 * MessageDetailTest.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.dao.impl.PushMessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.PushMessage;
import com.talrovik.fiveonenumber.sc.service.InvokeCall;
import com.talrovik.fiveonenumber.sc.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MessageTabTest {

	Application app = RuntimeEnvironment.getApplication();
	/**
	 * Host activity of the current tab; the tests read the intents it starts and send broadcasts
	 * through it.
	 */
	FragmentActivity host;

	/** The tab as MainFramwork holds it: a fragment of the home activity. */
	Message openTab() {
		host = Robolectric.buildActivity(FragmentActivity.class).setup().get();
		Message tab = new Message();
		// commitNow attaches the fragment at once, so its views exist when the test reads them on
		// the next line.
		host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
		return tab;
	}

	/** A signed-in user whose number has passed identity checks, with two threads. */
	public static void verifiedUserWithThreads() {
		// Stores two threads: a named one dated 1000 that is unread (read 0), and an unnamed one
		// dated 2000 that is read.
		TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
		TestUsers.storeNumberValid(1);
		MessageService messages = new MessageService(RuntimeEnvironment.getApplication());
		messages.saveMessage(message("13911110000", "张三", "在吗", 1000L, 1, 0));
		messages.saveMessage(message("13922220000", null, "好的", 2000L, 2, 1));
	}

	public static com.talrovik.fiveonenumber.sc.model.Message message(String from, String name, String body, long date,
			int type, int read) {
		com.talrovik.fiveonenumber.sc.model.Message m = new com.talrovik.fiveonenumber.sc.model.Message();
		m.setAddress(from);
		// The thread id equals the address, so each peer forms exactly one thread.
		m.setThread_id(from);
		m.setName(name);
		m.setBody(body);
		m.setDate(date);
		m.setType(type);
		m.setRead(read);
		return m;
	}

	static String text(View root, int id) {
		return ((TextView) root.findViewById(id)).getText().toString();
	}

	@Test
	public void bannersFollowTheStateAndTheListShowsThreads() throws Exception {
		final Message tab = openTab();
		assertEquals("您还未登录，点击登录", tab.noData.getText().toString());
		// Before sign-in the list is GONE and the banner's click opens login.
		assertEquals(View.GONE, tab.lvRecords.getVisibility());
		tab.noData.performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		TestUsers.server();
		// Storing the user broadcasts update_virtual_state, which the tab listens for.
		TestUsers.signIn("13800000001");
		Waits.until(() -> "您还未领用小号，点击领用".equals(tab.noData.getText().toString()));

		TestUsers.signInWithNumber("13800000001", "17001000001");
		// A number that is not yet verified changes the banner; the number is shown in 3-4-4 form,
		// and a click opens identity verification.
		Waits.until(() -> tab.noData.getText().toString().startsWith("您还未进行身份认证"));
		assertEquals("170-0100-0001", tab.tvVirtualPhone.getText().toString());
		tab.noData.performClick();
		assertEquals(OnlineAuthentication.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());

		verifiedUserWithThreads();
		PushMessage sp = new PushMessage();
		sp.setType(1);
		sp.setContent("SP");
		// A pushed message is stored and both refresh broadcasts are sent, one for the threads and
		// one for SP messages.
		new PushMessageDaoImpl(app).insert(sp);
		host.sendBroadcast(new Intent("upate_msg_data"));
		host.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_sp_message"));
		Waits.until(() -> tab.lvRecords.getAdapter().getCount() == 2);
		assertEquals(View.VISIBLE, tab.lvRecords.getVisibility());
		// The list shows two rows, and ivPoint becomes visible once the pushed message is stored.
		assertEquals(View.VISIBLE, tab.ivPoint.getVisibility());
		View newest = tab.lvRecords.getAdapter().getView(0, null, tab.lvRecords);
		View unread = tab.lvRecords.getAdapter().getView(1, null, tab.lvRecords);
		// Row 0 is the newer thread, which has no name and is shown by its formatted number. Row 1
		// is the unread named thread, whose name is drawn in red.
		assertEquals("139-2222-0000", text(newest, R.id.msg_item_tv_name));
		assertEquals("张三", text(unread, R.id.msg_item_tv_name));
		assertEquals(app.getResources().getColor(R.color.red),
				((TextView) unread.findViewById(R.id.msg_item_tv_name)).getCurrentTextColor());

		tab.rlNewSP.performClick();
		assertEquals(SPMessageActivity.class.getName(), shadowOf(host).getNextStartedActivity().getComponent().getClassName());
		// Calls the list's item-click listener directly for position 1; the resulting intent
		// carries both the number and the name.
		tab.lvRecords.getOnItemClickListener().onItemClick(tab.lvRecords, unread, 1, 1);
		Intent open = shadowOf(host).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), open.getComponent().getClassName());
		assertEquals("13911110000", open.getStringExtra("contactNumber"));
		assertEquals("张三", open.getStringExtra("contactName"));

		// a number on the operator's network that is not paid yet: the new-message button offers
		// the recharge page
		TestUsers.signInWithNumber("18900000001", "17001000002");
		host.findViewById(R.id.msg_btn_add_msg).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		assertEquals("https://wapsc.189.cn/pay?accNbr=17001000002",
				shadowOf(host).getNextStartedActivity().getStringExtra("url"));
	}

	View longPress(Message tab, int position) {
		// The listener gets no row view, only the position. It must open the popup menu, and the
		// menu's content view is returned.
		tab.lvRecords.getOnItemLongClickListener().onItemLongClick(tab.lvRecords, null, position, position);
		assertTrue(tab.mSelectPopWindow.isShowing());
		return tab.mSelectPopWindow.getContentView();
	}

	@Test
	public void longPressCallsCopiesBlacklistsAndDeletesAThread() throws Exception {
		verifiedUserWithThreads();
		final Message tab = openTab();
		Waits.until(() -> tab.lvRecords.getAdapter().getCount() == 2);
		final String[] dialled = new String[1];
		// A registered callback records the number that would be dialled, so the call action can
		// be checked without a phone call.
		InvokeCall.getInstance().registerCall(number -> dialled[0] = number);

		View menu = longPress(tab, 1);
		assertEquals("张三", text(menu, R.id.msg_func_tv_function_name));
		menu.findViewById(R.id.msg_func_ll_function_call).performClick();
		assertEquals("13911110000", dialled[0]);

		// Each action starts from a fresh long press on the same row.
		longPress(tab, 1).findViewById(R.id.msg_func_ll_function_copy_number).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("13911110000", cm.getPrimaryClip().getItemAt(0).getText().toString());

		longPress(tab, 1).findViewById(R.id.msg_func_ll_function_addto_blacklist).performClick();
		Intent black = shadowOf(host).getNextStartedActivity();
		assertEquals(AddContactToBlacklistActivity.class.getName(), black.getComponent().getClassName());
		assertEquals("13911110000", black.getStringExtra("contactNumber"));

		longPress(tab, 1).findViewById(R.id.msg_func_ll_function_delete_call_records).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("将清空此号码所有短信记录！", text(confirm.getWindow().getDecorView(), R.id.dialog_alert_tv_dialog_message));
		confirm.findViewById(R.id.dialog_alert_btn_confirm).performClick();
		// Confirming deletes every message of the thread; only the unnamed thread is left.
		Waits.until(() -> tab.lvRecords.getAdapter().getCount() == 1);
		assertEquals("139-2222-0000", text(tab.lvRecords.getAdapter().getView(0, null, tab.lvRecords), R.id.msg_item_tv_name));
	}
}
