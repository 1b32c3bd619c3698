package com.umeng.message;

import java.util.UUID;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Stands in for Umeng push's registrar. The registration token belongs to this installation: it is
 * made once at random and kept in the app's preferences.
 */
public class UmengRegistrar {

	private static final String PREFS = "umeng_push";
	private static final String KEY_TOKEN = "registration_id";

	public static synchronized String getRegistrationId(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String token = prefs.getString(KEY_TOKEN, null);
		if (token == null) {
			token = UUID.randomUUID().toString().replace("-", "");
			prefs.edit().putString(KEY_TOKEN, token).commit();
		}
		return token;
	}
}
