package com.talrovik.fiveonenumber.sc;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.Service;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.activity.LoginActivity;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app as a phone would: the server replacement runs in this JVM, Robolectric creates
 * MyApplication, the services it starts and the launcher activity, and every activity that one
 * opens is followed until the home screen (MainFramwork) shows. The screen is saved as
 * target/screens/start.png and its texts are printed.
 *
 * Run: mvn -B test -Dtest=AppStart
 * Logged in: add -Dstart.user=13800000001 (and -Dstart.number=17001000001 for a user holding that
 * pool number); the user then logs in through LoginActivity with the check code the server
 * replacement issued, as on an earlier run, before the app is started.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppStart {

	@Test
	public void start() throws Exception {
		StubServer server = TestUsers.server();
		Application app = RuntimeEnvironment.getApplication();
		String user = System.getProperty("start.user");
		if (user != null) {
			logIn(server, user, System.getProperty("start.number"));
		}
		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity activity = open(launch);
		for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null;) {
			activity = open(next);
		}
		settle();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

		View screen = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		screen.draw(canvas);
		// A dialog the home screen opened (e.g. the pre-occupied number's fee notice) lies on top.
		Dialog dialog = ShadowDialog.getLatestDialog();
		View dialogView = dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView() : null;
		if (dialogView != null) {
			canvas.drawColor(0x99000000);
			canvas.translate((screen.getWidth() - dialogView.getWidth()) / 2f, (screen.getHeight() - dialogView.getHeight()) / 2f);
			dialogView.draw(canvas);
		}
		File out = new File("target/screens/start.png");
		out.getParentFile().mkdirs();
		FileOutputStream stream = new FileOutputStream(out);
		bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
		stream.close();

		System.out.println("Screen: " + activity.getClass().getSimpleName() + " -> " + out.getPath());
		printTexts(screen);
		if (dialogView != null) {
			System.out.println("Dialog:");
			printTexts(dialogView);
		}
	}

	/** Logs the user in through the login screen, typing the check code the server replacement issued. */
	private void logIn(StubServer server, String user, String number) throws Exception {
		if (number != null) {
			server.signIn(user);
			server.giveNumber(user, number);
		}
		Activity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((TextView) login.findViewById(R.id.login_act_user)).setText(user);
		login.findViewById(R.id.login_btn_verification).performClick();
		ServerCalls.finish();
		((TextView) login.findViewById(R.id.login_et_verification)).setText(server.lastCheckCode(user));
		login.findViewById(R.id.login_btn_login).performClick();
		ServerCalls.finish();
		System.out.println("Logged in: " + user + ", number " + HandleBaseData.getVirtualPhone());
		shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
	}

	@SuppressWarnings("unchecked")
	private Activity open(Intent intent) throws Exception {
		Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		Activity activity = Robolectric.buildActivity(cls, intent).setup().get();
		startServices();
		settle();
		return activity;
	}

	/** Creates and starts each service the app asked for, as Android would. */
	@SuppressWarnings("unchecked")
	private void startServices() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		for (Intent service; (service = shadowOf(app).getNextStartedService()) != null;) {
			Class<? extends Service> cls = (Class<? extends Service>) Class.forName(service.getComponent().getClassName());
			Robolectric.buildService(cls, service).create().startCommand(0, 1);
		}
	}

	/** Lets the server calls running in AsyncTasks finish and their results reach the screen. */
	private void settle() throws InterruptedException {
		ServerCalls.finish();
		for (int i = 0; i < 30; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(50);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	private void printTexts(View view) {
		if (!view.isShown() || !view.getGlobalVisibleRect(new Rect())) {
			return;
		}
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			if (text.length() == 0) {
				text = ((TextView) view).getHint();
			}
			if (text != null && text.length() > 0) {
				System.out.println("  " + text);
			}
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				printTexts(group.getChildAt(i));
			}
		}
	}
}
