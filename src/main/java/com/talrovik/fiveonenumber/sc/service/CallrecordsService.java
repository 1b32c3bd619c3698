/*
 * Runs call-record reads and deletes on a new background thread and returns the outcome through
 * mHandler. The handler dismisses the progress dialog, then calls the callback last stored in
 * mCallback with mState. Each of the three asynchronous methods follows the same order: store the
 * callback, show the dialog unless isBack is true, then start a worker. The worker sets mState and
 * posts message 1 (success, with the result) or 0 (failure). updateRecordName is the exception: it
 * runs directly on the caller's thread.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dao.ICallRecordsDao;
import com.talrovik.fiveonenumber.sc.dao.IRecordsLastDao;
import com.talrovik.fiveonenumber.sc.dao.impl.CallRecordDaoImpl;
import com.talrovik.fiveonenumber.sc.dao.impl.RecordsLastDaoImpl;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.model.CallRecord;
import com.talrovik.fiveonenumber.sc.model.RecordsLast;

import java.util.List;

public class CallrecordsService {

    Context mContext;
    ICallRecordsDao callRecordsDao;
    IRecordsLastDao lastRecordsDao;
    List records;
    State mState;
    CustomizeDialog progress;
    ICommonCallback mCallback;

    /**
     * The no-argument Handler binds to the Looper of the thread that constructs this service, so
     * handleMessage runs there rather than on the worker thread.
     */
    Handler mHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The dialog is dismissed on every message, including calls where isBack skipped
            // showing it.
            progress.dismiss();

            switch (msg.what){
                case 0: //failure
                    // A failure always passes a null result, so the false posted by
                    // deleteAllByNumber never reaches the callback.
                    mCallback.callback(mState,null);
                    break;
                case 1: // success
                    mCallback.callback(mState,msg.obj);
                    break;
            }

        }
    };


    public CallrecordsService(Context context){

        this.mContext=context;
        lastRecordsDao=new RecordsLastDaoImpl(mContext);
        callRecordsDao=new CallRecordDaoImpl(mContext);
       // One non-cancelable dialog is built here and reused by every call.
       progress= new CustomizeDialog(mContext).configProgressDialog(false,null);

    }

    //查询最近的所有通话记录
    public void queryLastAllRecords(boolean isBack,ICommonCallback<List<RecordsLast>> callback){

        this.mCallback=callback;
        if(!isBack){
            progress.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                records=lastRecordsDao.queryAll();

                // A null list and an empty list are both treated as failure, so the callback
                // receives null instead of an empty list.
                if(records!=null&&records.size()>0){
                    mState=State.SUCCESS;
                    mHandler.obtainMessage(1,records).sendToTarget();
                }else{
                    // mState is set before the message is posted, because the handler reads it
                    // when the message arrives.
                    mState=State.FAILURE.setMsg("您还没有通话记录，赶快给您的好友拨打电话吧！");
                    mHandler.obtainMessage(0,null).sendToTarget();
                }

            }
        }).start();
    }


    //查询同一号码拨打的所有通话记录
    public void queryAllByNumber(final String number,boolean isBack,ICommonCallback<List<CallRecord>> callback){

        this.mCallback=callback;

        if(!isBack){
            progress.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {

                records=callRecordsDao.queryAllByNumber(number);

                if(records!=null&&records.size()>0){
                    mState=State.SUCCESS;
                    mHandler.obtainMessage(1,records).sendToTarget();
                }else{
                    mState=State.FAILURE.setMsg("没有查询到数据!");
                    mHandler.obtainMessage(0,null).sendToTarget();
                }

            }
        }).start();
    }


    //删除同一号码的所有通话记录
    public void deleteAllByNumber(final String number,boolean isBack,ICommonCallback<Boolean> callback){

        this.mCallback=callback;

        if(!isBack){
            progress.show();
        }

        new Thread(new Runnable() {
            @Override
            public void run() {
                long rows =callRecordsDao.deleteAllByNumber(number);

                // A delete that matches zero rows is reported as a failure.
                if(rows>0){
                    mState=State.SUCCESS;
                    mHandler.obtainMessage(1,true).sendToTarget();
                }else{
                    mState=State.FAILURE.setMsg("删除失败!");
                    mHandler.obtainMessage(0,false).sendToTarget();
                }
            }
        }).start();
    }

    //更新该号码通话记录的名称
    public long updateRecordName(String name,String number){
        // Runs synchronously and returns the DAO's count unchanged, without the dialog or a
        // callback.
        return callRecordsDao.updateNameByNumber(name,number);
    }
}
