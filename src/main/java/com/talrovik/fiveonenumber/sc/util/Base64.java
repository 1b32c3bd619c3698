package com.talrovik.fiveonenumber.sc.util;

import java.nio.charset.Charset;

/**
 * Standard Base64 between texts: encode takes the UTF-8 bytes of the text and gives one line
 * without breaks; decode ignores line breaks and gives the UTF-8 text back.
 */
public class Base64 {

	private static final Charset UTF_8 = Charset.forName("UTF-8");

	public static String encode(String plain) {
		return android.util.Base64.encodeToString(plain.getBytes(UTF_8), android.util.Base64.NO_WRAP);
	}

	/**
	 * Throws IllegalArgumentException when the text is not valid Base64.
	 */
	public static String decode(String base64) {
		return new String(android.util.Base64.decode(base64, android.util.Base64.DEFAULT), UTF_8);
	}
}
