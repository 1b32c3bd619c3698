/*
 * Checks the long-press menu on MessageDetailAdapter's bubbles. A thread is set up with
 * MessageTabTest's helpers and one more message from MessageService, then MessageDetailActivity is
 * opened on it. longPress() opens the pop-up on a row so its copy, delete and forward items can be
 * clicked, and the results are checked against the clipboard, the message DAO and the next started
 * activity.
 */
package com.talrovik.fiveonenumber.sc.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.activity.MessageDetailActivity;
import com.talrovik.fiveonenumber.sc.activity.MessageTabTest;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageDaoImpl;
import com.talrovik.fiveonenumber.sc.service.MessageService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MessageBubbleTest {

	Application app = RuntimeEnvironment.getApplication();

	/** Long-presses the bubble at position and returns the option pop-up's view. */
	static View longPress(MessageDetailAdapter adapter, ListView lv, int position) {
		// Passing no recycled view makes the adapter build and bind a fresh row for this position.
		View row = adapter.getView(position, null, lv);
		row.findViewById(R.id.msg_detail_item_layout).performLongClick();
		assertTrue(adapter.mSelectPopWindow.isShowing());
		return adapter.mSelectPopWindow.getContentView();
	}

	@Test
	public void bubbleCopiesForwardsAndDeletes() throws Exception {
		MessageTabTest.verifiedUserWithThreads();
		// One received message is added to the thread the helper made, so the list is expected to
		// show two.
		new MessageService(app).saveMessage(MessageTabTest.message("13911110000", "张三", "收到了", 3000L, 2, 1));
		Intent intent = new Intent(app, MessageDetailActivity.class).putExtra("contactNumber", "13911110000");
		MessageDetailActivity a = Robolectric.buildActivity(MessageDetailActivity.class, intent).setup().get();
		final ListView lv = a.findViewById(R.id.msg_detail_lv);
		Waits.until(() -> lv.getAdapter().getCount() == 2);
		MessageDetailAdapter adapter = (MessageDetailAdapter) lv.getAdapter();

		// Position 1 holds the message just saved, and its body is what the clipboard gets.
		longPress(adapter, lv, 1).findViewById(R.id.msg_detail_function_ll_copy).performClick();
		ClipboardManager cm = (ClipboardManager) app.getSystemService(Context.CLIPBOARD_SERVICE);
		assertEquals("收到了", cm.getPrimaryClip().getItemAt(0).getText().toString());

		// Deleting position 0 leaves one row, and the DAO holds the same count, so delete also
		// removes the stored message.
		longPress(adapter, lv, 0).findViewById(R.id.msg_detail_function_ll_delete).performClick();
		Waits.until(() -> lv.getAdapter().getCount() == 1);
		assertEquals(1, new MessageDaoImpl(app).queryByThreadId("13911110000").size());

		// Forward starts a new MessageDetailActivity with the body as msgContent and finishes this
		// one.
		longPress(adapter, lv, 0).findViewById(R.id.msg_detail_function_ll_forward).performClick();
		Intent forward = shadowOf(a).getNextStartedActivity();
		assertEquals(MessageDetailActivity.class.getName(), forward.getComponent().getClassName());
		assertEquals("收到了", forward.getStringExtra("msgContent"));
		assertTrue(a.isFinishing());
	}
}
