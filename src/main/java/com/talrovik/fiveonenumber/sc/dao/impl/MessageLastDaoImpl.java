/*
 * Reads per-conversation summary rows from tb_message_last. getUnReadCount totals the newCount
 * column across all rows, parseObj maps a row to a MessageLast for the inherited queryAll, and
 * deleteByAddress removes the summaries for one address. insert, insertAll and update return 0
 * without touching the database.
 */
package com.talrovik.fiveonenumber.sc.dao.impl;

import android.content.Context;
import android.database.Cursor;

import com.talrovik.fiveonenumber.sc.dao.IMessageLastDao;
import com.talrovik.fiveonenumber.sc.model.MessageLast;

import java.util.List;

public class MessageLastDaoImpl extends BaseDAOAbs<MessageLast> implements
		IMessageLastDao {

	public MessageLastDaoImpl(Context conext) {
		super(conext);
	}

	@Override
	void setTable() {
		TABLE_NAME="tb_message_last";
	}

	@Override
	public long insert(MessageLast t) {
		return 0;
	}

	@Override
	public long insertAll(List<MessageLast> ts) {
		return 0;
	}

	@Override
	public long update(MessageLast t) {
		return 0;
	}

	@Override
	public int getUnReadCount() {
		int count=0;
		db = helper.getReadableDatabase();
		// SUM is an aggregate, so the query yields a single row; with newCount values 2 and 3 the
		// result is 5.
		mCursor = db.rawQuery("select sum(newCount) as total from "+TABLE_NAME, null);
		if (mCursor != null&&mCursor.moveToNext()) {
			count=mCursor.getInt(mCursor.getColumnIndex("total"));
		}
		mCursor.close();
		db.close();
		return count;
	}

	@Override
	MessageLast parseObj(Cursor cursor) {
		obj=new MessageLast();
		obj.setId(cursor.getLong(cursor.getColumnIndex("id")));
		obj.setName(cursor.getString(cursor.getColumnIndex("name")));
		obj.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		obj.setBody(cursor.getString(cursor.getColumnIndex("body")));
		obj.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		obj.setNewCount(cursor.getInt(cursor.getColumnIndex("newCount")));
		// thread_id is read as an int here, whereas MessageDaoImpl reads the same-named column as
		// text.
		obj.setThread_id(cursor.getInt(cursor.getColumnIndex("thread_id")));
		obj.setTotal(cursor.getInt(cursor.getColumnIndex("total")));
		obj.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return obj;
	}

	@Override
	public long deleteByAddress(String address) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// Commits only when at least one summary row was removed; otherwise the transaction rolls
		// back and 0 is returned.
		row = db.delete(TABLE_NAME, "address=?", new String[]{String.valueOf(address)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}
	
	
	
}
