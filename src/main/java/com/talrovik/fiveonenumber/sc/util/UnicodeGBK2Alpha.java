package com.talrovik.fiveonenumber.sc.util;

import java.util.Locale;

/**
 * Initial letters of Chinese text.
 */
public class UnicodeGBK2Alpha {

	/**
	 * Upper-case pinyin initial of every Chinese character, other characters kept as they are:
	 * "王小明" gives "WXM".
	 */
	public static String getSimpleCharsOfString(String chinese) {
		return StringUtil.getFirstSpell(chinese).toUpperCase(Locale.ENGLISH);
	}
}
