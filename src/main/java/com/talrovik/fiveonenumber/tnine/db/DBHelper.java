/*
 * Opens the t9.db SQLite database at version 1 and, when the file is first created, builds the
 * contact table read and written by the DAO classes.
 */
package com.talrovik.fiveonenumber.tnine.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class DBHelper extends SQLiteOpenHelper {

	private static final String DATABASE_NAME = "t9.db";
	private static final int DATABASE_VERSION = 1;
	SQLiteDatabase db;
	String sql;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// A repeated number replaces the existing row instead of failing.
		sql = "CREATE TABLE [tb_t9contact] ([id] INTEGER, [name] TEXT, [format] TEXT, [number] TEXT UNIQUE ON CONFLICT REPLACE,[pinyin] TEXT,pyFirstLetter [TEXT])";
		db.execSQL(sql);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}

}
