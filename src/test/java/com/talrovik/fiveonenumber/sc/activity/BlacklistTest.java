package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.server.StubServer;

import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BlacklistTest {

	StubServer server;
	StubServer.VNumber number;

	@Before
	public void setUp() {
		server = TestUsers.server();
		TestUsers.signInWithNumber("13800000001", "17001000001");
		number = server.number("17001000001");
	}

	static void await(BooleanSupplier done) throws InterruptedException {
		for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertTrue(done.getAsBoolean());
	}

	void black(String phone, String memo) {
		StubServer.Black b = new StubServer.Black();
		b.blackPhone = phone;
		b.msgMemo = memo;
		number.blacklist.put(phone, b);
	}

	@Test
	public void listShowsServerEntriesAndRemovingDeletesThem() throws Exception {
		black("13900000009", "推销");
		black("02088886666", "快递");
		BlacklistActivity a = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		final ListView list = a.findViewById(R.id.personal_blacklist_lv_list);
		await(() -> list.getAdapter().getCount() == 2);
		View row = list.getAdapter().getView(0, null, list);
		assertEquals("推销", ((TextView) row.findViewById(R.id.blacklist_tv_item_name)).getText().toString());
		assertEquals("13900000009", ((TextView) row.findViewById(R.id.blacklist_tv_item_number)).getText().toString());

		row.findViewById(R.id.blacklist_btn_item_remove).performClick();
		await(() -> list.getAdapter().getCount() == 1);
		assertEquals("移除成功", ShadowToast.getTextOfLatestToast());
		assertFalse(number.blacklist.containsKey("13900000009"));

		list.getAdapter().getView(0, null, list).findViewById(R.id.blacklist_btn_item_remove).performClick();
		await(() -> list.getAdapter().getCount() == 0);
		assertTrue(number.blacklist.isEmpty());
		assertEquals(View.VISIBLE, a.findViewById(R.id.personal_blacklist_tv_nodata).getVisibility());
		assertEquals(View.GONE, list.getVisibility());
	}

	@Test
	public void addedNumberReachesServerAndBadInputIsRefused() throws Exception {
		BlacklistActivity list = Robolectric.buildActivity(BlacklistActivity.class).setup().get();
		await(() -> list.findViewById(R.id.personal_blacklist_tv_nodata).getVisibility() == View.VISIBLE);
		list.findViewById(R.id.personal_blacklist_btn_add).performClick();
		ShadowActivity.IntentForResult toAdd = shadowOf(list).getNextStartedActivityForResult();
		final AddContactToBlacklistActivity a = Robolectric.buildActivity(AddContactToBlacklistActivity.class, toAdd.intent).setup().get();
		TextView name = a.findViewById(R.id.personal_blacklist_et_name);
		TextView phone = a.findViewById(R.id.personal_blacklist_et_number);
		View confirm = a.findViewById(R.id.personal_blacklist_btn_confirm);

		name.setText("推销");
		phone.setText("5551234");
		confirm.performClick();
		assertEquals("固话请输入区号.", ShadowToast.getTextOfLatestToast());
		phone.setText("");
		confirm.performClick();
		assertEquals("姓名或号码不能为空", ShadowToast.getTextOfLatestToast());
		name.setText("推销\uD83D\uDE00");
		phone.setText("139-0000-0009");
		confirm.performClick();
		assertEquals("姓名不能包含特殊字符及表情", ShadowToast.getTextOfLatestToast());
		assertEquals(0, server.requestCount("addUserBlackPhone"));

		name.setText("推销");
		confirm.performClick();
		await(a::isFinishing);
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertEquals("推销", number.blacklist.get("13900000009").msgMemo);

		shadowOf(list).receiveResult(toAdd.intent, Activity.RESULT_OK, null);
		final ListView lv = list.findViewById(R.id.personal_blacklist_lv_list);
		await(() -> lv.getAdapter().getCount() == 1);
		assertEquals(View.VISIBLE, lv.getVisibility());
	}
}
