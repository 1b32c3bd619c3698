// SKELETON
package com.talrovik.fiveonenumber.tnine;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Handler;

public class AnalysisAsyncTask extends AsyncTask<Cursor, Void, Void> {

	public AnalysisAsyncTask(Context context, Handler handler) {
	}

	@Override
	protected Void doInBackground(Cursor... params) {
		return null;
	}
}
