package com.talrovik.fiveonenumber.sc;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Stands in for the phone's call log (authority call_log) in tests: the calls table in an
 * in-memory SQLite database; every change notifies observers of the calls URI.
 */
public class TestCallLog extends ContentProvider {

	private SQLiteDatabase db;

	/** Registers a fresh, empty call log. */
	public static TestCallLog install() {
		return Robolectric.setupContentProvider(TestCallLog.class, CallLog.AUTHORITY);
	}

	/** Adds a finished call the way the phone does; returns its row id. */
	public static long add(String number, int type, long date, int duration) {
		ContentValues v = new ContentValues();
		v.put(Calls.NUMBER, number);
		v.put(Calls.TYPE, type);
		v.put(Calls.DATE, date);
		v.put(Calls.DURATION, duration);
		v.put(Calls.NEW, 1);
		return ContentUris.parseId(RuntimeEnvironment.getApplication().getContentResolver().insert(Calls.CONTENT_URI, v));
	}

	/** How many calls the call log holds. */
	public static int count() {
		Cursor c = RuntimeEnvironment.getApplication().getContentResolver().query(Calls.CONTENT_URI, null, null, null, null);
		int n = c.getCount();
		c.close();
		return n;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE calls (_id INTEGER PRIMARY KEY AUTOINCREMENT, number TEXT, type INTEGER,"
				+ " date INTEGER, duration INTEGER, \"new\" INTEGER, name TEXT)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("calls", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		long id = db.insert("calls", null, values);
		getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
		return ContentUris.withAppendedId(Calls.CONTENT_URI, id);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int n = db.delete("calls", selection, selectionArgs);
		if (n > 0) {
			getContext().getContentResolver().notifyChange(Calls.CONTENT_URI, null);
		}
		return n;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return db.update("calls", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
