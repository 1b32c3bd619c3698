/*
 * Static helpers for the app's user session. They read and write SharedPref keys for the signed-in
 * user, store virtual phone records through VirtualPhoneDaoImpl, and look up names and numbers in
 * the system contacts provider. saveUserInfo fills the keys after login and clearUserData resets
 * them. Most getters use MyApplication.appContext instead of a Context argument, so that field
 * must be set before they are called.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.talrovik.android.lib.sharedpref.SharedPref;
import com.talrovik.fiveonenumber.sc.MyApplication;
import com.talrovik.fiveonenumber.sc.dao.impl.VirtualPhoneDaoImpl;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 处理常用的基础数据：用户数据
 */
public class HandleBaseData {
	
	/**
	 * 获取未读短信数量
	 * @param context
	 * @return
	 */
	public static int getUnReadMsg(Context context){
		MessageService messageService = new MessageService(context);
		PushMessageService pushMessageService = new PushMessageService(context);
		
		// The total is the unread count from the local message data plus the unread count from
		// pushed messages.
		return messageService.getUnReadCount() + pushMessageService.getSPUnReadCount();
		
	}
	
	/**
	 * cNet, area id and area name are written under two keys each: getCnet and getAreaName read
	 * the user_ keys; clearUserData resets those two and the un-prefixed ones.
	 */
	public static boolean saveUserInfo(Context context, User user){
		SharedPref mSharedPref = new SharedPref(context);
		mSharedPref.setValue("user_number", user.getUserNo());
		mSharedPref.setValue("user_operator", user.getOperatorId());
		mSharedPref.setValue("user_cnet", user.getcNet());
		mSharedPref.setValue("user_area", user.getAreaId());
		mSharedPref.setValue("user_areaname", user.getAreaName());
		mSharedPref.setValue("invitationCode", user.getInvitationCode());
		mSharedPref.setValue("cNet", user.getcNet());
		mSharedPref.setValue("areaId", user.getAreaId());
		mSharedPref.setValue("areaName", user.getAreaName());
		
		long ids = 0l;
		// Only the first virtual phone is copied into preferences as the current number, access
		// code and deadline, but the whole list is inserted into the database.
		if(user.getVirtualPhoneList() != null && user.getVirtualPhoneList().size() > 0){
			mSharedPref.setValue("user_51number_number", user.getVirtualPhoneList().get(0).getVirtualPhone());
			mSharedPref.setValue("user_51number_access_code", user.getVirtualPhoneList().get(0).getAccessCode());
			// 设置最后期限
			mSharedPref.setValue("deadline", user.getVirtualPhoneList().get(0).getCheckEndTime());
			
			// The method returns true only when insertAll gives a positive value, so a user
			// without virtual phones always yields false.
			ids = new VirtualPhoneDaoImpl(context).insertAll(user.getVirtualPhoneList());
		}
		
		mSharedPref.setValue("user_key", user.getUserKey());
		// 通知用户发送ClientId
		context.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_client_id"));
		context.sendBroadcast(new Intent("com.talrovik.fiveonenumber.sc.update_virtual_state"));
		return ids > 0;
	}
	
	
	public static String getInvitationCode(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		return mSharedPref.getValue("invitationCode", String.class);
	}
	
	
	
	public static String getUserKey(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		return mSharedPref.getValue("user_key", String.class);
	}
	
	public static int getCnet(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		// The value is stored from getcNet in saveUserInfo and reset to null by clearUserData.
		return mSharedPref.getValue("user_cnet", Integer.class);
	}
	
	public static String getAreaName(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		return mSharedPref.getValue("user_areaname", String.class);
	}
	
	/**
	 * 清除用户资料：key、virtualPhone 等
	 */
	public static void clearUserData(){
		LogUtil.debug(HandleBaseData.class, ">>>>>>>>>>>>>>> Clear User Data <<<<<<<<<<<<<<<<<");
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		// invitationCode, user_operator, user_area and user_51number_access_code are not reset
		// here.
		mSharedPref.setValue("user_key", null);
		mSharedPref.setValue("user_number", null);
		mSharedPref.setValue("user_51number_number", null);
		mSharedPref.setValue("push_client_id", null);
		mSharedPref.setValue("graphic_lock", false);
		mSharedPref.setValue("is_get_exchange", false);
		
		mSharedPref.setValue("cNet", null);
		mSharedPref.setValue("areaId", null);
		mSharedPref.setValue("areaName", null);
		mSharedPref.setValue("user_cnet", null);
		mSharedPref.setValue("user_areaname", null);
		
		// This also sets ids_uplpad_success to false and deletes every virtual phone row.
		clearVirtualPhone();
		
	}
	
	/**
	 * 保存服务器端推送的clientId
	 * @param context
	 * @param clientId
	 */
	public static void setClientId(Context context, String clientId){
		SharedPref mSharedPref = new SharedPref(context);
		mSharedPref.setValue("push_client_id", clientId);
	}
	
	/**
	 * 获取服务器端推送的clientId
	 */
	public static String getClientId(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		return mSharedPref.getValue("push_client_id", String.class);
	}
	
	public static String getUserNumber(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		return mSharedPref.getValue("user_number", String.class);
	}
	
	/**
	 * 更新虚拟号码信息
	 * @param context
	 * @param vphone
	 */
	public static void upateVirtualPhone(Context context, VirtualPhone vphone){
		VirtualPhoneDaoImpl virtualPhoneDaoImpl = new VirtualPhoneDaoImpl(context);
		virtualPhoneDaoImpl.updateVirtualPhone(vphone);
	}

	/**
	 * 根据虚拟号码来查询其虚拟号码信息
	 * @param context
	 * @return
	 */
	public static VirtualPhone getVirtualPhone(Context context){
		VirtualPhoneDaoImpl virtualPhoneDaoImpl = new VirtualPhoneDaoImpl(context);
		// The database record is looked up by the virtual number currently stored under
		// user_51number_number.
		return virtualPhoneDaoImpl.getVirtualPhone(getVirtualPhone());
	}
	
	public static String getVirtualPhone(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		return mSharedPref.getValue("user_51number_number", String.class);
	}
	
	
	public static String getAccessCode(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		return mSharedPref.getValue("user_51number_access_code", String.class);
	}
	
	/**
	 * 保存被叫号码
	 * @param number
	 */
	public static void setCalledNumber(String number){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		mSharedPref.setValue("called_number", number);
		LogUtil.debug(HandleBaseData.class, "setCalledNumber : " + number);
	}
	
	/**
	 * 获取被叫号码
	 * @return
	 */
	public static String getCalledNumber(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		String calledNumber = mSharedPref.getValue("called_number", String.class);
		LogUtil.debug(HandleBaseData.class, "getCalledNumber : " + calledNumber);
		return calledNumber;
	}
	
	
	public static List<PhoneContact> getContacts(Context context){
		return null;
	}
	
	public static String getContactNameByPhoneNumber(Context context, String address) {
        // A null or empty address, or one shorter than 5 characters, returns null without a query.
        if(StringUtil.isEmpty(address) || address.length() < 5){
    	   return null; 
        }
        
        String name = null;
        String[] projection = new String[] { Phone.DISPLAY_NAME, Phone.NUMBER };

        // Both patterns are suffix matches: one ends with the address itself, the other with
        // StringUtil.getNullNumber(address).
        Cursor cursor = context.getContentResolver().
                query(Phone.CONTENT_URI, projection,
                        Phone.NUMBER + " like ? or " 
                			+ Phone.NUMBER + " like ?", 
                        new String[] { "%" + address, "%" + StringUtil.getNullNumber(address) }, null);
        if (cursor != null) {
            // The name is overwritten on each row, so the last matching row decides the result.
            for (int index = 0; index < cursor.getCount(); index++) {
                cursor.moveToPosition(index);
                int nameFieldColumnIndex = cursor.getColumnIndex(Phone.DISPLAY_NAME);
                name = cursor.getString(nameFieldColumnIndex);
            }
            cursor.close();
        }
        return name;
    }
	
	/** 
     * 根据电话号码获取联系人信息 
     */  
    public static PhoneContact getContactByNumber(Context context, String phone) {  
        List<String> numbers = new ArrayList<String>();  
        PhoneContact contact = new PhoneContact();
          
        String displayName = null;  
        int contactId = 0;  
        ContentResolver cr = context.getContentResolver();  
        // 将要获取的行  
        String where = CommonDataKinds.Phone.NUMBER + "= ?";  
        @SuppressWarnings("deprecation")  
        Cursor cursor = cr.query(CommonDataKinds.Phone.CONTENT_URI, null, where, new String[] { String.valueOf(phone) }, null);  
        // The number must match exactly. The first matching row supplies the name and contact id,
        // and then every non-empty number of that contact is collected. With no match the method
        // returns null.
        if (cursor.getCount() > 0) {  
            cursor.moveToFirst();  
              
            displayName = cursor.getString(cursor.getColumnIndex(CommonDataKinds.Phone.DISPLAY_NAME));  
            contactId = cursor.getInt(cursor.getColumnIndex(CommonDataKinds.Phone.CONTACT_ID));
              
            Cursor msgCursor = context.getContentResolver().query(CommonDataKinds.Phone.CONTENT_URI,   
                    null,   
                   CommonDataKinds.Phone.CONTACT_ID + "=" + contactId,   
                    null,  
                    null);   
            while(msgCursor.moveToNext()) {   
                String temp = msgCursor.getString(msgCursor.getColumnIndex(CommonDataKinds.Phone.NUMBER));   
                if(!StringUtil.isEmpty(temp)){
                	numbers.add("" + temp);  
                }
            }  
            msgCursor.close();  
              
            contact.setDesplayName(displayName);  
            contact.setNumbersList(numbers);  
            contact.setContactId(contactId);
        }  
        else{
        	contact = null;
        }  
        cursor.close();
        return contact;  
    }  

    
    public static long deleteVirtualPhone(Context context){
    	SharedPref mSharedPref = new SharedPref(context);
		// The upload flag is reset before the record of the stored virtual number is deleted by
		// its id. The return value is the one from delete.
		mSharedPref.setValue("ids_uplpad_success", false);
		
		VirtualPhoneDaoImpl virtualPhoneDaoImpl = new VirtualPhoneDaoImpl(context);
    	int virtualPhoneId = virtualPhoneDaoImpl.getVirtualPhone(HandleBaseData.getVirtualPhone()).getId();
    	
    	return virtualPhoneDaoImpl.delete(virtualPhoneId);
    }

	/**
	 * 清除虚拟号码及其相关资料
	 */
	public static void clearVirtualPhone(){
		SharedPref mSharedPref = new SharedPref(MyApplication.appContext);
		mSharedPref.setValue("ids_uplpad_success", false);
		mSharedPref.setValue("user_51number_number", null);
		
		VirtualPhoneDaoImpl virtualPhoneDaoImpl = new VirtualPhoneDaoImpl(MyApplication.appContext);
		virtualPhoneDaoImpl.deleteAll();
	}
	

}
