/*
 * Finds contacts that changed since the last check, and pushes their current names into call
 * records, messages and the T9 search data. The constructor stores a baseline of per-contact
 * version strings taken from the raw contacts table. Each updataContact call takes a fresh
 * snapshot and compares it with that baseline. For every new or changed contact id it reads the
 * display name and the phone numbers into changeMap, keyed by normalized number. It then replaces
 * the baseline with the new snapshot and, if anything was collected, runs updateAppData and
 * updateT9Data.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import com.google.gson.Gson;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.tnine.T9ContactService;
import com.talrovik.fiveonenumber.tnine.dao.impl.ContactDaoImpl;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Map.Entry;

@SuppressLint("Instantiatable")
public class ContactsChangeService {
	Context mContext;
	
	/**
	 * Contact id to the VERSION strings of its raw contact rows, joined with commas in the order
	 * read, so an edit to any of its raw contacts changes the entry.
	 */
	Map<Integer, Object> versionMap = new Hashtable<Integer, Object>();
	
	/**
	 * Normalized number to display name, filled during one updataContact call. It is cleared at
	 * the start of each run and only added to, so it holds the contacts found in the current run.
	 * A display name that still has at least 3 characters after StringUtil.dealNumber is stored
	 * with an empty value. updateAppData skips such entries, but they still count toward the size
	 * check that starts the T9 rebuild.
	 */
	Map<String, String> changeMap = new Hashtable<String, String>();
	
	/**
	 * Taking the baseline here means the first updataContact reports only contacts added or edited
	 * after construction.
	 */
	public ContactsChangeService(Context context){
		this.mContext = context;
		// 初始化联系人版本
		updateVersion(getCurrentContactVersion());
	}
	
	// 更新联系人版本的容器
	void updateVersion(Map<Integer, Object> map){
		// The map is cleared before putAll so that ids of deleted contacts are dropped from the
		// baseline instead of lingering.
		versionMap.clear();
		versionMap.putAll(map);
	}
	
	/**
	 * This method holds the same monitor as the synchronized block in updateAppData, which it
	 * calls while still holding it. Contacts that were deleted are missing from newVersion, so
	 * they are never visited and add nothing to changeMap.
	 */
	public synchronized void updataContact(){
		// 清空原来的集合
		changeMap.clear();
		// 获取最新的集合容器
		Map<Integer, Object> newVersion = getCurrentContactVersion();
		for(Integer currentId : newVersion.keySet()) {
			if(currentId == null) continue;
			
			// 如果旧的集合没有此记录，或者版本变化，则查询数据库
			if(versionMap.get(currentId)==null || 
					!versionMap.get(currentId).equals(newVersion.get(currentId))){
				Cursor cursor = mContext.getContentResolver().
						query(Contacts.CONTENT_URI, 
								new String[]{Contacts.DISPLAY_NAME, Contacts.HAS_PHONE_NUMBER}, 
								Contacts._ID + "=" + currentId, null, null);
				while (cursor!=null && cursor.moveToNext()) {
					String name = cursor.getString(cursor.getColumnIndex(Contacts.DISPLAY_NAME));
					int phoneCount = cursor.getInt(cursor.getColumnIndex(Contacts.HAS_PHONE_NUMBER));
					// Contacts without a phone number contribute nothing, even when their name
					// changed.
					if(phoneCount>0){
						// 电话号码
						if(!StringUtil.isEmpty(StringUtil.dealNumber(name)) &&
								StringUtil.dealNumber(name).length() >= 3){
							changeMap.put(StringUtil.dealNumber(name), "");
						}
						// putAll overwrites by number, so when two changed contacts share a
						// number, the one processed later keeps it.
						changeMap.putAll(getContactsBName(currentId, name));
					}
				}
				if(cursor != null){
					cursor.close();
				}
			}
		}
		
		// The snapshot read before the loop becomes the baseline, so edits made during the loop
		// are found by the next refresh.
		updateVersion(newVersion);
		// Both updates are skipped when no changed contact has a phone number.
		if(changeMap.size() > 0){
			updateAppData(changeMap);
			updateT9Data();
		}
	}
	
	// 联系人改变之后，更新搜索引擎数据
	void updateT9Data(){
		// 先删除所有数据
		ContactDaoImpl contactDaoImpl = new ContactDaoImpl(mContext);
		// The stored T9 rows and the in-memory list are both emptied before the service is
		// started, so it rebuilds from an empty state.
		contactDaoImpl.deleteAll();
		T9ContactService.clearContactInfos();
		mContext.startService(new Intent(mContext, T9ContactService.class));
	}
	
	void updateAppData(Map<String, String> changeMap){
		synchronized (this) {
			LogUtil.debug(getClass(), " updateAppData:" + new Gson().toJson(changeMap));
			// 更新通话记录和短信中的联系人名称
			for (Entry<String, String> entry : changeMap.entrySet()) {
				// Entries with an empty name, such as the name-derived keys added in
				// updataContact, update nothing.
				if(StringUtil.isEmpty(entry.getValue())) continue;
				
				CallrecordsService callrecordsService = new CallrecordsService(mContext);
				// The two services take their arguments in opposite order: call records get (name,
				// number), messages get (number, name).
				long recordRows = callrecordsService.updateRecordName(entry.getValue(), entry.getKey());
				LogUtil.debug(getClass(), "Callrecord update:" + recordRows);
				if(recordRows>0){
					// A broadcast is sent for each entry that changed rows, so one run can send
					// several of them.
					Intent intent = new Intent("has_new_call_log");
					mContext.sendBroadcast(intent);
				}
				
				MessageService messageService = new MessageService(mContext);
				long messageRows = messageService.updateNamdByAddress(entry.getKey(), entry.getValue());
				LogUtil.debug(getClass(), "Message update:" + messageRows);
				if(messageRows>0){
					Intent intent1 = new Intent("upate_msg_data");
					mContext.sendBroadcast(intent1);
				}
			
			}
		}
		
	}
	
	
	/**
	 * 当相同名称的联系人存在多个电话号码的时候显示
	 * 根据联系人ID检索所有电话号码
	 * @param contactId（联系人ID）
	 * @param name （联系人姓名）
	 * @return Map（电话号码-姓名）
	 */
	@Deprecated
	private Map<String, String> getContactsBName(int contactId, String name){
        Map<String, String> map = new HashMap<String, String>();
        boolean bQueryAll = false;
        name = name.trim();
        // After trimming, an empty name matches every structured-name row of the contact instead
        // of being used as a LIKE pattern.
        if (name.equals("")){
            bQueryAll = true;
        }
        
        String Selection = "";
        String[] selectionArgs = null;
        if (bQueryAll){
            Selection = Data.MIMETYPE + "='"+CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "'";
        }else{
            Selection = Data.MIMETYPE + "='"+CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE + "' and " + CommonDataKinds.StructuredName.DISPLAY_NAME + 
                    " like ?";
            // The name is used as a bound LIKE argument with wildcards on both sides, so a row
            // matches if its display name contains the trimmed name.
            selectionArgs = new String[] { "%" + name + "%" };
        }
        String[] Projection = new String[] { RawContacts.Data.RAW_CONTACT_ID, CommonDataKinds.StructuredName.DISPLAY_NAME, Data._ID };
        try {
        	Cursor nameCursor = mContext.getContentResolver().query(
        			Data.CONTENT_URI,
        			Projection,
        			Data.CONTACT_ID + "=" + contactId + " AND " + Selection,
        			selectionArgs,
        			null);
            
            String PhoneSelection = Data.MIMETYPE + "='"+CommonDataKinds.Phone.CONTENT_ITEM_TYPE + "' and " + RawContacts.Data.RAW_CONTACT_ID + "=?";
            
            // Each matching name row belongs to one raw contact, and the phone rows of that raw
            // contact are read separately.
            while (nameCursor.moveToNext()) {
                int Id = nameCursor.getInt(nameCursor.getColumnIndex(Data.RAW_CONTACT_ID));
                String RawContactID = String.valueOf(Id);
                String PhoneProjection[] = new String[] { CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.NUMBER };
                Cursor phoneCursor = mContext.getContentResolver()
                		.query(
                				Data.CONTENT_URI,
                				PhoneProjection,
                				PhoneSelection,
                				new String[] { RawContactID },
                				null);
                while (phoneCursor.moveToNext()) {
                    String phone = phoneCursor.getString(phoneCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));
                    // The key is the normalized phone number. The value is the display name from
                    // this raw contact's structured-name row, which may differ from the name
                    // passed in.
                    map.put(StringUtil.dealNumber(phone), nameCursor.getString(nameCursor.getColumnIndex(CommonDataKinds.StructuredName.DISPLAY_NAME)));
                }
                phoneCursor.close();
            }
            nameCursor.close();
        } catch (Exception ex) {
            // Any exception is printed, and the map is returned with whatever it had collected up
            // to that point.
            ex.printStackTrace();
        }
        
        return map;
	
	}
	
	// 查询联系人版本
	Map<Integer, Object> getCurrentContactVersion(){
		Map<Integer, Object> map = new HashMap<Integer, Object>();
		map.clear();
		// 查询版本号
		Cursor mCursor = mContext.getContentResolver().query(RawContacts.CONTENT_URI, 
						new String[]{RawContacts.CONTACT_ID, RawContacts.VERSION}, null, null, null);
		if(mCursor != null){
			while(mCursor.moveToNext()){
				int contactId = mCursor.getInt(mCursor.getColumnIndex(RawContacts.CONTACT_ID));
				String version = mCursor.getString(mCursor.getColumnIndex(RawContacts.VERSION));
				// Raw rows of the same contact are joined in cursor order. For example, contact 7
				// with versions "2" and then "4" becomes "2,4".
				map.put(contactId, map.containsKey(contactId) ? map.get(contactId) + "," + version : version);
			}
			mCursor.close();
		}
		
		return map;
	}
	
	
	
}
