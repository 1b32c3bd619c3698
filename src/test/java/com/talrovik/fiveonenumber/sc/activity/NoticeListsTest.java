/*
 * Stores push messages through the DAO and checks the two lists built from them: one for type 1
 * messages and one for type 2 notices. Each test seeds rows with store, builds the activity with
 * Robolectric and waits for its adapter. It then reads rendered rows through text and checks
 * unread counts on the same DAO. Opening a list is expected to mark its own type read and leave
 * the other type's unread count unchanged.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.dao.impl.PushMessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.PushMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NoticeListsTest {

	/**
	 * One DAO on the test application serves both the seeding and the checks made after the
	 * activity has run, so both read the same store.
	 */
	PushMessageDaoImpl dao = new PushMessageDaoImpl(RuntimeEnvironment.getApplication());

	void store(int type, String number, String content, long date) {
		PushMessage pm = new PushMessage();
		pm.setType(type);
		pm.setNumber(number);
		pm.setContent(content);
		pm.setDate(date);
		dao.insert(pm);
	}

	/**
	 * Renders the row with no recycled view, so each call inflates a fresh row. It returns that
	 * row's text for the given id, which must name a TextView in the row layout.
	 */
	static String text(ListView lv, int position, int id) {
		View row = lv.getAdapter().getView(position, null, lv);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	@Test
	public void spListShowsNewestFirstAndMarksRead() throws Exception {
		store(1, "10658001", "旧消息", 1000L);
		store(1, "10658002", "新消息", 2000L);
		// The type 2 notice must stay out of this list, so only the two type 1 rows are counted,
		// and the notice keeps the push unread count at 1.
		store(2, "", "通知", 3000L);

		final SPMessageActivity sp = Robolectric.buildActivity(SPMessageActivity.class).setup().get();
		Waits.until(() -> sp.lvRecords.getAdapter() != null);

		assertEquals(2, sp.lvRecords.getAdapter().getCount());
		// Date 2000 sorts above date 1000, so row 0 is the later message.
		assertEquals("新消息", text(sp.lvRecords, 0, R.id.sp_msg_item_tv_content));
		assertEquals("10658002", text(sp.lvRecords, 0, R.id.sp_msg_item_tv_number));
		assertEquals(View.GONE, sp.tvNoData.getVisibility());
		assertEquals(0, dao.unSPReadCount());
		assertEquals(1, dao.unPushReadCount());
	}

	@Test
	public void noticeListShowsMarksReadAndDeletes() throws Exception {
		store(2, "", "第一条", 1000L);
		store(2, "", "第二条", 2000L);

		final PushMessageActivity push = Robolectric.buildActivity(PushMessageActivity.class).setup().get();
		Waits.until(() -> push.lvRecords.getAdapter() != null);
		assertEquals(2, push.lvRecords.getAdapter().getCount());
		assertEquals("第二条", text(push.lvRecords, 0, R.id.pushmsg_item_tv_content));
		assertEquals(0, dao.unPushReadCount());

		// The listener is called directly, so the row view is passed as null. Long-pressing row 0,
		// the newest notice, opens a confirmation dialog before anything is deleted.
		push.lvRecords.getOnItemLongClickListener().onItemLongClick(push.lvRecords, null, 0, 0);
		Dialog confirm = ShadowDialog.getLatestDialog();
		assertEquals("您确定删除此条消息吗？",
				((TextView) confirm.findViewById(R.id.dialog_alert_tv_dialog_message)).getText().toString());
		confirm.findViewById(R.id.dialog_alert_btn_confirm).performClick();
		Waits.until(() -> push.lvRecords.getAdapter().getCount() == 1);
		assertEquals("第一条", text(push.lvRecords, 0, R.id.pushmsg_item_tv_content));
		assertTrue(dao.queryPushMsg().size() == 1);
	}
}
