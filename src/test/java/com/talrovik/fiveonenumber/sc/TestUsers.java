package com.talrovik.fiveonenumber.sc;

import android.content.Context;

import com.google.gson.Gson;
import com.talrovik.fiveonenumber.sc.model.User;
import com.talrovik.fiveonenumber.sc.model.VirtualPhone;
import com.talrovik.fiveonenumber.sc.service.HandleBaseData;
import com.talrovik.fiveonenumber.server.StubServer;

import org.robolectric.RuntimeEnvironment;

/** Puts the server replacement and the app's stored user into the states the tests start from. */
public final class TestUsers {

	private TestUsers() {
	}

	/** The server replacement, running and emptied. */
	public static StubServer server() {
		StubServer server = StubServer.get().start();
		server.reset();
		return server;
	}

	/** Logs userNo in on the server and stores the user as the login flow does; no virtual number. */
	public static User signIn(String userNo) {
		return store(StubServer.get().signIn(userNo));
	}

	/** Logs userNo in and claims virtualPhone for it from the pool, stored as the claim flow does. */
	public static User signInWithNumber(String userNo, String virtualPhone) {
		StubServer.get().signIn(userNo);
		return store(StubServer.get().giveNumber(userNo, virtualPhone));
	}

	/** Stores isValid on the app's virtual number, as a number check answer would. */
	public static void storeNumberValid(int isValid) {
		Context context = RuntimeEnvironment.getApplication();
		VirtualPhone number = HandleBaseData.getVirtualPhone(context);
		number.setIsValid(isValid);
		HandleBaseData.upateVirtualPhone(context, number);
	}

	private static User store(String json) {
		Context context = RuntimeEnvironment.getApplication();
		User user = new Gson().fromJson(json, User.class);
		HandleBaseData.saveUserInfo(context, user);
		return user;
	}
}
