/*
 * Tests the message-thread screen. Opening a thread lists its messages oldest first and marks them
 * read. Sending prefixes the stored access code to the peer's number and adds the new message to
 * the list and the database. The send button's gates are checked in order: sign-in, having a
 * virtual number, identity verification, peer number format, non-empty body, and recharge for an
 * unpaid number. One activity is reused, and state is changed between sends so each gate is passed
 * before the next is reached.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.telephony.SmsManager;
import android.view.View;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageDaoImpl;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSmsManager;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class MessageDetailTest {

	/**
	 * Address of the first thread that MessageTabTest.verifiedUserWithThreads stores.
	 */
	static final String PEER = "13911110000";
	Application app = RuntimeEnvironment.getApplication();

	static MessageDetailActivity open(String number) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageDetailActivity.class);
		// Without a number the extra is left out, and the screen then shows a field for entering
		// the recipient.
		if (number != null) {
			intent.putExtra("contactNumber", number);
		}
		return Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
	}

	static String body(MessageDetailActivity a, int position) {
		// Renders one row through the list's adapter and reads its message text.
		View row = a.lvMessageView.getAdapter().getView(position, null, a.lvMessageView);
		return ((TextView) row.findViewById(R.id.msg_detail_item_content)).getText().toString();
	}

	@Test
	public void threadOpensReadOldestFirstAndSendsThroughTheAccessCode() throws Exception {
		MessageTabTest.verifiedUserWithThreads();
		MessageService messages = new MessageService(app);
		// With the earlier message at 1000, the thread holds dates 1000, 3000 and 2000, and is
		// listed as 1000, 2000, 3000: position 0 is the earliest, position 2 the latest.
		messages.saveMessage(MessageTabTest.message(PEER, "张三", "第三条", 3000L, 1, 0));
		messages.saveMessage(MessageTabTest.message(PEER, "张三", "第二条", 2000L, 2, 1));

		final MessageDetailActivity a = open(PEER);
		// The list fills asynchronously, hence the wait for three rows.
		Waits.until(() -> a.lvMessageView.getAdapter().getCount() == 3);
		assertEquals("在吗", body(a, 0));
		assertEquals("第三条", body(a, 2));
		assertEquals(View.VISIBLE, a.recordLayout.getVisibility());
		// Opened with only the number, the title shows it in 3-4-4 form.
		assertEquals("139-1111-0000", a.tvName.getText().toString());
		// Opening the thread leaves no unread messages.
		assertEquals(0, HandleBaseData.getUnReadMsg(app));

		a.etContent.setText("明天见");
		a.btnSend.performClick();
		ShadowSmsManager.TextSmsParams sms = shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams();
		// The SMS goes to the access code followed directly by the peer's number.
		assertEquals(HandleBaseData.getAccessCode() + PEER, sms.getDestinationAddress());
		assertEquals("明天见", sms.getText());
		Waits.until(() -> a.lvMessageView.getAdapter().getCount() == 4);
		assertEquals("明天见", body(a, 3));
		assertEquals("", a.etContent.getText().toString());
		List<com.talrovik.fiveonenumber.sc.model.Message> saved = new MessageDaoImpl(app).queryByThreadId(PEER);
		assertEquals("明天见", saved.get(0).getBody());
		// The first row the database returns for the thread is the message just sent, stored with
		// type 2.
		assertEquals(2, saved.get(0).getType());
	}

	@Test
	public void sendGatesGiveWhatTheCodeGives() throws Exception {
		MessageDetailActivity a = open(null);
		assertEquals(View.VISIBLE, a.contactLayout.getVisibility());
		a.etContent.setText("你好");
		a.btnSend.performClick();
		// With no one signed in, sending opens the login screen.
		assertEquals(LoginActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		TestUsers.server();
		TestUsers.signIn("13800000001");
		a.btnSend.performClick();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		// Signed in without a virtual number, sending shows a dialog instead.
		assertEquals("您还没有小号，马上领取？", dialogMessage());
		ShadowDialog.getLatestDialog().dismiss();

		TestUsers.signInWithNumber("13800000001", "17001000001");
		a.btnSend.performClick();
		// With a number that is not yet verified, sending opens identity verification.
		assertEquals(OnlineAuthentication.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		MessageTabTest.verifiedUserWithThreads();
		a.etContact.setText("12345");
		a.btnSend.performClick();
		// A five-digit recipient is refused before the body is checked.
		assertEquals("请输入正确的号码！", ShadowToast.getTextOfLatestToast());
		a.etContact.setText(PEER);
		a.etContent.setText("");
		a.btnSend.performClick();
		assertEquals("请输入短信内容！", ShadowToast.getTextOfLatestToast());
		// An empty body is refused, and no SMS has been sent at any point so far.
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());

		TestUsers.signInWithNumber("18900000001", "17001000002");
		a.etContent.setText("你好");
		a.btnSend.performClick();
		// For this unpaid number the dialog's message mentions recharging, and again no SMS is
		// sent.
		assertTrue(dialogMessage().contains("尚未进行充值"));
		assertEquals(null, shadowOf(SmsManager.getDefault()).getLastSentTextMessageParams());
		// "立即充值"
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_confirm).performClick();
		// The dialog's confirm button opens a page whose "url" extra carries the virtual number as
		// accNbr.
		assertEquals("https://wapsc.189.cn/pay?accNbr=17001000002",
				shadowOf(a).getNextStartedActivity().getStringExtra("url"));
	}

	static String dialogMessage() {
		return ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString();
	}
}
