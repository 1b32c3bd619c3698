/*
 * Maps contact records to the tb_t9contact table. parseObj turns a cursor row into a ContactInfo
 * by column name, and insertAll writes a list of contacts in one transaction.
 */
package com.talrovik.fiveonenumber.tnine.dao.impl;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.talrovik.fiveonenumber.tnine.ContactInfo;

import java.util.List;

public class ContactDaoImpl extends BaseDAOAbs<ContactInfo> {
	public ContactDaoImpl(Context conext) {
		super(conext);
	}

	@Override
	void setTable() {
		TABLE_NAME = "tb_t9contact";
	}

	@Override
	ContactInfo parseObj(Cursor mCursor) {
		// Column names must match those created in DBHelper.onCreate.
		obj = new ContactInfo();
		obj.setId(mCursor.getLong(mCursor.getColumnIndex("id")));
		obj.setName(mCursor.getString(mCursor.getColumnIndex("name")));
		obj.setNumber(mCursor.getString(mCursor.getColumnIndex("number")));
		obj.setFormat(mCursor.getString(mCursor.getColumnIndex("format")));
		obj.setPinyin(mCursor.getString(mCursor.getColumnIndex("pinyin")));
		obj.setPyFirstLetter(mCursor.getString(mCursor.getColumnIndex("pyFirstLetter")));
		return obj;
	}

	@Override
	public long insert(ContactInfo t) {
		return 0;
	}

	@Override
	public long insertAll(List<ContactInfo> objs) {
		db = helper.getWritableDatabase();
		// One transaction around the loop commits all inserts together at
		// setTransactionSuccessful.
		db.beginTransaction();
		for (ContactInfo contactInfo : objs) {
			values = new ContentValues();
			values.put("id", contactInfo.getId());
			values.put("name", contactInfo.getName());
			values.put("number", contactInfo.getNumber());
			values.put("format", contactInfo.getFormat());
			values.put("pinyin", contactInfo.getPinyin());
			values.put("pyFirstLetter", contactInfo.getPyFirstLetter());
			// Because number is unique with replace on conflict, a contact whose number already
			// exists replaces the stored row; row ends as the row id of the last insert.
			row = db.insert(TABLE_NAME, null, values);
		}
		db.setTransactionSuccessful();
		db.endTransaction();
		db.close();
		return row;
	}

	@Override
	public long update(ContactInfo t) {
		return 0;
	}

}
