/*
 * Stores pushed notices in tb_push_message, where status 0 marks an unread row and 1 a read one,
 * and type separates the two kinds the code queries, 1 and 2. insert writes a row in its own
 * transaction, and each count method runs one COUNT(*) query. updateAllToRead marks a whole type
 * as read, while queryPushMsg and querySPMsg list one type newest first through parseObj.
 */
package com.talrovik.fiveonenumber.sc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrovik.fiveonenumber.sc.dao.IPushMessageDao;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PushMessage;

import java.util.ArrayList;
import java.util.List;

public class PushMessageDaoImpl extends BaseDAOAbs<PushMessage> implements
		IPushMessageDao {
	public PushMessageDaoImpl(Context conext) {
		super(conext);
	}

	@Override
	public long insert(PushMessage t) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("number", t.getNumber());
		values.put("type", t.getType());
		values.put("content", t.getContent());
		values.put("date", t.getDate());
		values.put("status", t.getStatus());
		row = db.insert(TABLE_NAME, null, values);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		// Logged after the handle is closed; row is the new row id, or -1 on failure.
		LogUtil.debug(getClass(), "insert row:"+row);
		return row;
	}

	@Override
	public long insertAll(List<PushMessage> ts) {
		return 0;
	}

	@Override
	public long update(PushMessage t) {
		return 0;
	}

	@Override
	void setTable() {
		TABLE_NAME = "tb_push_message";
	}

	@Override
	PushMessage parseObj(Cursor cursor) {
		obj=new PushMessage();
		obj.setId(cursor.getLong(cursor.getColumnIndex("id")));
		obj.setType(cursor.getInt(cursor.getColumnIndex("type")));
		obj.setNumber(cursor.getString(cursor.getColumnIndex("number")));
		obj.setContent(cursor.getString(cursor.getColumnIndex("content")));
		obj.setDate(cursor.getLong(cursor.getColumnIndex("date")));
		obj.setStatus(cursor.getInt(cursor.getColumnIndex("status")));
		return obj;
	}

	@Override
	public int unReadCount() {
		int count=0;
		db = helper.getReadableDatabase();
		// Counts unread rows of any type. For rows (type 1, status 0), (type 2, status 0) and
		// (type 2, status 1), this gives 2, while unSPReadCount and unPushReadCount give 1 each.
		mCursor = db.rawQuery("select count(*) as count from "+TABLE_NAME+" where status=0", null);
		if (mCursor != null&&mCursor.moveToNext()) {
			count=mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		mCursor.close();
		db.close();
		return count;
	}

	@Override
	public int unSPReadCount() {
		int count=0;
		db = helper.getReadableDatabase();
		// The same count, limited to type 1.
		mCursor = db.rawQuery("select count(*) as count from "+TABLE_NAME+" where status=0 and type=1", null);
		if (mCursor != null&&mCursor.moveToNext()) {
			count=mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		mCursor.close();
		db.close();
		return count;
	}

	@Override
	public int unPushReadCount() {
		int count=0;
		db = helper.getReadableDatabase();
		mCursor = db.rawQuery("select count(*) as count from "+TABLE_NAME+" where status=0 and type=2", null);
		if (mCursor != null&&mCursor.moveToNext()) {
			count=mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		mCursor.close();
		db.close();
		return count;
	}

	@Override
	public long updateAllToRead(int type) {
		db = helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("status", 1);
		// Only rows of the given type change, so calling with 1 leaves type 2 rows unread; a type
		// with no rows returns 0 without committing.
		row = db.update(TABLE_NAME, values, "type="+type, null);
		if (row > 0) {
			db.setTransactionSuccessful();
		}
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public int getSPCount() {
		int count=0;
		db = helper.getReadableDatabase();
		// Counts all type 1 rows, whether read or unread.
		mCursor = db.rawQuery("select count(*) as count from "+TABLE_NAME+" where type=1", null);
		if (mCursor != null&&mCursor.moveToNext()) {
			count=mCursor.getInt(mCursor.getColumnIndex("count"));
		}
		mCursor.close();
		db.close();
		return count;
	}

	@Override
	public List<PushMessage> queryPushMsg() {
		list = new ArrayList<>();
		db = helper.getReadableDatabase();
		// The literal type 2 is concatenated into the clause, and the isClosed check ends the loop
		// if the cursor has been closed.
		mCursor = db.query(TABLE_NAME, null, "type="+2, null, null, null, "date desc");
		while (mCursor!=null&&!mCursor.isClosed()&&mCursor.moveToNext()) {
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}

	@Override
	public List<PushMessage> querySPMsg() {
		list = new ArrayList<>();
		db = helper.getReadableDatabase();
		mCursor = db.query(TABLE_NAME, null, "type="+1, null, null, null, "date desc");
		while (mCursor!=null&&!mCursor.isClosed()&&mCursor.moveToNext()) {
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}
}
