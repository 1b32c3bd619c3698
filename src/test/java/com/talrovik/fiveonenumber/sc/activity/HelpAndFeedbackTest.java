/*
 * Drives the help page and the feedback screen under Robolectric against the stub server from
 * TestUsers. The tests check that feedback text reaches the server, that blank text sends nothing,
 * and that the feedback entry is hidden for a user with no virtual number. Each test signs a user
 * in before building an activity, because what the screens show and send depends on who is signed
 * in.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HelpAndFeedbackTest {

	/**
	 * Server handed out by TestUsers; the assertions read its recorded users, their feedback lists
	 * and per-endpoint request counts.
	 */
	private StubServer server;

	@Before
	public void setUp() {
		// Called before each test, so every test reads the server instance it set up itself.
		server = TestUsers.server();
	}

	@Test
	public void helpPageLeadsToFeedbackWhichReachesTheServer() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		// Robolectric only records the started intent and does not launch the next screen, so the
		// test checks the intent's target class and then builds FeedbackActivity itself.
		help.findViewById(R.id.personal_setting_btn_feedback).performClick();
		assertEquals(FeedbackActivity.class.getName(),
				shadowOf(help).getNextStartedActivity().getComponent().getClassName());

		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		((EditText) feedback.findViewById(R.id.personal_setting_et_feedback_content)).setText("通话有杂音");
		feedback.findViewById(R.id.personal_setting_btn_feedback_confirm).performClick();
		// Lets the pending server call complete; without it the user's feedback list could still
		// be empty when it is read.
		ServerCalls.finish();
		assertEquals("通话有杂音", server.user("13800000001").feedback.get(0));
		assertEquals("谢谢您的反馈，我们会仔细阅读并及时处理。", ShadowToast.getTextOfLatestToast());
		assertTrue(feedback.isFinishing());
	}

	@Test
	public void blankFeedbackIsRefusedWithoutARequest() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		View confirm = feedback.findViewById(R.id.personal_setting_btn_feedback_confirm);
		// With an empty field the confirm button starts disabled.
		assertFalse(confirm.isEnabled());
		((EditText) feedback.findViewById(R.id.personal_setting_et_feedback_content)).setText("   ");
		// Three spaces are typed before the click, so this checks that text which is blank apart
		// from whitespace is refused by a toast and never sent.
		confirm.performClick();
		ServerCalls.finish();
		assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
		// Zero recorded feedback requests shows the refusal happens before any call to the server.
		assertEquals(0, server.requestCount("feedback"));
		assertFalse(feedback.isFinishing());
	}

	@Test
	public void helpHidesFeedbackWithoutANumber() {
		TestUsers.signIn("13800000001");
		HelpAndFeedbackActivity help = Robolectric.buildActivity(HelpAndFeedbackActivity.class).setup().get();
		// The user was signed in with signIn, which gives no virtual number, and for that user the
		// feedback button is GONE rather than merely disabled.
		assertEquals(View.GONE, help.findViewById(R.id.personal_setting_btn_feedback).getVisibility());
	}
}
