/*
 * Exercises identity verification end to end. OnlineAuthentication collects three photos through a
 * chooser, a gallery result and a crop screen, and rejects files below a size limit. On submit it
 * writes the three files into the app's ID folder and starts UploadIDService. The service tests
 * then drive uploads directly against the stub server and check what a success, a refusal, an
 * empty run and a network failure leave behind. They depend on state the service keeps across
 * startCommand calls: a start during a running upload is turned away, while a start that sent
 * nothing must not block the next one.
 */
package com.talrovik.fiveonenumber.sc.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.widget.ImageView;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.Waits;
import com.talrovik.fiveonenumber.sc.crop.CropImageActivity;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.sc.service.UploadIDService;
import com.talrovik.fiveonenumber.sc.util.AppFileUtil;
import com.talrovik.fiveonenumber.server.StubServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

/** Identity authentication: three cropped ID photos, submit, and their upload in the background. */
@RunWith(RobolectricTestRunner.class)
public class IdentityTest {

	/**
	 * Virtual number bound to the signed-in user in setUp; server lookups such as number(VP) use
	 * it.
	 */
	private static final String VP = "17001000001";
	/**
	 * Names of the three files, in the order front, reverse, in hand. startUpload writes "photo"
	 * plus the index into each, so the in-hand file holds "photo2", which is what the server must
	 * store as handPhoto.
	 */
	private static final String[] IDS = { "id_front.jpg", "id_reverse.jpg", "id_in_hand.jpg" };

	private StubServer mServer;
	private Application mApp;

	@Before
	public void setUp() {
		mServer = TestUsers.server();
		mApp = RuntimeEnvironment.getApplication();
		// Signing in with a number in setUp means every screen and service in these tests sees a
		// user who has a virtual number.
		TestUsers.signInWithNumber("13800000001", VP);
	}

	/** A picture file of the given size in bytes. */
	private File picture(String name, int size) throws Exception {
		byte[] b = new byte[size];
		// Seeding Random with the size gives the same bytes for the same size on every run.
		new Random(size).nextBytes(b);
		File f = new File(mApp.getCacheDir(), name);
		Files.write(f.toPath(), b);
		return f;
	}

	/** Taps a photo slot, picks the file from the gallery and, when a crop screen opens, taps Done. */
	private void pick(OnlineAuthentication a, int slot, File file) {
		// A click on a slot shows a chooser dialog; item 0 is the choice that starts a gallery
		// request, whose action the next lines check.
		a.findViewById(slot).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_GET_CONTENT, gallery.intent.getAction());
		// Hands the file back as the gallery result. From here the activity either starts a crop
		// screen or refuses the file.
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		// No crop request follows a refused file, such as the 59999-byte one, so this step is
		// skipped in that case.
		if (crop != null) {
			CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
			c.findViewById(R.id.btn_done).performClick();
			assertTrue(c.isFinishing());
			// Returns the crop screen's own result code and intent to the activity, as the system
			// would when the crop screen finishes.
			shadowOf(a).receiveResult(crop.intent, shadowOf(c).getResultCode(), shadowOf(c).getResultIntent());
		}
	}

	@Test
	public void threeCroppedPhotosAreSubmitted() throws Exception {
		OnlineAuthentication a = Robolectric.buildActivity(OnlineAuthentication.class,
				new Intent(mApp, OnlineAuthentication.class).putExtra("ID_AUTH_FROM", "choosenumber")).setup().get();
		File big = picture("big.jpg", 60000);

		// 59999 bytes is one byte below the 60000-byte file accepted next. It gets the too-small
		// toast and leaves submit disabled.
		pick(a, R.id.authentication_iv_face, picture("small.jpg", 59999));
		assertEquals("图片太小啦~", ShadowToast.getTextOfLatestToast());
		assertFalse(a.findViewById(R.id.authentication_btn_submit).isEnabled());

		pick(a, R.id.authentication_iv_face, big);
		pick(a, R.id.authentication_iv_back, big);
		// With two of the three slots filled, submit stays disabled; it becomes enabled only after
		// the in-hand photo.
		assertFalse(a.findViewById(R.id.authentication_btn_submit).isEnabled());
		pick(a, R.id.authentication_iv_hand, big);
		assertTrue(((ImageView) a.findViewById(R.id.authentication_iv_hand)).getDrawable() instanceof BitmapDrawable);
		assertTrue(a.findViewById(R.id.authentication_btn_submit).isEnabled());

		// Submitting writes each of the three IDS files, non-empty, into the ID folder before the
		// upload service is started.
		a.findViewById(R.id.authentication_btn_submit).performClick();
		for (String id : IDS) {
			assertTrue(id, new File(AppFileUtil.getIdsParentFile(mApp), id).length() > 0);
		}
		uploadStarted();
		// Opened with ID_AUTH_FROM set to "choosenumber", the screen goes on to MainFramwork after
		// submit.
		assertEquals(MainFramwork.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void photosPickedThroughTheRowsAndAFailedWriteKeepTheScreen() throws Exception {
		OnlineAuthentication a = Robolectric.buildActivity(OnlineAuthentication.class).setup().get();
		File big = picture("big.jpg", 60000);
		// Picks through the row layouts instead of the image views; they must lead to the same
		// chooser and crop flow.
		pick(a, R.id.authentication_ll_face_select, big);
		pick(a, R.id.authentication_ll_back_select, big);
		pick(a, R.id.authentication_ll_hand_select, big);
		assertTrue(a.findViewById(R.id.authentication_btn_submit).isEnabled());

		// the photos' folder can't be written: a file stands in its place
		File ids = AppFileUtil.getIdsParentFile(mApp);
		ids.delete();
		ids.createNewFile();
		a.findViewById(R.id.authentication_btn_submit).performClick();
		assertEquals("提交失败，请重新选取图片!", ShadowToast.getTextOfLatestToast());
		// After the failed write the activity has not finished, so the photos can be picked again.
		assertFalse(a.isFinishing());
	}

	@Test
	public void cancelledCropLeavesSlotEmpty() throws Exception {
		OnlineAuthentication a = Robolectric.buildActivity(OnlineAuthentication.class).setup().get();
		a.findViewById(R.id.authentication_iv_back).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		ShadowActivity.IntentForResult gallery = shadowOf(a).getNextStartedActivityForResult();
		shadowOf(a).receiveResult(gallery.intent, Activity.RESULT_OK,
				new Intent().setData(Uri.fromFile(picture("big.jpg", 60000))));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		CropImageActivity c = Robolectric.buildActivity(CropImageActivity.class, crop.intent).setup().get();
		// Cancel must finish the crop screen with RESULT_CANCELED and no result intent, which is
		// what the next two asserts check.
		c.findViewById(R.id.btn_cancel).performClick();
		assertEquals(Activity.RESULT_CANCELED, shadowOf(c).getResultCode());
		assertNull(shadowOf(c).getResultIntent());
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_CANCELED, null);
		// After the cancelled result, idReverse, the field the activity keeps for the back-side
		// slot tapped above, is still false.
		assertFalse(a.idReverse);
	}

	@Test
	public void leavingOffersShopAuthenticationWithSms() throws Exception {
		OnlineAuthentication a = Robolectric.buildActivity(OnlineAuthentication.class).setup().get();
		a.onBackPressed();
		// Back shows a dialog; this test follows its cancel button, which takes the
		// shop-authentication route.
		ShadowDialog.getLatestDialog().findViewById(R.id.dialog_alert_btn_cancel).performClick();
		// That route stores "authentication" as true and asks the server for an SMS for VP. The
		// SMS request runs in the background, hence the wait.
		assertTrue(new SharedPref(mApp).getValue("authentication", Boolean.class));
		Waits.until(() -> mServer.number(VP).realSmsRequested);
		Intent next = shadowOf(a).getNextStartedActivity();
		assertEquals("enter_personal", next.getStringExtra("action"));
		assertTrue(a.isFinishing());
	}

	/** Waits for the start of UploadIDService among the services the app starts. */
	private Intent uploadStarted() throws Exception {
		// A one-element array lets the lambda hand the found intent out, since a lambda can only
		// capture effectively final locals.
		final Intent[] found = new Intent[1];
		Waits.until(() -> {
			Intent i;
			// Each poll drains every service start recorded so far and keeps the UploadIDService
			// one. Starts of other services the app makes are skipped.
			while ((i = shadowOf(mApp).getNextStartedService()) != null) {
				if (UploadIDService.class.getName().equals(i.getComponent().getClassName())) {
					found[0] = i;
				}
			}
			return found[0] != null;
		});
		return found[0];
	}

	/**
	 * Prepares an upload without the activity. It writes three small files, clears the
	 * "ids_uplpad_success" flag and sends the update_ids broadcast, which makes the app start
	 * UploadIDService. The service is built from that recorded intent and created but not started,
	 * so each test chooses when startCommand runs.
	 */
	private ServiceController<UploadIDService> startUpload() throws Exception {
		for (int i = 0; i < IDS.length; i++) {
			Files.write(new File(AppFileUtil.getIdsParentFile(mApp), IDS[i]).toPath(), ("photo" + i).getBytes());
		}
		new SharedPref(mApp).setValue("ids_uplpad_success", false);
		mApp.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_ids"));
		return Robolectric.buildService(UploadIDService.class, uploadStarted()).create();
	}

	@Test
	public void broadcastUploadsPhotosAndNumberIsBeingVerified() throws Exception {
		ServiceController<UploadIDService> service = startUpload();
		service.startCommand(0, 1);
		// A second start while the upload runs is turned away.
		service.startCommand(0, 2);
		// Local isValid 2 is the state after a successful upload. The wait also gives the toast
		// and the file deletion time to happen.
		Waits.until(() -> HandleBaseData.getVirtualPhone(mApp).getIsValid() == 2);

		// Only one upload request arrives although startCommand ran twice, which shows the second
		// start was turned away.
		assertEquals(1, mServer.requestCount("upload"));
		assertTrue(ShadowToast.showedToast("上传成功，请等待2-8个工作日。"));
		assertEquals(2, mServer.number(VP).isValid);
		assertArrayEquals("photo2".getBytes(), mServer.number(VP).photos.get("handPhoto"));
		// After a successful upload the ID folder is emptied, and the service then stops itself.
		assertEquals(0, AppFileUtil.getIdsParentFile(mApp).listFiles().length);
		Waits.until(() -> shadowOf(service.get()).isStoppedBySelf());
	}

	@Test
	public void refusedUploadKeepsPhotosAndState() throws Exception {
		// The server already counts the number as verified and refuses the photos.
		mServer.number(VP).isValid = 1;
		ServiceController<UploadIDService> service = startUpload();
		service.startCommand(0, 1);
		Waits.until(() -> mServer.requestCount("upload") == 1);
		// The sleep gives the service time to handle the refused reply before the checks below,
		// which need the refusal fully handled.
		Thread.sleep(300);
		Waits.until(() -> true);

		assertFalse(ShadowToast.showedToast("上传成功，请等待2-8个工作日。"));
		// On refusal all three files are kept, local isValid stays 0 and the service keeps
		// running, so a later start can retry.
		assertEquals(3, AppFileUtil.getIdsParentFile(mApp).listFiles().length);
		assertEquals(0, HandleBaseData.getVirtualPhone(mApp).getIsValid());
		assertFalse(shadowOf(service.get()).isStoppedBySelf());
		assertTrue(ShadowToast.showedToast("该小号已完成身份认证"));

		// Once the server takes photos again, the next start uploads them.
		mServer.number(VP).isValid = 0;
		// This start uploads again and the count reaches 2, so the refused run did not leave the
		// service marked as busy.
		service.startCommand(0, 2);
		Waits.until(() -> HandleBaseData.getVirtualPhone(mApp).getIsValid() == 2);
		assertEquals(2, mServer.requestCount("upload"));
	}

	@Test
	public void startsWithNothingToSendOrNoNetworkLeaveTheNextStartFree() throws Exception {
		ServiceController<UploadIDService> service = startUpload();
		// The number is still under verification here: this start has nothing to upload.
		TestUsers.storeNumberValid(2);
		service.startCommand(0, 1);
		TestUsers.storeNumberValid(0);
		// With the server stopped, the second start cannot reach it; the 500 ms sleep gives that
		// attempt time to fail.
		mServer.stop();
		try {
			service.startCommand(0, 2);
			Thread.sleep(500);
		} finally {
			// The server is restarted in finally so the third start can reach it even if the
			// second one threw.
			mServer.start();
		}
		// Neither of the first two starts produced an upload request. The third one does, so
		// neither left the service blocked.
		assertEquals(0, mServer.requestCount("upload"));
		service.startCommand(0, 3);
		Waits.until(() -> HandleBaseData.getVirtualPhone(mApp).getIsValid() == 2);
		assertEquals(1, mServer.requestCount("upload"));
	}
}
