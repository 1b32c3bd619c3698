/*
 * Reads per-number call summaries from tb_records_last. parseObj maps each row, including its
 * newCount and total columns, to a RecordsLast, and queryAll lists them newest first through the
 * base class. deleteByNumber removes the summary for one number, while inserts and updates return
 * 0.
 */
package com.talrovik.fiveonenumber.sc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.talrovik.fiveonenumber.sc.dao.IRecordsLastDao;
import com.talrovik.fiveonenumber.sc.model.RecordsLast;

import java.util.List;

public class RecordsLastDaoImpl extends BaseDAOAbs<RecordsLast> implements IRecordsLastDao{

	public RecordsLastDaoImpl(Context conext) {
		super(conext);
	}

	@Override
	public long insert(RecordsLast t) {
		return 0;
	}

	@Override
	public long insertAll(List<RecordsLast> ts) {
		return 0;
	}

	@Override
	public long update(RecordsLast t) {
		return 0;
	}

	/**
	 * Delegates to the base query, so rows come back ordered by date, newest first.
	 */
	@Override
	public List<RecordsLast> queryAll() {
		return super.queryAll();
	}

	@Override
	public void deleteAll() {
		// No-op: this table is left untouched.
	}

	@Override
	void setTable() {
		TABLE_NAME="tb_records_last";
	}

	@Override
	RecordsLast parseObj(Cursor cursor) {
		obj=new RecordsLast();
		obj.setId(cursor.getLong(cursor.getColumnIndex("id")));
		obj.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		obj.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		obj.setName(cursor.getString(cursor.getColumnIndex("name")));
		obj.setNewCount(cursor.getInt(cursor.getColumnIndex("newCount")));
		obj.setNumber(cursor.getString(cursor.getColumnIndex("number")));
		obj.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
		obj.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return obj;
	}

	@Override
	public long deleteByNumber(String number) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// A null number becomes the text "null" through String.valueOf; with no match the
		// transaction rolls back and 0 is returned.
		row = db.delete(TABLE_NAME, "number=?", new String[]{String.valueOf(number)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	
}
