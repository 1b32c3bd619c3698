/*
 * Base class for the table DAOs. The constructor builds a DBHelper and calls setTable(), so
 * TABLE_NAME is set before any query runs. delete, deleteAll and queryAll then work on that table,
 * and parseObj turns each cursor row into a T. Each operation opens its own database handle and
 * closes it before returning, keeping its working state in the shared fields below.
 */
package com.talrovik.fiveonenumber.sc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovik.fiveonenumber.sc.dao.IBaseDao;
import com.talrovik.fiveonenumber.sc.db.DBHelper;
import com.talrovik.fiveonenumber.sc.log.LogUtil;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseDAOAbs<T> implements IBaseDao<T> {
	protected DBHelper helper;
	protected SQLiteDatabase db;
	/**
	 * Set by setTable(), which runs from this constructor, so an override runs before the
	 * subclass's own field initializers and should only assign this field.
	 */
	protected String TABLE_NAME;
	protected Context mContext;
	/**
	 * Holds the result of the last insert, update or delete, and the methods return it directly.
	 */
	protected long row;
	protected Cursor mCursor;
	List<T> list;
	T obj;
	protected ContentValues values;

	BaseDAOAbs(Context conext) {
		this.mContext = conext;
		helper = new DBHelper(mContext);
		setTable();
	}

	@Override
	public long delete(long id) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// Matches the integer id column, not _id. If no row matches, row is 0, the transaction is
		// never marked successful, and ending it rolls back.
		row = db.delete(TABLE_NAME, "id" + "=" + id, null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public void deleteAll() {
		LogUtil.debug(getClass(), "delete all: "+TABLE_NAME);
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// A null where clause deletes every row; on an empty table the result is 0 and nothing is
		// committed.
		row = db.delete(TABLE_NAME, null, null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
	}
	
	@Override
	public List<T> queryAll() {
		list = new ArrayList<>();
		db = helper.getReadableDatabase();
		// Rows come back newest first by the date column.
		mCursor = db.query(TABLE_NAME, null, null, null, null, null, "date desc");
		while (mCursor!=null&&!mCursor.isClosed()&&mCursor.moveToNext()) {
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}
	abstract T parseObj(Cursor cursor);
	abstract void setTable();
}
