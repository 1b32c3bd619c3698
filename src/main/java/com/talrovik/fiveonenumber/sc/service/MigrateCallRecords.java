/*
 * Moves the newest system call-log entry into the app's own call-record store when it belongs to
 * the number last dialed through the app. moveCallRecord takes the pending called number from
 * HandleBaseData and reads the top call-log row with getLastChangeRecord. If that row's number
 * contains the virtual phone or the called number, the record is rewritten, stored through the DAO
 * and then removed from the system log with deleteLastChangeRecord. The pending number is then
 * cleared and a "has_new_call_log" broadcast is sent, whether or not anything moved.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.CallLog;
import android.provider.CallLog.Calls;

import com.talrovik.fiveonenumber.sc.dao.ICallRecordsDao;
import com.talrovik.fiveonenumber.sc.dao.impl.CallRecordDaoImpl;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.CallRecord;
import com.talrovik.fiveonenumber.sc.receiver.MyNotification;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

/**
 * 转移系统通话记录到通话记录
 */
public class MigrateCallRecords {

    Context mContext;
    ICallRecordsDao mCallRecordsDao;
    /**
     * Set by getLastChangeRecord each time it finds a row, so it holds the last row read;
     * moveCallRecord uses a local of the same name instead.
     */
    CallRecord mCallRecord;

    public MigrateCallRecords(Context context) {
        mContext = context;
        mCallRecordsDao = new CallRecordDaoImpl(mContext);
    }

    public void moveCallRecord() {

        String calledNumber = HandleBaseData.getCalledNumber();

        if (!StringUtil.isEmpty(calledNumber)) {
            LogUtil.debug(getClass(), "called:" + calledNumber);
        }

        // With no pending called number, migration is skipped, but the reset and broadcast below
        // still run.
        if (!StringUtil.isEmpty(calledNumber)) {

            CallRecord mCallRecord = getLastChangeRecord();

            String virtualPhone = HandleBaseData.getVirtualPhone();

            // Returns before the reset and broadcast, so the pending called number survives for a
            // later call.
            if (mCallRecord == null || StringUtil.isEmpty(mCallRecord.getNumber())) {
                return;
            }

            // && binds tighter than ||, so this reads (virtual phone non-empty and contained) or
            // (called number contained). For example, a log number equal to the called number
            // matches through the second clause even when no virtual phone is stored.
            if (!StringUtil.isEmpty(virtualPhone) && mCallRecord.getNumber().contains(virtualPhone) ||
                    mCallRecord.getNumber().contains(calledNumber)) {

                // The stored record shows the dialed party in place of whatever number the system
                // logged.
                mCallRecord.setNumber(calledNumber);

                if (StringUtil.isEmpty(mCallRecord.getName())) {
                    mCallRecord.setName(HandleBaseData.getContactNameByPhoneNumber(mContext, calledNumber));
                }

                // The system row is deleted only after the insert reports a positive result, so a
                // failed insert leaves the system log untouched.
                if (mCallRecordsDao.insert(mCallRecord) > 0) {
                    //如果是未接
                    if (mCallRecord.getType() == CallLog.Calls.MISSED_TYPE) {
                        MyNotification.getInstance().showRecords(mContext, mCallRecord.getName(), mCallRecord.getNumber(), mCallRecord.getDate());
                    }
                    int row = deleteLastChangeRecord(mCallRecord.get_id());
                    LogUtil.debug(getClass(), "delete Sys CallLog:" + row);
                }
            }
        }

        HandleBaseData.setCalledNumber("");

        //发送广播通知有新的通话记录
        Intent it = new Intent("has_new_call_log");
        mContext.sendBroadcast(it);
    }

    public CallRecord getLastChangeRecord() {
        CallRecord record = null;
        ContentResolver contentResolver = mContext.getContentResolver();
        String sortOrder = Calls.DEFAULT_SORT_ORDER;
        // Calls.DEFAULT_SORT_ORDER sorts by date descending, so the first row is the newest call.
        Cursor mCursor = contentResolver.query(Calls.CONTENT_URI, null, null, null, sortOrder);
        if (mCursor != null && mCursor.moveToFirst()) {
            mCallRecord = new CallRecord();
            // The number is normalised through dealNumber before matching. No name is read from
            // the cursor, so the name is whatever CallRecord holds by default.
            mCallRecord.setNumber(StringUtil.dealNumber(mCursor.getString(mCursor.getColumnIndex(Calls.NUMBER))));
            mCallRecord.set_id(mCursor.getLong(mCursor.getColumnIndex(Calls._ID)));
            mCallRecord.setIsNew(mCursor.getInt(mCursor.getColumnIndex(Calls.NEW)));
            mCallRecord.setType(mCursor.getInt(mCursor.getColumnIndex(Calls.TYPE)));
            mCallRecord.setDate(mCursor.getLong(mCursor.getColumnIndex(Calls.DATE)));
            int idx = mCursor.getColumnIndex(Calls.DURATION);
            mCallRecord.setDuration(mCursor.getInt(idx));
            LogUtil.debug(getClass(), "getLastChangeRecord name:" + mCallRecord.getName() + " number:" + mCallRecord.getNumber() + " type:" + mCallRecord.getType());
            record = mCallRecord;
        }
        if (mCursor != null) {
            mCursor.close();
        }
        // Null when the query returns no cursor or no rows.
        return record;
    }

    public int deleteLastChangeRecord(long _id) {
        ContentResolver contentResolver = mContext.getContentResolver();
        // The numeric id is concatenated into the selection and no selection arguments are passed;
        // the result is the count of deleted rows.
        String where = Calls._ID + "=" + _id;
        return contentResolver.delete(Calls.CONTENT_URI, where, null);
    }
}
