/*
 * Keeps every query, insert, delete and update in one in-memory table named sms, whatever the
 * URI's path.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

/**
 * The phone's SMS store (authority "sms") for tests: the rows of content://sms in a memory table.
 * Inserting and deleting notify observers of content://sms, as the phone's store does.
 */
public class SmsTestProvider extends ContentProvider {

	SQLiteDatabase db;

	@Override
	public boolean onCreate() {
		// create(null) opens a database held only in memory.
		db = SQLiteDatabase.create(null);
		// Left-out columns take defaults: thread_id 1, read 0, status -1.
		db.execSQL("create table sms (_id integer primary key autoincrement, thread_id integer default 1,"
				+ " address text, read integer default 0, body text, status integer default -1, date integer, type integer)");
		return true;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return db.query("sms", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		Uri row = ContentUris.withAppendedId(uri, db.insert("sms", null, values));
		// Observers hear the new row's URI, the given URI followed by its id.
		getContext().getContentResolver().notifyChange(row, null);
		return row;
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		int count = db.delete("sms", selection, selectionArgs);
		// Delete notifies the URI it was given, even when no row matched.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		// Update sends no change notification.
		return db.update("sms", values, selection, selectionArgs);
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
