package com.talrovik.fiveonenumber.sc.util;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * MD5 digests for request signing.
 */
public class MD5Util {

	private static final char[] HEX_DIGITS = "0123456789abcdef".toCharArray();

	/**
	 * MD5 of the UTF-8 bytes of the text as 32 lower-case hex digits.
	 */
	public static String MD5(String text) {
		byte[] digest;
		try {
			digest = MessageDigest.getInstance("MD5").digest(text.getBytes(Charset.forName("UTF-8")));
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
		char[] hex = new char[digest.length * 2];
		for (int i = 0; i < digest.length; i++) {
			hex[i * 2] = HEX_DIGITS[(digest[i] >> 4) & 0x0f];
			hex[i * 2 + 1] = HEX_DIGITS[digest[i] & 0x0f];
		}
		return new String(hex);
	}
}
