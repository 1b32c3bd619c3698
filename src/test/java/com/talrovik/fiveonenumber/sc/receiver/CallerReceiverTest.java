package com.talrovik.fiveonenumber.sc.receiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.provider.ContactsContract;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.talrovik.fiveonenumber.sc.R;
import com.talrovik.fiveonenumber.sc.ServerCalls;
import com.talrovik.fiveonenumber.sc.TestUsers;
import com.talrovik.fiveonenumber.sc.activity.MainFramwork;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.tnine.T9ContactService;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class CallerReceiverTest {

	/** The address book's phone rows (display_name, data1), answering the phones URI. */
	public static class Phones extends ContentProvider {
		SQLiteDatabase db;

		@Override
		public boolean onCreate() {
			db = SQLiteDatabase.create(null);
			db.execSQL("CREATE TABLE phones (display_name TEXT, data1 TEXT)");
			db.execSQL("INSERT INTO phones VALUES ('张三', '138 0000 0002')");
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
			return db.query("phones", projection, selection, args, null, null, sortOrder);
		}

		public Uri insert(Uri uri, ContentValues values) { return null; }
		public int delete(Uri uri, String selection, String[] args) { return 0; }
		public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		public String getType(Uri uri) { return null; }
	}

	Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		TestUsers.server();
		Robolectric.buildService(T9ContactService.class).create();
	}

	/** The outgoing overlays among the windows shown (the home screen's own window is one too). */
	List<View> overlays() {
		List<View> overlays = new ArrayList<View>();
		for (View v : ((ShadowWindowManagerImpl) Shadow.extract(app.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (v.findViewById(R.id.outgoing_btn_close) != null) {
				overlays.add(v);
			}
		}
		return overlays;
	}

	@Test
	public void outgoingCallShowsCalleeAndNameOnceAndCloses() {
		TestUsers.signInWithNumber("13800000001", "17001000001");
		Robolectric.buildActivity(MainFramwork.class).setup();
		ServerCalls.finish();
		Robolectric.setupContentProvider(Phones.class, ContactsContract.AUTHORITY);
		// As PhoneCaller leaves it before dialling the access code and the number.
		HandleBaseData.setCalledNumber("13800000002");
		Intent dialled = new Intent(Intent.ACTION_NEW_OUTGOING_CALL)
				.putExtra(Intent.EXTRA_PHONE_NUMBER, "10691700100000113800000002");

		app.sendOrderedBroadcast(dialled, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays().size());
		View overlay = overlays().get(0);
		assertEquals("138-0000-0002", ((TextView) overlay.findViewById(R.id.outgoing_tv_number)).getText().toString());
		assertEquals("张三", ((TextView) overlay.findViewById(R.id.outgoing_tv_name)).getText().toString());

		app.sendOrderedBroadcast(dialled, null);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, overlays().size());

		overlay.findViewById(R.id.outgoing_btn_close).performClick();
		assertTrue(overlays().isEmpty());
	}
}
