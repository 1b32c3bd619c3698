/*
 * Wraps one private SharedPreferences file and reads or writes values by key. The typed getter or
 * putter is chosen from the requested class or from the value's runtime class, and each write
 * commits before returning.
 */
package com.talrovik.android.lib.sharedpref;

import android.content.Context;
import android.content.SharedPreferences;

import com.talrovik.fiveonenumber.sc.util.StringUtil;

import java.util.Set;

public class SharedPref {

	private SharedPreferences mSharedPreferences;

	public SharedPref(Context c){
		// Every instance opens the same fixed-name file, so all instances share one store.
		mSharedPreferences = c.getSharedPreferences("51numbersc", Context.MODE_PRIVATE);
	}
	@Deprecated
	private static SharedPref getInstance() {
		return SingleHolder.mSharedPref;
	}

	private static class SingleHolder {
		public static SharedPref mSharedPref;
	}
	@Deprecated
	private void init(Context context, String name, int mode) {
		SingleHolder.mSharedPref.mSharedPreferences = context.getSharedPreferences(name, mode);
	}

	@SuppressWarnings("unchecked")
	public <T> T getValue(String key, Class<T> returnType) {
		if (mSharedPreferences == null){
			throw new IllegalArgumentException(
					"SharedPreferences' object is null, please call init method first");
		}
		T value = null;
		// Missing keys yield -1 for int, long and float, false for boolean, and null for String
		// and Set, so a stored -1 or false looks the same as an absent key.
		if (returnType == Integer.class || returnType == int.class) {
			value = (T) Integer.valueOf(mSharedPreferences.getInt(key, -1));
		} else if (returnType == long.class || returnType == Long.class) {
			value = (T) Long.valueOf(mSharedPreferences.getLong(key, -1));
		} else if (returnType == String.class) {
			value = (T) mSharedPreferences.getString(key, null);
		} else if (returnType == boolean.class || returnType == Boolean.class) {
			value = (T) Boolean.valueOf(mSharedPreferences.getBoolean(key,
					false));
		} else if (returnType == float.class || returnType == Float.class) {
			value = (T) Float.valueOf(mSharedPreferences.getFloat(key, -1));
		} else if (returnType == Set.class) {
			value = (T) mSharedPreferences.getStringSet(key, null);
		}
         return value;
	}

	public void remove(String key) {
		if (mSharedPreferences == null)
			throw new IllegalArgumentException(
					"SharedPreferences' object is null, please call init method first");
		// Keys that StringUtil.isEmpty rejects are ignored without error.
		if (!StringUtil.isEmpty(key)) {
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			mEditor.remove(key);
			mEditor.commit();
		}
	}

	public void clear() {
		if (mSharedPreferences == null)
			throw new IllegalArgumentException(
					"SharedPreferences' object is null, please call init method first");
		// Removes every key in the file, including ones written through other instances.
		mSharedPreferences.edit().clear().commit();
	}

	@SuppressWarnings("unchecked")
	public <T> void setValue(String key, T value) {
		if (mSharedPreferences == null)
			throw new IllegalArgumentException(
					"SharedPreferences' object is null, please call init method first");
		if (!StringUtil.isEmpty(key)) {
			SharedPreferences.Editor mEditor = mSharedPreferences.edit();
			// In Android, putString with a null value is equivalent to remove, so storing null
			// deletes the key.
			if (value == null) {
				mEditor.putString(key, (String) value);
			} else if (value.getClass() == Integer.class
					|| value.getClass() == int.class) {
				mEditor.putInt(key, (Integer) value);
			} else if (value.getClass() == long.class
					|| value.getClass() == Long.class) {
				mEditor.putLong(key, (Long) value);
			} else if (value.getClass() == String.class) {
				mEditor.putString(key, (String) value);
			} else if (value.getClass() == Boolean.class
					|| value.getClass() == boolean.class) {
				mEditor.putBoolean(key, (Boolean) value);
			} else if (value.getClass() == float.class
					|| value.getClass() == Float.class) {
				mEditor.putFloat(key, (Float) value);
			} else if (value instanceof Set) {
				mEditor.putStringSet(key, (Set<String>) value);
			}

			// commit writes on the calling thread and returns only after the write finishes.
			mEditor.commit();
		}
	}

}
