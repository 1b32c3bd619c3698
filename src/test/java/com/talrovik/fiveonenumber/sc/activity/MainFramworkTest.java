package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.tnine.T9ContactService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MainFramworkTest {

	@Before
	public void setUp() {
		TestUsers.server();
		// MyApplication starts the T9 contact service; Robolectric only records the start.
		Robolectric.buildService(T9ContactService.class).create();
	}

	@Test
	public void opensLoggedOut() {
		ActivityController<MainFramwork> c = Robolectric.buildActivity(MainFramwork.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		EditText et = c.get().findViewById(R.id.main_et_dialog_input_number);
		c.get().findViewById(R.id.dial_btn_number1).performClick();
		assertEquals("1", et.getText().toString());
	}

	@Test
	public void opensLoggedIn() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		ActivityController<MainFramwork> c = Robolectric.buildActivity(MainFramwork.class).setup();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, c.get().findViewById(R.id.main_ll_dial_animation_layout).getVisibility());
	}
}
