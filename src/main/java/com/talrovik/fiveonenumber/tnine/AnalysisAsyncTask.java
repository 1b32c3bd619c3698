package com.talrovik.fiveonenumber.tnine;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.ContactsContract;

import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Turns the phone rows of the contacts query into ContactInfo entries for T9 search: the name, the
 * number as digits, the number as the address book shows it, the name's pinyin and the keypad
 * digits of its initials. Sends what 7 when it starts and what 17 with the list under
 * "data_contacts" when it is done; the cursor is closed here.
 */
public class AnalysisAsyncTask extends AsyncTask<Cursor, Void, Void> {

	Handler mHandler;

	public AnalysisAsyncTask(Context context, Handler handler) {
		mHandler = handler;
	}

	@Override
	protected Void doInBackground(Cursor... params) {
		mHandler.sendEmptyMessage(7);
		ArrayList<ContactInfo> contacts = new ArrayList<ContactInfo>();
		Cursor cursor = params[0];
		if (cursor != null) {
			// Each number is kept once, as tb_t9contact keeps one row per number.
			Set<String> numbers = new HashSet<String>();
			while (cursor.moveToNext()) {
				String format = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				String number = format == null ? "" : format.replaceAll("\\D", "");
				if (number.length() == 0 || !numbers.add(number)) {
					continue;
				}
				String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
				if (name == null) {
					name = "";
				}
				ContactInfo info = new ContactInfo();
				info.setId(cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID)));
				info.setName(name);
				info.setNumber(number);
				info.setFormat(format);
				try {
					info.setPinyin(PinYinTool.getPinYin(name));
				} catch (BadHanyuPinyinOutputFormatCombination e) {
					info.setPinyin(name);
				}
				info.setPyFirstLetter(PinYinTool.getPyFirstNumber(name));
				contacts.add(info);
			}
			cursor.close();
		}
		T9Log.debug(getClass(), "analysed contacts: " + contacts.size());
		Message msg = mHandler.obtainMessage(17);
		Bundle data = new Bundle();
		data.putSerializable("data_contacts", contacts);
		msg.setData(data);
		mHandler.sendMessage(msg);
		return null;
	}
}
