/*
 * Wraps the message DAOs for screens and for other services. The two query methods run their DAO
 * call on a new thread and post the result to mHandler. mHandler dismisses the progress dialog and
 * passes mState and the list to the callback that was stored most recently. The delete methods run
 * through QueryAsync, and the remaining methods call the DAOs directly. Every number or address
 * argument is normalized with StringUtil.dealNumber first.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.talrovik.fiveonenumber.sc.async.QueryAsync;
import com.talrovik.fiveonenumber.sc.async.State;
import com.talrovik.fiveonenumber.sc.dao.IMessageDao;
import com.talrovik.fiveonenumber.sc.dao.IMessageLastDao;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageDaoImpl;
import com.talrovik.fiveonenumber.sc.dao.impl.MessageLastDaoImpl;
import com.talrovik.fiveonenumber.sc.dialog.CustomizeDialog;
import com.talrovik.fiveonenumber.sc.model.MessageLast;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.List;

/**
 * 常用的封装过的服务
 */
public class MessageService {
	private Context mContext;
	/**
	 * mCallback, mState and ts are shared by all calls on one instance and hold the values of the
	 * latest query.
	 */
	ICommonCallback mCallback;
	IMessageLastDao messageLastDao;
	IMessageDao messageDao;
	
	State mState;
	CustomizeDialog progress;
	List ts;
	/**
	 * The no-argument Handler binds to the Looper of the thread that builds this object. Message
	 * what 1 delivers msg.obj as the result, what 0 delivers null, and any other value only closes
	 * the dialog.
	 */
	Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// The dialog is dismissed for every message, even when isBack was true and it was
			// never shown.
			progress.dismiss();
			switch (msg.what) {
			case 0:
				mCallback.callback(mState, null);
				break;

			case 1:
				mCallback.callback(mState, msg.obj);
				break;
			default:
				break;
			}
			
		}
	};
	
	public MessageService(Context context){
		this.mContext = context;
		this.progress = new CustomizeDialog(mContext);
		progress.configProgressDialog(false, null);
        
		this.messageDao = new MessageDaoImpl(context);
		this.messageLastDao = new MessageLastDaoImpl(context);
	}
	
	/**
	 * 查询所有会话的最新消息记录并显示在列表上
	 */
	public void queryAllRecordsLast(boolean isBack, final ICommonCallback<List<MessageLast>> callback) {
		this.mCallback = callback;
		// With isBack set to true the query runs without showing the progress dialog.
		if(!isBack){
			this.progress.show();
		}
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				ts = messageLastDao.queryAll();
				if(ts != null && ts.size() > 0){
				    ts = messageLastDao.queryAll();
				    mState = State.SUCCESS;
				    mHandler.obtainMessage(1, ts).sendToTarget();
				}
				else{
					// A null or empty list is reported as FAILURE with a prompt text, and the
					// callback receives null.
					mState = State.FAILURE.setMsg("您还没有短信记录，赶快给您的好友发送短信吧！");
    	  			mHandler.obtainMessage(0, null).sendToTarget();
				}
			}
		}).start();
	}
	
	/**
	 * 查询所有消息记录并显示在列表上
	 */
	public void queryAllRecordsByThread_id(boolean isBack, final String thread_id, final ICommonCallback<List<com.talrovik.fiveonenumber.sc.model.Message>> callback) {
		this.mCallback = callback;
		if(!isBack){
			this.progress.show();
		}
		
		
		new Thread(new Runnable() {
			@Override
			public void run() {
				
				// The thread id is passed through StringUtil.dealNumber, so callers can pass a raw
				// phone number.
				ts = messageDao.queryByThreadId(StringUtil.dealNumber(thread_id));
				if(ts != null && ts.size() > 0){
				    mState = State.SUCCESS;
				    mHandler.obtainMessage(1, ts).sendToTarget();
				}
				else{
					mState = State.FAILURE.setMsg("没有查询到数据!");
    	  			mHandler.obtainMessage(0, null).sendToTarget();
				}
			}
		}).start();
	}
	
	public void saveMessage(com.talrovik.fiveonenumber.sc.model.Message message){
		messageDao.insert(message);
	}
	
	public int getUnReadCount(){
		return messageLastDao.getUnReadCount();
	}
	
	public long updateReadStateByNumber(String number){
		return messageDao.updateReadStateByThreadId(StringUtil.dealNumber(number));
	}
	
	public long updateNamdByAddress(String srcAddress, String srcName){
		return messageDao.updateAllNameByNumber(StringUtil.dealNumber(srcAddress), srcName);
	}
	
	public void deleteAllByAddress(final String srcAddress, final ICommonCallback<Boolean> callback){
    	QueryAsync<Boolean> queryAsync = new QueryAsync<Boolean>(callback) {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				// The outcome is reported through t and mState. doInBackground itself returns
				// null.
				if(messageDao.deleteAllByAddress(StringUtil.dealNumber(srcAddress)) > 0){
					mState = State.SUCCESS;
					t = true;
				}else{
					mState = State.FAILURE.setMsg("删除失败!");
					t = false;
				}
				
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
		        // The shared progress dialog is dismissed after the base class has handled the
		        // result.
		        progress.dismiss();
			}
		};
		queryAsync.execute();
	}
	
	/**
     * 根据记录的id删除短信
     * @param id
     */
    public void deleteById(final long id, final ICommonCallback<Boolean> callback){
    	QueryAsync<Boolean> queryAsync = new QueryAsync<Boolean>(callback) {

			@Override
			protected Boolean doInBackground(Void... arg0) {
				if(messageDao.delete(id) > 0){
					// On success this sets a message text, while a success in deleteAllByAddress
					// sets none.
					mState = State.SUCCESS.setMsg("删除成功！");
					t = true;
				}else{
					mState = State.FAILURE.setMsg("删除失败!");
					t = false;
				}
				return null;
			}

			@Override
			protected void onPostExecute(Boolean result) {
				super.onPostExecute(result);
		        progress.dismiss();
			}
		};
		queryAsync.execute();
		
    }
    
	
	
}
