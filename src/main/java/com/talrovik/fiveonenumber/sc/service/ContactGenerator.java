/*
 * Reads and writes the device address book through Android's ContactsContract provider, and keeps
 * a contact group titled 51NUMBER. The read methods query phone rows and fold all rows that share
 * a contact id into one PhoneContact, with its number list and spelling keys, then sort the list
 * with PinyinComparator. getContactsFromGroup also fills each contact's group name from group
 * membership rows. The write methods insert a raw contact and then its name, phone and membership
 * data rows; updataCotact(PhoneContact) deletes the contact and creates it again. Group lookups go
 * through getGroupReference, whose titles are upper-cased, and search and contains filter lists
 * already in memory.
 */
package com.talrovik.fiveonenumber.sc.service;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Data;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.talrovik.fiveonenumber.sc.log.LogUtil;
import com.talrovik.fiveonenumber.sc.model.PhoneContact;
import com.talrovik.fiveonenumber.sc.util.CharacterParser;
import com.talrovik.fiveonenumber.sc.util.PinyinComparator;
import com.talrovik.fiveonenumber.sc.util.StringUtil;
import com.talrovik.fiveonenumber.sc.util.UnicodeGBK2Alpha;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class ContactGenerator {
	/**
	 * Used by most methods for the resolver; getContactsFromGroup, getContacts and searchContacts
	 * query through their own Context parameter, while the group helpers they call still use this
	 * field.
	 */
	private Context context;
	/**拼音排序比较器**/
	private PinyinComparator mComparator=new PinyinComparator();
	/** 中文转拼音工具类，排序通讯录 */
	private CharacterParser mCharacterParser;
	public ContactGenerator(Context context) {
		this.context = context;
		mCharacterParser = CharacterParser.getInstance();
	}

	/**
	 * DISPLAY_NAME_INDEX, PHONE_NUMBER_INDEX, PHOTO_ID_INDEX and CONTACT_ID_INDEX below are
	 * positions in this array (0, 1, 2, 3), so reordering it shifts them.
	 */
	private final static String[] PROJECTECTION = { 
		Phone.DISPLAY_NAME,
		Phone.NUMBER,
		Phone.PHOTO_ID,
		Phone.CONTACT_ID
	};

	/**
	 * Columns for the read and search queries; they are looked up by name with getColumnIndex, so
	 * their order here does not matter.
	 */
	private static final String[] projection = {
		Phone._ID,
		Phone.DISPLAY_NAME,
		Phone.CONTACT_ID,
		Phone.LOOKUP_KEY,
		Phone.NUMBER
	};

	private static final int CONTACT_ID_INDEX = 3;

	private static final int PHONE_NUMBER_INDEX = 1;
	/**
	 * 联系人显示名称
	 **/
	private static final int DISPLAY_NAME_INDEX = 0;
	/**
	 * 头像ID
	 */
	private static final int PHOTO_ID_INDEX = 2;
	/**
	 * The number is normalised by StringUtil.dealNumber and matched with a leading wildcard only,
	 * so a stored number matches when it ends with either form; for example, stored
	 * "+8613800138000" matches mobile "13800138000". The result is true when at least one phone
	 * row matches.
	 */
	public boolean existContact(String mobileNo) {
		String mobile=StringUtil.dealNumber(mobileNo);
		String[] columns = { Phone.DISPLAY_NAME, Phone.NUMBER };

		Cursor filterCursor = context
				.getContentResolver()
				.query(Phone.CONTENT_URI,
						columns,
						Phone.NUMBER + " like ? or "+Phone.NUMBER+" like ?",
						new String[]{"%" + mobile, "%" + StringUtil.getNullNumber(mobile)}, null);
		boolean bRet = false;
		if (null != filterCursor && filterCursor.getCount() > 0) {
			bRet = true;
		}
		filterCursor.close();
		return bRet;
	}
	/**
	 * Returns the row id of a group whose upper-cased title equals 51NUMBER, or 0 when there is
	 * none; HashMap order is unspecified, so with several such groups any one may be returned.
	 */
	public int getRroupId(){
		HashMap<Integer, String> map= getGroupReference();
		int groupid=0;
		Iterator iterator = map.entrySet().iterator();
		while(iterator.hasNext()) {
			Map.Entry entry = (Map.Entry ) iterator.next();
			int groupRawId=(Integer) entry.getKey();
			String groupTitle=(String) entry.getValue();

			if (groupTitle.equals("51NUMBER")) {
				groupid=groupRawId;
				break;
			}
		}
		return groupid;
	}
	/**
	 * 添加联系人
	 * 
	 * @param item
	 */

	public int create(PhoneContact item) {
		// Inserting empty values creates the raw contact, and parseId takes its row id from the
		// returned uri; every data row below is tied to that id.
		ContentResolver resolver = context.getContentResolver();

		/** 创建联系人ID */
		ContentValues values = new ContentValues();
		Uri uri = resolver.insert(ContactsContract.RawContacts.CONTENT_URI,values);
		long rawContactId = ContentUris.parseId(uri);
		values.clear();

		/** 创建联系人名称 */
		values.put(ContactsContract.CommonDataKinds.StructuredName.RAW_CONTACT_ID,rawContactId);
		values.put(ContactsContract.CommonDataKinds.StructuredName.MIMETYPE,ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE);
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,item.getDesplayName());
		resolver.insert(ContactsContract.Data.CONTENT_URI, values);


		// Numbers are de-duplicated by exact string, so ["1","1","2"] inserts two phone rows;
		// forms that differ only in spacing are both kept.
		List<String> numList=item.getNumbersList();
		List<String> newnumbers=new ArrayList<>();
		for(String num:numList){
			if(!newnumbers.contains(num)){
				newnumbers.add(num);
				values.clear();
				/** 创建联系人电话 */
				values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,
						rawContactId);
				values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,
						ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
				values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,
						num);
				values.put(ContactsContract.CommonDataKinds.Phone.TYPE,
						ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
				resolver.insert(ContactsContract.Data.CONTENT_URI, values);
			}

		}

		// The membership row is added when the group name is null or exactly "51NUMBER"; the group
		// id comes from getRroupId, which gives 0 when no such group is found.
		if(item.getGroupName()==null||item.getGroupName().equals("51NUMBER")) {
			values.put(ContactsContract.CommonDataKinds.GroupMembership.RAW_CONTACT_ID, rawContactId);
			values.put(ContactsContract.CommonDataKinds.GroupMembership.MIMETYPE, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID, getRroupId());
			context.getContentResolver().insert(Data.CONTENT_URI, values);
		}

		LogUtil.debug(getClass(), "create contact id:"+rawContactId+ " contact:"+new Gson().toJson(item));
		// Returns the new raw contact id cast to int, not a contact id.
		return (int)rawContactId;
	}

	/**
	 * The old rows are removed by contact id before new ones are inserted, so the returned id
	 * belongs to a new raw contact and callers must use it in place of the old one.
	 */
	public int updataCotact(PhoneContact contact) {
		delete(contact);
		int id = create(contact);
		LogUtil.debug(getClass(), "updateContact id:"+id+ " contact: "+new Gson().toJson(contact));
		return id;
	}
	/**
	 * Only GIVEN_NAME is rewritten; the name row is chosen where RAW_CONTACT_ID equals the value
	 * of contact.getContactId().
	 */
	void updateName(PhoneContact contact){
		ContentValues values = new ContentValues();
		ContentResolver resolver = context.getContentResolver();
		values.put(ContactsContract.CommonDataKinds.StructuredName.GIVEN_NAME,contact.getDesplayName());

		Uri uri = ContactsContract.Data.CONTENT_URI;
		String where = ContactsContract.Data.RAW_CONTACT_ID + "=? and " + ContactsContract.Data.MIMETYPE + "=?";

		String[] selectionArgs = {contact.getContactId()+"",ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE };
		resolver.update(uri, values, where, selectionArgs);
	}
	/**
	 * 更新
	 * @param rawContactId
	 */
	public void updataCotact(long rawContactId) {
		
		//更新:关键点Data.DATA1改成你要更新的内容,更新哪个字段就改成哪个字段的id.
		ContentValues values = new ContentValues();
        values.put(Data.DATA1, "13800138000"); //想把电话号码改成 13800138000
        values.put(Data.DATA2, Phone.TYPE_MOBILE);
        //这个地方也不能忘，你肯定不能让它把所有的号码都改为相同的号吧？所以需要指定你要改哪个号码，否则会把所有的号码都改成相同号码
        String where = Data.RAW_CONTACT_ID + "=? AND "
                + ContactsContract.Data.MIMETYPE + "=?";
        // Rows are chosen by raw contact and the phone MIME type only, so when the raw contact has
        // several phone rows each one receives the values above.
        String[] selectionArgs = { String.valueOf(rawContactId), Phone.CONTENT_ITEM_TYPE };
        context.getContentResolver().update(Data.CONTENT_URI, values, where, selectionArgs);
	
	}
	void deleteAllNumber(int rawContactId){

		// The phone rows stay in the Data table with an empty DATA1 rather than being deleted; the
		// number of updated rows is logged.
		ContentValues values = new ContentValues();
		values.put(Data.DATA1, "");

		// Only the phone rows of this raw contact are blanked; the name row keeps its DATA1.
		String where = Data.RAW_CONTACT_ID + "=" + rawContactId + " and " + Data.MIMETYPE + "=?";

		LogUtil.debug(getClass(), "deleteAllNumber="+context.getContentResolver().update(Data.CONTENT_URI, values, where, new String[]{Phone.CONTENT_ITEM_TYPE}));
	}
	/**
	 * The values object is reused without clearing, which works because all four keys are
	 * overwritten on each pass; unlike create, numbers are not de-duplicated.
	 */
	void saveNumbers(List<String> numbers, int rawContactId) {
		ContentValues values=new ContentValues();
		for(String num:numbers){
			/** 创建联系人电话 */
			values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,rawContactId);
			values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,num);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			/** 向联系人电话数据表添加数据 */
			ContentResolver resolver=context.getContentResolver();
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
	}
	/**
	 * 删除联系人
	 * 
	 * @param item
	 */

	public void delete1(PhoneContact item) {
		// Raw contacts are removed first, then any data rows still carrying the same CONTACT_ID;
		// both deletes bind the id as an argument.
		ContentResolver resolver = context.getContentResolver();

		String[] args = { item.getContactId()+"" };

		resolver.delete(ContactsContract.RawContacts.CONTENT_URI,
				ContactsContract.RawContacts.CONTACT_ID + "=?", args);

		resolver.delete(ContactsContract.Data.CONTENT_URI,
				ContactsContract.Data.CONTACT_ID + "=?", args);


	}
	/**
	 * Removes every raw contact and data row of the contact id; updataCotact calls it before
	 * recreating the contact, and the counts of deleted rows are logged.
	 */
	public void delete(PhoneContact item) {
		ContentResolver resolver = context.getContentResolver();

		String[] args = { item.getContactId()+"" };
		LogUtil.debug(getClass(), "contactId=" + item.getContactId());

		// The contact id is matched against CONTACT_ID on raw contacts and on data rows.
		LogUtil.debug(getClass(), "CONTENT_URI CONTACT_ID delete="+resolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.CONTACT_ID + "="+item.getContactId(), null));

		LogUtil.debug(getClass(), "Data CONTACT_ID delete="+resolver.delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data.CONTACT_ID + "=?", args));


	}

	/**
	 * Brings a contact's phone rows in line with a target list. Each stored number is normalised
	 * with StringUtil.dealNumber and, if found, one copy is removed from the copy of the targets
	 * and its row is kept; unmatched rows are recorded. The leftover targets are inserted and the
	 * recorded rows deleted. For example, stored {A, B} and targets [A, C] keep A, insert C and
	 * delete B. Targets must already be in dealNumber's form, or every old row is replaced.
	 */
	void updateNumbers(List<String> numbers, int contactId) {
		List<String> newNumbers=new ArrayList<>();
		// The list is copied because matched numbers are removed from it; the caller's list stays
		// unchanged.
		newNumbers.addAll(numbers);

		ContentValues values = new ContentValues();
		List<PhoneNum> mPhoneNums=new ArrayList<>();
		long rawId=0;
		Cursor phoneCursor = context
		.getContentResolver()
		.query(Phone.CONTENT_URI,
				null,
				Phone.CONTACT_ID + "="+contactId, null,
				null);
		while (phoneCursor.moveToNext()) {

			/** 得到手机号码 */
			String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));
			int type=phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.TYPE));
			long _id = phoneCursor.getLong(phoneCursor.getColumnIndex(Phone._ID));
			// rawId ends up as the raw contact of the last phone row read; if the contact has no
			// phone rows it is read from the contact's raw contacts below.
			rawId = phoneCursor.getLong(phoneCursor.getColumnIndex(Phone.RAW_CONTACT_ID));
			if (newNumbers.contains(StringUtil.dealNumber(phoneNumber))) {
				newNumbers.remove(StringUtil.dealNumber(phoneNumber));
				continue;
			}
			PhoneNum item=new PhoneNum(_id,type,phoneNumber);

			mPhoneNums.add(item);
		}
		phoneCursor.close();
		// This lookup runs only when the contact had no phone rows; if it has no raw contact
		// either, rawId stays 0 and the inserts below use that value.
		if (rawId == 0) {
			Cursor rawCursor = context.getContentResolver().query(ContactsContract.RawContacts.CONTENT_URI, new String[]{ContactsContract.RawContacts._ID},
					ContactsContract.RawContacts.CONTACT_ID + "=?", new String[]{String.valueOf(contactId)}, null);
			if (rawCursor.moveToFirst()) {
				rawId = rawCursor.getLong(0);
			}
			rawCursor.close();
		}
		LogUtil.debug(getClass(), "rawId:"+rawId+ " contactId:"+contactId);

		// The new numbers are inserted before the stale rows are deleted.
		for(String num:newNumbers){
			/** 创建联系人电话 */
			values.put(ContactsContract.CommonDataKinds.Phone.RAW_CONTACT_ID,rawId);
			values.put(ContactsContract.CommonDataKinds.Phone.MIMETYPE,ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
			values.put(ContactsContract.CommonDataKinds.Phone.NUMBER,num);
			values.put(ContactsContract.CommonDataKinds.Phone.TYPE,ContactsContract.CommonDataKinds.Phone.TYPE_MOBILE);
			/** 向联系人电话数据表添加数据 */
			ContentResolver resolver=context.getContentResolver();
			resolver.insert(ContactsContract.Data.CONTENT_URI, values);
		}
		for(PhoneNum item:mPhoneNums){
			// Each stale phone row is deleted by its own row id, so other contacts holding the same
			// number text keep theirs.
			context.getContentResolver().delete(ContactsContract.Data.CONTENT_URI, ContactsContract.Data._ID + "=?", new String[]{String.valueOf(item.getId())});
		}

	}
	/**
	 * 对联系人排序
	 * @param list
	 */
	public void sortContacts(List<PhoneContact> list){
		// Sorts the given list in place with PinyinComparator; a null or empty list is left as it
		// is.
		if(list!=null&&list.size()>0) {
			Collections.sort(list, mComparator);
		}
	}
	/**
	 * 获取通讯录，并填充联系人所在组
	 * @param context
	 * @return
	 */
	public List<PhoneContact> getContactsFromGroup(Context context) {
		// The provider's sort_key order only groups rows as they arrive; the final order comes
		// from sortContacts. Unlike getContacts, names keep any prefix when their spellings are
		// built.
		List<PhoneContact> allContacts = new ArrayList<PhoneContact>();
		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection, null, null,
						"sort_key COLLATE LOCALIZED asc");

		if (cursor != null&&cursor.getCount()>0) {
			List<String> numbers;
			Map<Integer,PhoneContact> contactIdMap=new HashMap<>();
			PhoneContact contact;
			allContacts = new ArrayList<PhoneContact>();
			while (cursor.moveToNext()) {
				// A fresh list for each row becomes the number list of a new contact; later rows
				// of that contact append to it through getNumbersList.
				numbers=new ArrayList<>();
				String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				int contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
				String lookUpKey=cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));
				if(StringUtil.isEmpty(name)){
					name="";
				}
				// Spellings are computed for every row, but only the first row of each contact id
				// keeps its name and keys.
				String pinyinName=StringUtil.getFirstSpell(name);
				String whole=StringUtil.getFullSpell(name);
				String sortString=StringUtil.getAlpha(pinyinName);
				/** 得到手机号码 */
				String phoneNumber = cursor
						.getString(cursor.getColumnIndex(Phone.NUMBER));
				numbers.add(phoneNumber);
				if(contactIdMap.containsKey(contactId)){

					// The existing contact is taken from the map by its id, so rows of one contact id
					// need not arrive one after another in the cursor.
					contact=contactIdMap.get(contactId);
					contact.getNumbersList().add(phoneNumber);

				}else{
					contact = new PhoneContact();
					contact.setDesplayName(name);
					contact.setNumbersList(numbers);
					contact.setSortKey(sortString);
					contact.setSimpleSpell(pinyinName);
					contact.setWholespell(whole);
					contact.setContactId(contactId);
					contact.setLookUpKey(lookUpKey);
					allContacts.add(contact);
					contactIdMap.put(contactId,contact);
				}

			}
			cursor.close();
		}else if(cursor!=null){
			cursor.close();
		}

		// Sorting comes before Pad_Group, which only sets group names and does not reorder the
		// list.
		sortContacts(allContacts);
		Pad_Group(allContacts);
		return allContacts;
	}
	/**
	 * 按显示名称获取联系人
	 * @param mobileNo
	 * @return
	 */
	public PhoneContact getContact(String mobileNo) {

		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();
		// Despite its name, the argument is matched exactly against DISPLAY_NAME. All matching
		// rows are folded into one PhoneContact whatever their contact ids, keeping the first
		// row's id and lookup key, and null is returned when nothing matches.
		Cursor cursor = cr
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection,
						Phone.DISPLAY_NAME+"=?", new String[]{String.valueOf(mobileNo)},
						"sort_key COLLATE LOCALIZED asc");

		PhoneContact contact=null;
		if (cursor != null&&cursor.getCount()>0) {
			List<String> numbers;
			while (cursor.moveToNext()) {
				numbers=new ArrayList<>();
				String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				int contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
				String lookUpKey=cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));

				if(StringUtil.isEmpty(name)){
					name="";
				}

				String pinyinName;
				String whole;
				// For names starting with the two-character prefix, substring(2) drops it before
				// the spellings are built, so those contacts sort and search by the rest of the
				// name while the display name keeps it.
				if(name.startsWith("\u5c0f\u53f7")) {
					pinyinName = StringUtil.getFirstSpell(name.substring(2));
					whole = StringUtil.getFullSpell(name.substring(2));
				}else{
					pinyinName = StringUtil.getFirstSpell(name);
					whole = StringUtil.getFullSpell(name);
				}
				String sortString=StringUtil.getAlpha(pinyinName);
				/** 得到手机号码 */
				String phoneNumber = cursor
						.getString(cursor.getColumnIndex(Phone.NUMBER));
				numbers.add(phoneNumber);
				if(contact!=null){

					contact.getNumbersList().add(phoneNumber);

				}else{
					contact = new PhoneContact();
					contact.setDesplayName(name);
					contact.setNumbersList(numbers);
					contact.setSortKey(sortString);
					contact.setSimpleSpell(pinyinName);
					contact.setWholespell(whole);
					contact.setContactId(contactId);
					contact.setLookUpKey(lookUpKey);
				}
			}
			cursor.close();
		}else if(cursor!=null){
			cursor.close();
		}

		return contact;
	}

	public List<PhoneContact> getContacts(Context context) {
		// Builds the same folded and sorted list as getContactsFromGroup, with the prefix stripped
		// from spellings, but it does not fill group names; instead it makes sure the 51NUMBER
		// group exists.
		List<PhoneContact> allContacts = new ArrayList<PhoneContact>();
		// 得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();
		Cursor cursor = cr
				.query(ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
						projection, null, null,
						"sort_key COLLATE LOCALIZED asc");

		if (cursor != null&&cursor.getCount()>0) {
			List<String> numbers;
			Map<Integer,PhoneContact> contactIdMap=new HashMap<>();
			PhoneContact contact;
			while (cursor.moveToNext()) {
				numbers=new ArrayList<>();
				String name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
				int contactId = cursor.getInt(cursor.getColumnIndex(Phone.CONTACT_ID));
				String lookUpKey=cursor.getString(cursor.getColumnIndex(Phone.LOOKUP_KEY));
				if(StringUtil.isEmpty(name)){
					name="";
				}
				String pinyinName;
				String whole;
				if(name.startsWith("\u5c0f\u53f7")) {
					pinyinName = StringUtil.getFirstSpell(name.substring(2));
					whole = StringUtil.getFullSpell(name.substring(2));
				}else{
					pinyinName = StringUtil.getFirstSpell(name);
					whole = StringUtil.getFullSpell(name);
				}
				String sortString=StringUtil.getAlpha(pinyinName);
				/** 得到手机号码 */
				String phoneNumber = cursor
						.getString(cursor.getColumnIndex(Phone.NUMBER));
				numbers.add(phoneNumber);
				if(contactIdMap.containsKey(contactId)){

					contact=contactIdMap.get(contactId);
					contact.getNumbersList().add(phoneNumber);

				}else{
					contact = new PhoneContact();
					contact.setDesplayName(name);
					contact.setNumbersList(numbers);
					contact.setSortKey(sortString);
					contact.setSimpleSpell(pinyinName);
					contact.setWholespell(whole);
					contact.setContactId(contactId);
					contact.setLookUpKey(lookUpKey);
					allContacts.add(contact);
					contactIdMap.put(contactId,contact);
				}

			}
			cursor.close();
		}else if(cursor!=null){
			cursor.close();
		}

		// checkGroupExist already creates the group when other groups exist; it returns false only
		// for an empty group table, and then the group is created here.
		if(!checkGroupExist()){
			createGroup("51NUMBER");
		}
		sortContacts(allContacts);
		return allContacts;
	}
	/**
	 * 根据联系人ID获取号码
	 * @param contactId
	 * @return
	 */
	public List<String> getNumbersByContactId(int contactId) {
		// Numbers are returned as stored, in provider order, without dealNumber; empty values are
		// skipped.
		List<String> numbers = new ArrayList<>();
		// 得到ContentResolver对象
		Cursor phoneCursor = context
				.getContentResolver()
				.query(Phone.CONTENT_URI,
						null,
						Phone.CONTACT_ID + "=" + contactId, null,
						null);
		while (phoneCursor.moveToNext()) {

			/** 得到手机号码 */
			String phoneNumber = phoneCursor.getString(phoneCursor.getColumnIndex(Phone.NUMBER));

			if(!StringUtil.isEmpty(phoneNumber)) {
				numbers.add("" + phoneNumber);
			}
		}

		phoneCursor.close();
		return numbers;
	}
	/**
	 * 按号码、姓名或拼音在联系人列表中搜索
	 * @param keyword
	 * @param mContactsList
	 * @return
	 */
	public List<PhoneContact> search(String keyword, List<PhoneContact> mContactsList) {
		// Returns the matches in input order, and an empty list when the input is null or empty.
		List<PhoneContact> contactList = new ArrayList<>();
		if (mContactsList == null || mContactsList.isEmpty()) {
			return contactList;
		}
		// A keyword starting with a digit, '+' or '/' is treated as a number. Dashes and
		// whitespace are removed, so "138-0013" becomes "1380013", and a contact matches when any
		// of its numbers contains that text or its dealName form contains the raw keyword. The
		// name test sits inside the number loop, so a contact with an empty number list never
		// matches here.
		if(keyword.matches("^([0-9]|[/+]).*")){
			String simpleStr = keyword.replaceAll("\\-|\\s","");
			for ( PhoneContact contact : mContactsList ) {
				if ( contact.getNumbersList() == null || contact.getDesplayName() == null ) {
					continue;
				}
				int size  = contact.getNumbersList().size();
				for (int i = 0; i < size ; i++) {
					if(contact.getNumbersList().get(i).contains(simpleStr) || StringUtil.dealName(contact.getDesplayName()).contains(keyword)){
						contactList.add(contact);
						break;
					}
				}
			}
		}else {
			// Text mode lower-cases both sides with Locale.CHINESE and looks for the keyword in
			// the dealName form, the sort key without spaces, the initials and the full spelling;
			// all three keys are dereferenced, so they must be set. Duplicate entries are added
			// only once.
			for (PhoneContact contact : mContactsList) {
				if (contact.getNumbersList() == null || contact.getDesplayName() == null) {
					continue;
				}
				boolean isFind=false;
				// The empty branch leaves isFind false; any single matching field sets it true.
				if(!(StringUtil.dealName(contact.getDesplayName()).toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE))
						|| contact.getSortKey().toLowerCase(Locale.CHINESE).replace(" ","").contains(keyword.toLowerCase(Locale.CHINESE))
						|| contact.getSimpleSpell().toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE))
						|| contact.getWholespell().toLowerCase(Locale.CHINESE).contains(keyword.toLowerCase(Locale.CHINESE)))){

				}else{
					isFind=true;

				}
				if(isFind&&!contactList.contains(contact)){
					contactList.add(contact);
				}
			}
		}
		return contactList;
	}

	public static boolean contains(PhoneContact contact,String str) {
		// An empty display name or an empty key gives false before any conversion is done.
		if (TextUtils.isEmpty(contact.getDesplayName()) || TextUtils.isEmpty(str)) {
			return false;
		}
		boolean isFind=false;
		// Keys shorter than 6 characters are tried first as a prefix of the name's initials;
		// otherwise, or if that fails, anywhere in the full pinyin. The key is matched as plain
		// text, so characters such as '.' or '(' match themselves.
		if(str.length()<6){

			// For example, a key "zs" matches initials "ZSF" case-insensitively, while "sf" fails
			// this prefix test and is then looked for anywhere in the full pinyin.
			String simpleChars=UnicodeGBK2Alpha.getSimpleCharsOfString(contact.getDesplayName());
			Pattern p2 = Pattern.compile("^"+Pattern.quote(str), Pattern.CASE_INSENSITIVE);
			Matcher m2 = p2.matcher(simpleChars);
			isFind= m2.find();
		}
		if(!isFind){
			Pattern p1 = Pattern.compile(Pattern.quote(str), Pattern.CASE_INSENSITIVE);
			Matcher m1 = p1.matcher(StringUtil.getPinYin(contact.getDesplayName()));
			isFind=m1.find();
		}
		return isFind;
	}

	/**
	 * Finds contacts whose name or number contains the key through SQL LIKE, so '%' or '_' in the
	 * key act as wildcards. One contact is kept per contact id, carrying the name, sort key, id
	 * and lookup key, but no number list or spellings, and the result is sorted.
	 */
	public List<PhoneContact> searchContacts(Context context,String key,boolean isShowLocalNumbers){

		List<PhoneContact>	contacts =new ArrayList<>();

		Map<Integer,PhoneContact> contactIdMap=new HashMap<>();
		PhoneContact contact;
		//得到ContentResolver对象
		ContentResolver cr = context.getContentResolver();
		String selection;
			selection = Phone.DISPLAY_NAME + " LIKE ?  OR "+
						Phone.NUMBER+" LIKE ? " ;
		String[] selectionArgs = { "%" + key + "%", "%" + key + "%" };
		Cursor mCursor = cr.query(Phone.CONTENT_URI,
				projection, selection, selectionArgs, null);
		if (mCursor != null&&mCursor.getCount()>0) {
			String name;
			int contactId;
			String lookUpKey=null;
			while (mCursor.moveToNext()) {

				name = mCursor.getString(mCursor.getColumnIndex(Phone.DISPLAY_NAME));
				// '&&' binds tighter than '||'. With isShowLocalNumbers true, names starting with
				// the prefix are skipped; with it false, only names starting with the prefix are
				// kept.
				if(isShowLocalNumbers&&name.startsWith("\u5c0f\u53f7")||!isShowLocalNumbers&&!name.startsWith("\u5c0f\u53f7")){
					continue;
				}
				contactId = mCursor.getInt(mCursor.getColumnIndex(Phone.CONTACT_ID));
				lookUpKey=mCursor.getString(mCursor.getColumnIndex(Phone.LOOKUP_KEY));
				// The sort key comes from CharacterParser rather than StringUtil and is built from
				// the name without its prefix.
				String pinyinName = mCharacterParser.getSelling(name.startsWith("\u5c0f\u53f7")?name.substring(2):name);
				String sortString = StringUtil.getAlpha(pinyinName);
				if(!contactIdMap.containsKey(contactId)){
					contact=new PhoneContact();
					contact.setDesplayName(name);
					contact.setSortKey(sortString);
					contact.setContactId(contactId);
					contact.setLookUpKey(lookUpKey);
					contacts.add(contact);
					contactIdMap.put(contactId,contact);
				}
			}
		}
		mCursor.close();
		sortContacts(contacts);
		return contacts;
	}
	/**
	 * 添加一个组
	 *
	 * @param groupTitle 组名
	 */
	public void createGroup(String groupTitle) {
		// 创建ContentValues对象
		ContentValues values = new ContentValues();

		// 设置创建的组名
		values.put(ContactsContract.Groups.TITLE, groupTitle);

		// 添加组
		Uri uri = context.getContentResolver().insert(ContactsContract.Groups.CONTENT_URI, values);

		// Only the title is set, and nothing checks for an existing title, so callers look up the
		// group first to avoid creating a duplicate; a null result is simply not logged.
		if (uri != null) {
			LogUtil.debug(getClass(), "createGroup  "+uri.toString());
		}
	}

	/**
	 * Maps each group row id to its title upper-cased in the default locale, so "51number" becomes
	 * 51NUMBER; a null title is stored as the text "null". The title is the second projected
	 * column, so its index is 1 and passes the check below. The groups are queried again on each
	 * call, and an empty map means no groups.
	 */
	public HashMap<Integer, String> getGroupReference() {
		HashMap<Integer, String> map=new HashMap<>();
		String[] groupReferenceprojection = {
				ContactsContract.Groups._ID,
				ContactsContract.Groups.TITLE
		};

		Cursor groupCursor = context.getContentResolver().query(ContactsContract.Groups.CONTENT_URI, groupReferenceprojection, null,null, null);

		if (groupCursor != null&& groupCursor.getCount() > 0) {
			while (groupCursor.moveToNext()) {
				int groupRawId=groupCursor.getInt(groupCursor.getColumnIndex(ContactsContract.Groups._ID));
				int columnIndex=groupCursor.getColumnIndex(ContactsContract.Groups.TITLE);
				if(columnIndex>0) {
					String groupTitle = groupCursor.getString(columnIndex);
					if(groupTitle!=null) {
						String groupTitleUpperCase=groupTitle.toUpperCase();
						map.put(groupRawId,groupTitleUpperCase);
					}else{
						map.put(groupRawId,"null");
					}
				}
			}
		}else{
			LogUtil.debug(getClass(), "getGroupReference  groupCursor is null");
		}
		if(groupCursor!=null){
			groupCursor.close();
		}
		return map;
	}
	public boolean checkGroupExist(){
		boolean isExist=false;
		// The titles are upper-cased, so containsValue finds the group whatever the case of its
		// stored title.
		HashMap<Integer, String> map= getGroupReference();
		if(map.size()>0){

			// When the group is missing it is created here and true is returned; an empty group
			// table returns false without creating anything.
			isExist=map.containsValue("51NUMBER");
			if(!isExist){
				createGroup("51NUMBER");
				isExist=true;
			}else{
				isExist=true;
			}
		}
		return isExist;
	}
	/**
	 * 获取所在组信息
	 * @param list_ShowData
	 */
	private void Pad_Group(List<PhoneContact> list_ShowData) {
		// Maps each contact id to one group id; later membership rows overwrite earlier ones, so a
		// contact in several groups is given a single one of them.
		Map<Integer,Integer> shipMap=new HashMap<>();
		int contactId;
		String groupTitle;
		int groupRawId;
		HashMap<Integer, String> map= getGroupReference();
		// When the group table is empty, no group names are filled and no group is created.
		if(map.size()>0) {
			if(!map.containsValue("51NUMBER")){
				createGroup("51NUMBER");
				// The map is reloaded so that the new group's id can be resolved below.
				map= getGroupReference();
			}
			Cursor GroupMembershipCursor = context.getContentResolver().query(
					ContactsContract.Data.CONTENT_URI,
					new String[] {ContactsContract.Data.CONTACT_ID, ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID },
					ContactsContract.Data.MIMETYPE+"=?",
					new String[]{ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE},
					ContactsContract.Data.CONTACT_ID+ " COLLATE LOCALIZED asc");
			if (GroupMembershipCursor != null&& GroupMembershipCursor.getCount() > 0) {
				while (GroupMembershipCursor.moveToNext()) {

					contactId=GroupMembershipCursor.getInt(GroupMembershipCursor.getColumnIndex(ContactsContract.Data.CONTACT_ID));
					groupRawId=GroupMembershipCursor.getInt(GroupMembershipCursor.getColumnIndex(ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));

					shipMap.put(contactId, groupRawId);
				}

				GroupMembershipCursor.close();
			}else if(GroupMembershipCursor!=null){
				GroupMembershipCursor.close();
			}
			for (PhoneContact contact : list_ShowData) {
				if (shipMap.containsKey(contact.getContactId())) {
					groupRawId = shipMap.get(contact.getContactId());
					// A contact whose group id is missing from the map keeps its current group
					// name. The name set is the upper-cased title, which is the form create
					// compares with "51NUMBER".
					if (map.containsKey(groupRawId)) {
						groupTitle = map.get(groupRawId);
						contact.setGroupName(groupTitle);

					}
				}
			}
		}
	}
	/**
	 * Holds one phone row read in updateNumbers; its row id is used when deleting.
	 */
	class PhoneNum{

		/**
		 * updateNumbers reads only this id; the type and number are stored alongside it.
		 */
		private long id;
		private int type;
		private String phoneNumber;

		public PhoneNum(long id, int type, String phoneNumber) {
			this.id = id;
			this.type = type;
			this.phoneNumber = phoneNumber;
		}

		public long getId() {
			return id;
		}

		public void setId(long id) {
			this.id = id;
		}

		public String getPhoneNumber() {
			return phoneNumber;
		}

		public void setPhoneNumber(String phoneNumber) {
			this.phoneNumber = phoneNumber;
		}

		public int getType() {
			return type;
		}

		public void setType(int type) {
			this.type = type;
		}
	}

}
