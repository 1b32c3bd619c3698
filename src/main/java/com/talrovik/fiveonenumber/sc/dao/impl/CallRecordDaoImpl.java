/*
 * Stores call records in tb_call_records. Each insert, update and per-number edit opens a writable
 * handle, runs one statement inside a transaction, commits only when at least one row was touched,
 * and closes the handle. The queries share parseObj, which maps each column back onto a
 * CallRecord, and they return rows newest first by date. The integer id column identifies a row
 * for update and delete, while _id is a separate value copied from the record.
 */
package com.talrovik.fiveonenumber.sc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrovik.fiveonenumber.sc.dao.ICallRecordsDao;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.CallRecord;

import java.util.ArrayList;
import java.util.List;

public class CallRecordDaoImpl extends BaseDAOAbs<CallRecord> implements ICallRecordsDao {
	public CallRecordDaoImpl(Context conext) {
		super(conext);
	}
	@Override
	public long insert(CallRecord t) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("_id", t.get_id());
		values.put("contactId", t.getContactId());
		values.put("name", t.getName());
		values.put("number", t.getNumber());
		values.put("date", t.getDate());
		values.put("duration", t.getDuration());
		values.put("isNew", t.getIsNew());
		values.put("type", t.getType());
		// db.insert returns the new row id, or -1 on failure, so a failed insert is rolled back
		// and -1 is returned.
		row = db.insert(TABLE_NAME, null, values);
		LogUtil.debug(getClass(), "insert "+t.getNumber());
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}
	@Override
	public long insertAll(List<CallRecord> ts) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// All rows go in one transaction. The loop stops at the first insert that returns -1, and
		// because row is then -1 the whole batch rolls back; otherwise row holds the last inserted
		// row id. With an empty list no insert runs, so row keeps whatever an earlier call on this
		// instance left, which is 0 on a fresh instance.
		for (CallRecord callRecord : ts) {
			values = new ContentValues();
			values.put("_id", callRecord.get_id());
			values.put("contactId", callRecord.getContactId());
			values.put("name", callRecord.getName());
			values.put("number", callRecord.getNumber());
			values.put("date", callRecord.getDate());
			values.put("duration", callRecord.getDuration());
			values.put("isNew", callRecord.getIsNew());
			values.put("type", callRecord.getType());
			row = db.insert(TABLE_NAME, null, values);
			if (row<1) {
				break;
			}
		}
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public long deleteAllByNumber(String number) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// String.valueOf turns a null number into the text "null", which matches only rows that
		// store that text.
		row = db.delete(TABLE_NAME, "number=?", new String[]{String.valueOf(number)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}
	@Override
	public long updateAllIsNew() {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		// Clears isNew on every row. With three rows the update returns 3 and commits; with an
		// empty table it returns 0 and nothing is committed.
		values.put("isNew", 0);
		row = db.update(TABLE_NAME, values, null, null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}
	@Override
	public long update(CallRecord t) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("_id", t.get_id());
		values.put("contactId", t.getContactId());
		values.put("name", t.getName());
		values.put("number", t.getNumber());
		values.put("date", t.getDate());
		values.put("duration", t.getDuration());
		values.put("isNew", t.getIsNew());
		values.put("type", t.getType());
		// The where clause uses getId(), while the values overwrite _id and every other column
		// with the record's current fields.
		row = db.update(TABLE_NAME, values, "id=" + t.getId(), null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}
	@Override
	public List<CallRecord> queryAllByNumber(String number) {
		list = new ArrayList<>();
		db = helper.getReadableDatabase();
		mCursor = db.query(TABLE_NAME, null, "number=?", new String[]{String.valueOf(number)}, null, null, "date desc");
		// Each pass moves to the next row before parsing, so an empty result leaves the list
		// empty.
		while (mCursor != null && mCursor.moveToNext()) {
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}
	
	@Override
	public List<CallRecord> queryAll() {
		return super.queryAll();
	}
	@Override
	void setTable() {
		TABLE_NAME = "tb_call_records";
	}
	@Override
	CallRecord parseObj(Cursor cursor) {
		obj = new CallRecord();
		obj.setId(cursor.getLong(cursor.getColumnIndex("id")));
		obj.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
		obj.setContactId(cursor.getLong(cursor.getColumnIndex("contactId")));
		obj.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		obj.setDuration(cursor.getInt(cursor.getColumnIndex("duration")));
		obj.setIsNew(cursor.getInt(cursor.getColumnIndex("isNew")));
		obj.setName(cursor.getString(cursor.getColumnIndex("name")));
		obj.setNumber(cursor.getString(cursor.getColumnIndex("number")));
		obj.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return obj;
	}

	@Override
	public List<CallRecord> queryAllByContactId(long contactId) {
		list = new ArrayList<>();
		db = helper.getReadableDatabase();
		// contactId is a long concatenated into the clause, so 42 becomes contactId=42.
		mCursor = db.query(TABLE_NAME, null, "contactId=" + contactId, null, null,null, "date desc");
		while (mCursor != null && mCursor.moveToNext()) {
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}

	@Override
	public long updateNameByNumber(String name, String number) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("name", name);
		// Renames every record with this number in one update, and the returned count is the
		// number of rows renamed.
		row = db.update(TABLE_NAME, values, "number=?", new String[]{String.valueOf(number)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}
	
}
