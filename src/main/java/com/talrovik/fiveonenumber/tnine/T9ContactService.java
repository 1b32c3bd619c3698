/*
 * Loads phone contacts into a static cache that other classes read through getContactInfos. That
 * method serves the cached list, or else fills the cache from the rows stored in the DAO.
 * onStartCommand starts an asynchronous Contacts query only when the DAO holds no rows and the
 * cache is empty. AnalysisAsyncTask processes the returned cursor and sends its result as message
 * 17. That message caches the list, inserts it into the DAO and broadcasts ACTION_QUERY_COMPLETE.
 */
package com.talrovik.fiveonenumber.tnine;

import android.app.Service;
import android.content.AsyncQueryHandler;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.ContactsContract;

import com.talrovik.fiveonenumber.sc.MyApplication;
import com.talrovik.fiveonenumber.tnine.dao.impl.ContactDaoImpl;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 后台查询联系人
 */
public class T9ContactService extends Service {
    /**
     * Broadcast after a fresh query has been cached and saved, so receivers can call
     * getContactInfos.
     */
    public static String ACTION_QUERY_COMPLETE="com.talrovik.fiveonenumber.tnine.T9ContactService";

    private AsyncQueryHandler asyncQuery;
    /**
     * Static so that getContactInfos can run without a service instance; in that case it is built
     * from the application context.
     */
    static ContactDaoImpl dao;
    static String KEY_CONTACT_INFO="keycontactinfos";
    
    
    /**
     * A one-entry cache whose only key is KEY_CONTACT_INFO.
     */
    static Map<String, List<ContactInfo>> map=new HashMap<String, List<ContactInfo>>();
	/**
	 * 获取缓存的联系人列表, 缓存为空时从数据库读取
	 */
	public static List<ContactInfo> getContactInfos(){
		List<ContactInfo> infos=map.get(KEY_CONTACT_INFO);
		
		// An empty list counts as missing, so each call retries the DAO until it returns rows.
		if (infos==null || infos.size()<=0) {
			// A new process may open an activity before the service is created.
			if (dao==null) {
				dao=new ContactDaoImpl(MyApplication.appContext);
			}
			infos=dao.queryAll();
		
			if (infos!=null && infos.size()>0) {
				map.put(KEY_CONTACT_INFO, infos);
			}else {
				// A null or empty DAO result is returned without being cached.
				return infos;
			}
		}
		return map.get(KEY_CONTACT_INFO);
	}
	
	/**
	 * clear init data
	 */
	public static void clearContactInfos(){
		// After clearing, the next getContactInfos call reads from the DAO again.
		if (map!=null) {
			map.clear();;
		}
	}


    @Override
    public void onCreate() {
        dao=new ContactDaoImpl(this);

    }
    @Override
    public void onStart(Intent intent, int startId) {
    }
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        dao=new ContactDaoImpl(this);
        startQueryContact();
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onRebind(Intent intent) {
    }

    @Override
    public boolean onUnbind(Intent intent) {
        return true;
    }

    /**
     * 开始查询
     */
    protected void startQueryContact() {
        // Queries the provider only when the local table has no rows.
        if (dao.count()<=0 ) {

        	// The DAO is empty here, but the cache may still hold an earlier result, and in that
        	// case the query is skipped.
        	List<ContactInfo> infos=getContactInfos();
        	if (infos!=null &&infos.size()>0) {
        		return;
			}
        	
        	T9Log.debug(T9ContactService.class, "getcontactInfo: "+(infos == null ? 0 : infos.size()));
            
            
            T9Log.debug(T9ContactService.class, "=======================   "+"startQueryContact"+"   =======================");
            asyncQuery=new AsyncQueryHandler(getContentResolver()) {

                @Override
                protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
                    querying(cursor);
                }
            };
            Uri uri= ContactsContract.CommonDataKinds.Phone.CONTENT_URI;
            String [] projection={
                    ContactsContract.CommonDataKinds.Phone._ID,
                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                    ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY,
                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            };
            // Rows come back in name order under the locale's collation. The token and the null
            // cookie are ignored in onQueryComplete.
            asyncQuery.startQuery(0, null, uri, projection, null, null, ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY+" COLLATE LOCALIZED asc");
        }
    }
    
    void moveContactToDB(){
    }
    
    List<ContactInfo> getContactFromDB(){
    	return dao.queryAll();
    }
    
    /**
     * 得到数据异步任务处理
     */
    private void querying(Cursor cursor){
        // Created while handling onStartCommand, this Handler is tied to the main thread, so the
        // cache update and the DAO insert happen there.
        Handler handler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
               

                switch(msg.what){
                    // Message 7 only logs. Message 17 carries the processed ArrayList under
                    // "data_contacts".
                    case 7:

                    	T9Log.debug(getClass(), "...............  start tidy contact ............");
                        break;
                    
                    case 17:
                        ArrayList<ContactInfo> contacts=(ArrayList<ContactInfo>)msg.getData().get("data_contacts");
                        
                        // The list is cached before it is inserted and before the broadcast, so
                        // receivers find it already in the cache.
                        map.put(KEY_CONTACT_INFO, contacts);
                        
                        T9Log.debug(getClass(),"---------------.  end tidy contact ---------------"+contacts.size()+" insert:"+dao.insertAll(contacts));
                        sendBroadcast(new Intent(ACTION_QUERY_COMPLETE)); 
                        break;

                }
            }
        };
        AnalysisAsyncTask asyncTask=new AnalysisAsyncTask(this, handler);
        asyncTask.execute(cursor);
    }
}
