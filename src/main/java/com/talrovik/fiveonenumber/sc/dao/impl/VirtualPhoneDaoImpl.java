/*
 * Maps VirtualPhone objects to rows of tb_virtual_phone and back, using the table name, helper,
 * database, cursor and scratch fields inherited from BaseDAOAbs. Writers build a ContentValues
 * from the object's getters and run inside a transaction that is committed only when SQLite
 * reports a positive result, and then close the database. Readers turn each cursor row into a new
 * object through parseObj.
 */
package com.talrovik.fiveonenumber.sc.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrovik.fiveonenumber.sc.dao.IVirtualPhoneDao;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;

import java.util.ArrayList;
import java.util.List;

public class VirtualPhoneDaoImpl extends BaseDAOAbs<VirtualPhone> implements IVirtualPhoneDao {

	public VirtualPhoneDaoImpl(Context conext) {
		super(conext);
	}
	@Override
	public long insert(VirtualPhone t) {
		return 0;
	}
	/**
	 * Writes every column except the autoincrement id, _id included. The column names must match
	 * those created in DBHelper, for example "VirtualType" with its capital V.
	 */
	void putValues(ContentValues values,VirtualPhone t){
		values.put("_id",t.get_id());
		values.put("virtualPhone", t.getVirtualPhone());
		values.put("sid", t.getSid());
		values.put("accessCode", t.getAccessCode());
		values.put("status", t.getStatus());
		values.put("busiType", t.getBusiType());
		values.put("chargeType", t.getChargeType());
		values.put("isValid", t.getIsValid());
		values.put("fee", t.getFee());
		values.put("powerFlag", t.getPowerFlag());
		values.put("areaName", t.getAreaName());
		values.put("checkEndTime", t.getCheckEndTime());
		values.put("VirtualType", t.getVirtualType());
	}

	/**
	 * Uses replace, and virtualPhone is UNIQUE ON CONFLICT REPLACE, so an existing number's row is
	 * deleted and reinserted with a new id. The loop stops at the first failed replace (-1), and
	 * the batch commits only if the last replace gave a positive row id. An empty list leaves row
	 * at 0, so nothing commits and 0 is returned. The result is the last row id, not a count.
	 */
	@Override
	public long insertAll(List<VirtualPhone> ts) {
		db = this.helper.getWritableDatabase();
		row=0;
		db.beginTransaction();
		
		for (VirtualPhone t : ts) {
			values = new ContentValues();
			putValues(values,t);
			row = db.replace(TABLE_NAME, null, values);
			if(row<1)break;
		}
		if(row>0)
			db.setTransactionSuccessful();
		
		db.endTransaction();
		db.close();
		return row;
	}

	/**
	 * Matches on the autoincrement id and rewrites every column, _id included. The result is the
	 * number of rows changed, so 0 means no row had that id and the transaction is not committed.
	 */
	@Override
	public long update(VirtualPhone t) {
		db = this.helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		putValues(values,t);
		row = db.update(TABLE_NAME, values, "id=" + t.getId(), null);
		if(row>0)
			db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return row;
	}

	/**
	 * Returns the first row whose virtualPhone equals the argument, or null when none matches. The
	 * UNIQUE constraint on that column keeps at most one row per number.
	 */
	@Override
	public VirtualPhone getVirtualPhone(String virtualPhone) {
		db = this.helper.getReadableDatabase();
		mCursor = db.query(TABLE_NAME, null, "virtualPhone=?", new String[]{String.valueOf(virtualPhone)}, null, null, null);
		obj = null;
		if (mCursor != null) {
			if (mCursor.moveToNext()){
				obj = parseObj(mCursor);
			}
		}
		mCursor.close();
		db.close();
		return obj;
	}

	/**
	 * Returns every row, or an empty list when the table is empty.
	 */
	@Override
	public List<VirtualPhone> queryAll() {
		list= new ArrayList<VirtualPhone>();
		db = this.helper.getReadableDatabase();
		mCursor = db.query(TABLE_NAME, null, null, null, null, null, null);
		while(mCursor.moveToNext()){
			list.add(parseObj(mCursor));
		}
		mCursor.close();
		db.close();
		return list;
	}

	@Override
	void setTable() {
		TABLE_NAME = "tb_virtual_phone";
	}

	/**
	 * Reads columns by name through getColumnIndex, so it does not depend on column order, which
	 * differs between a freshly created table and one grown by ALTER TABLE steps. It also fills
	 * id, which putValues never writes.
	 */
	@Override
	VirtualPhone parseObj(Cursor mCursor) {
		obj = new VirtualPhone();
		obj.setId(mCursor.getInt(mCursor.getColumnIndex("id")));
		obj.set_id(mCursor.getInt(mCursor.getColumnIndex("_id")));
		obj.setAccessCode(mCursor.getString(mCursor.getColumnIndex("accessCode")));
		obj.setBusiType(mCursor.getInt(mCursor.getColumnIndex("busiType")));
		obj.setChargeType(mCursor.getString(mCursor.getColumnIndex("chargeType")));
		obj.setIsValid(mCursor.getInt(mCursor.getColumnIndex("isValid")));
		obj.setFee(mCursor.getString(mCursor.getColumnIndex("fee")));
		obj.setPowerFlag(mCursor.getInt(mCursor.getColumnIndex("powerFlag")));
		obj.setSid(mCursor.getInt(mCursor.getColumnIndex("sid")));
		obj.setStatus(mCursor.getInt(mCursor.getColumnIndex("status")));
		obj.setVirtualPhone(mCursor.getString(mCursor.getColumnIndex("virtualPhone")));
		obj.setAreaName(mCursor.getString(mCursor.getColumnIndex("areaName")));
		obj.setCheckEndTime(mCursor.getString(mCursor.getColumnIndex("checkEndTime")));
		obj.setVirtualType(mCursor.getInt(mCursor.getColumnIndex("VirtualType")));
		return obj;
	}

	/**
	 * Works like update, but it is keyed on the virtualPhone text and leaves out _id, so the
	 * stored _id is kept while every other column is overwritten. It commits only when at least
	 * one row matched.
	 */
	@Override
	public long updateVirtualPhone(VirtualPhone virtualPhone) {
		db = this.helper.getWritableDatabase();
		db.beginTransaction();
		values = new ContentValues();
		values.put("virtualPhone", virtualPhone.getVirtualPhone());
		values.put("sid", virtualPhone.getSid());
		values.put("accessCode", virtualPhone.getAccessCode());
		values.put("status", virtualPhone.getStatus());
		values.put("busiType", virtualPhone.getBusiType());
		values.put("chargeType", virtualPhone.getChargeType());
		values.put("isValid", virtualPhone.getIsValid());
		values.put("fee", virtualPhone.getFee());
		values.put("powerFlag", virtualPhone.getPowerFlag());
		values.put("areaName", virtualPhone.getAreaName());
		values.put("checkEndTime", virtualPhone.getCheckEndTime());
		values.put("VirtualType", virtualPhone.getVirtualType());
		row = db.update(TABLE_NAME, values, "virtualPhone=?", new String[]{String.valueOf(virtualPhone.getVirtualPhone())});
		if(row>0)
			db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return row;
	}
}
