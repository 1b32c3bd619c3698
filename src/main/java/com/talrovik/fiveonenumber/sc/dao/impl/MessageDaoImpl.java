/*
 * Keeps text messages in tb_message. Each write opens a writable handle, runs one statement in a
 * transaction that is committed only when a row was affected, and then closes the handle. Reads go
 * through queryByThreadId and parseObj, which return the messages of one thread newest first. The
 * bulk updates and deletes key on thread_id or on the address column, which updateAllNameByNumber
 * matches against a number.
 */
package com.talrovik.fiveonenumber.sc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrovik.fiveonenumber.sc.dao.IMessageDao;
import com.talrovik.fiveonenumber.sc.model.Message;

import java.util.ArrayList;
import java.util.List;

public class MessageDaoImpl extends BaseDAOAbs<Message> implements IMessageDao {
	
	public MessageDaoImpl(Context conext) {
		super(conext);
	}

	@Override
	public long insert(Message t) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("_id", t.get_id());
		values.put("name", t.getName());
		values.put("address", t.getAddress());
		values.put("body", t.getBody());
		values.put("date", t.getDate());
		values.put("read", t.getRead());
		values.put("status", t.getStatus());
		values.put("thread_id", t.getThread_id());
		values.put("type", t.getType());
		// A -1 from db.insert leaves the transaction uncommitted, and that -1 is returned
		// unchanged.
		row = db.insert(TABLE_NAME, null, values);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public long insertAll(List<Message> ts) {
		return 0;
	}

	@Override
	public long update(Message t) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("_id", t.get_id());
		values.put("name", t.getName());
		values.put("address", t.getAddress());
		values.put("body", t.getBody());
		values.put("date", t.getDate());
		values.put("read", t.getRead());
		values.put("status", t.getStatus());
		values.put("thread_id", t.getThread_id());
		values.put("type", t.getType());
		// Looks up the row by its integer id and rewrites every other column from the message,
		// including _id.
		row = db.update(TABLE_NAME, values, "id=" + t.getId(), null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public List<Message> queryAll() {
		return null;
	}

	@Override
	public List<Message> queryByThreadId(String thread_id) {
		list=new ArrayList<>();
		db = helper.getReadableDatabase();
		// thread_id is stored and compared as text here, and parseObj reads it back with
		// getString.
		mCursor=db.query(TABLE_NAME, null, "thread_id=?", new String[]{String.valueOf(thread_id)}, null, null, "date DESC");
		while (mCursor != null&&mCursor.moveToNext()) {
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}

	@Override
	void setTable() {
		TABLE_NAME="tb_message";
		
	}

	@Override
	Message parseObj(Cursor cursor) {
		obj=new Message();
		obj.setId(cursor.getLong(cursor.getColumnIndex("id")));
		obj.set_id(cursor.getLong(cursor.getColumnIndex("_id")));
		obj.setName(cursor.getString(cursor.getColumnIndex("name")));
		obj.setAddress(cursor.getString(cursor.getColumnIndex("address")));
		obj.setBody(cursor.getString(cursor.getColumnIndex("body")));
		obj.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		obj.setRead(cursor.getInt(cursor.getColumnIndex("read")));
		obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		obj.setThread_id(cursor.getString(cursor.getColumnIndex("thread_id")));
		obj.setType(cursor.getInt(cursor.getColumnIndex("type")));
		return obj;
	}

	@Override
	public long updateReadStateByThreadId(String thread_id) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		// Marks every message in the thread as read by setting read to 1, and returns the count
		// changed, which is 0 when the thread has no rows.
		values.put("read", 1);
		row = db.update(TABLE_NAME, values, "thread_id=?", new String[]{String.valueOf(thread_id)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public long deleteAllByAddress(String address) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		row = db.delete(TABLE_NAME, "address=?", new String[]{String.valueOf(address)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public long updateAllNameByNumber(String number,String name) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("name", name);
		// The number is matched against the address column, so every message with that address
		// gets the new name.
		row = db.update(TABLE_NAME, values, "address=?", new String[]{String.valueOf(number)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public long deleteAllByThreadId(String thread_id) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		// Removes the whole thread; if nothing matches, row is 0 and the empty transaction is
		// rolled back.
		row = db.delete(TABLE_NAME, "thread_id=?", new String[]{String.valueOf(thread_id)});
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

}
