/*
 * Minimal AsyncTask base: subclasses fill mState and t in the background, and onPostExecute
 * forwards both to the ICommonCallback, even if they are still null.
 */
package com.talrovik.fiveonenumber.sc.async;

import android.os.AsyncTask;

import com.talrovik.fiveonenumber.sc.service.ICommonCallback;

public abstract class QueryAsync<T> extends AsyncTask<Void, Void, Boolean> {
	protected State mState;
	protected T t;
	ICommonCallback<T> mCallback;
	
	protected QueryAsync(ICommonCallback<T> callback){
		mCallback = callback;
	}

	@Override
	protected void onPostExecute(Boolean result) {
		mCallback.callback(mState, t);
	}
	
}
