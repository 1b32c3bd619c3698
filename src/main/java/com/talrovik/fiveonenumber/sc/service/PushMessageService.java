/*
 * Wraps a push-message DAO for the UI. Counts, mark-as-read and delete are passed straight through
 * synchronously. QueryAllPush and QueryAllSP run their DAO query inside a QueryAsync background
 * task and report through the given callback. Both treat a null or empty list as FAILURE with a
 * "no data" message, so callers get a failure instead of an empty list.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.Context;

import com.talrovik.fiveonenumber.sc.async.QueryAsync;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dao.IPushMessageDao;
import com.talrovik.fiveonenumber.sc.dao.impl.PushMessageDaoImpl;
import com.talrovik.fiveonenumber.sc.model.PushMessage;

import java.util.List;

public class PushMessageService {

    private Context mContext;
    private IPushMessageDao dao;

    public PushMessageService(Context context) {
        this.mContext = context;
        dao = new PushMessageDaoImpl(mContext);
    }

    public int getSPCount() {
        return dao.getSPCount();
    }

    public int getUnReadCount() {
        return dao.unReadCount();
    }

    public int getSPUnReadCount() {
        return dao.unSPReadCount();
    }

    public int getPushUnReadCount() {
        return dao.unPushReadCount();
    }

    /**
     * tabIndex is passed through unchanged; the DAO decides which messages it selects.
     */
    public long updateAllToRead(int tabIndex) {
        return dao.updateAllToRead(tabIndex);
    }

    /**
     * doInBackground fills the inherited fields t and mState and returns whether any push messages
     * were found.
     */
    public void QueryAllPush(ICommonCallback<List<PushMessage>> callback) {
        new QueryAsync<List<PushMessage>>(callback) {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean b;
                t = dao.queryPushMsg();
                if (t != null && t.size() > 0) {
                    mState = State.SUCCESS;
                    b = true;
                } else {
                    mState = State.FAILURE.setMsg("没有数据！");
                    b = false;
                }
                return b;

            }

        }.execute();
    }

    /**
     * Same flow as QueryAllPush, but the list comes from querySPMsg.
     */
    public void QueryAllSP(ICommonCallback<List<PushMessage>> callback) {
        new QueryAsync<List<PushMessage>>(callback) {

            @Override
            protected Boolean doInBackground(Void... params) {
                Boolean b;
                t = dao.querySPMsg();
                if (t != null && t.size() > 0) {
                    mState = State.SUCCESS;
                    b = true;
                } else {
                    mState = State.FAILURE.setMsg("没有数据！");
                    b = false;
                }
                return b;

            }
        }.execute();
    }

    public long delete(long pmId) {
        return dao.delete(pmId);
    }

}
