/*
 * Shared SQLite access for one table per subclass. The constructor builds the helper and asks the
 * subclass to set the table name. After that, delete, deleteAll, queryAll and count each open the
 * database, run one statement against that table and close it again. Subclasses supply
 * row-to-object conversion through parseObj, which queryAll calls once per cursor row.
 */
package com.talrovik.fiveonenumber.tnine.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.talrovik.fiveonenumber.tnine.T9Log;
import com.talrovik.fiveonenumber.tnine.dao.IBaseDao;
import com.talrovik.fiveonenumber.tnine.db.DBHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 抽象GenericDAO类,完成通用方法重用和业务分工
 * 
 */
public abstract class BaseDAOAbs<T> implements IBaseDao<T> {

	protected Context mContext;
	protected DBHelper helper;
	/**
	 * Connection, cursor, values and row count are instance fields reused by every call, so each
	 * call overwrites what the previous one left.
	 */
	protected SQLiteDatabase db;
	protected String TABLE_NAME;
	protected Cursor mCursor;
	protected ContentValues values;
	protected long row;
	T obj;
	List<T> list;

	abstract void setTable();

	/**
	 * 游标转换实体对象
	 * 
	 * @param mCursor
	 */
	abstract T parseObj(Cursor mCursor);

	BaseDAOAbs(Context conext) {
		mContext = conext;
		helper = new DBHelper(mContext);
		// Must run before any query, since every SQL string concatenates TABLE_NAME.
		setTable();
	}

	@Override
	public long delete(long id) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// For id 7 the clause becomes id=7; the transaction commits only if a row matched.
		row = db.delete(TABLE_NAME, "id=" + id, null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public void deleteAll() {
		T9Log.debug(getClass(), "delete all: " + TABLE_NAME);
		db = helper.getWritableDatabase();
		db.beginTransaction();
		row = db.delete(TABLE_NAME, null, null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
	}

	@Override
	public List<T> queryAll() {
		list = new ArrayList<T>();
		db = helper.getReadableDatabase();
		mCursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while (mCursor != null && !mCursor.isClosed() && mCursor.moveToNext()) {
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}

	@Override
	public long count() {
		db = helper.getReadableDatabase();
		// Aliasing COUNT(*) as count lets getColumnIndex find the column.
		mCursor = db.rawQuery("SELECT COUNT(*) as count FROM " + TABLE_NAME,
				null);
		if (mCursor != null && !mCursor.isClosed() && mCursor.moveToNext()) {
			row = mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		mCursor.close();
		db.close();
		T9Log.debug(getClass(), "  count: " + row);
		return row;
	}
}
