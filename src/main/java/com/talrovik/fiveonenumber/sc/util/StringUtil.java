package com.talrovik.fiveonenumber.sc.util;

import java.math.BigDecimal;
import java.util.regex.Pattern;

import com.talrovik.fiveonenumber.tnine.PinYinTool;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * Text helpers: empty checks, phone number forms, money, name spellings and input checks.
 */
public class StringUtil {

	/**
	 * Prefix of the contacts the app itself writes to the address book ("小号").
	 */
	private static final String LOCAL_NAME_PREFIX = "\u5c0f\u53f7";

	/**
	 * Characters allowed in names and feedback: letters, digits, Chinese characters, punctuation,
	 * Chinese quotes and white space.
	 */
	private static final Pattern NORMAL_CHARACTERS = Pattern
			.compile("[A-Za-z\\d\\u4E00-\\u9FA5\\p{P}\u2018\u2019\u201C\u201D\\s]*");

	/**
	 * True for null and "". White space is not trimmed, so " " is not empty.
	 */
	public static boolean isEmpty(String s) {
		return s == null || s.length() == 0;
	}

	/**
	 * Joins the parts in order; a null part adds "null" as string concatenation does.
	 */
	public static String concat(String... parts) {
		StringBuilder sb = new StringBuilder();
		for (String part : parts) {
			sb.append(part);
		}
		return sb.toString();
	}

	/**
	 * Number of times token occurs in s, counted without overlap. 0 for a null or empty s.
	 */
	public static int countToken(String s, String token) {
		if (isEmpty(s) || isEmpty(token)) {
			return 0;
		}
		int count = 0;
		int index = s.indexOf(token);
		while (index >= 0) {
			count++;
			index = s.indexOf(token, index + token.length());
		}
		return count;
	}

	/**
	 * Key form of a phone number, used to store and match numbers: only the digits are kept and
	 * the China country code in front of a mobile number is dropped, so "+86 138-0013-8000" gives
	 * "13800138000". Text without digits gives "". Null stays null.
	 */
	public static String dealNumber(String number) {
		if (number == null) {
			return null;
		}
		String digits = number.replaceAll("\\D", "");
		if (digits.length() == 15 && digits.startsWith("00861")) {
			digits = digits.substring(4);
		} else if (digits.length() == 13 && digits.startsWith("861")) {
			digits = digits.substring(2);
		}
		return digits;
	}

	/**
	 * The number as the address book often stores it, with spaces before the last eight and the
	 * last four digits: "13800138000" gives "138 0013 8000", "12345678" gives "1234 5678".
	 * Numbers of four digits or fewer stay as they are.
	 */
	public static String getNullNumber(String number) {
		String digits = dealNumber(number);
		if (digits == null || digits.length() <= 4) {
			return digits;
		}
		int len = digits.length();
		if (len <= 8) {
			return digits.substring(0, len - 4) + " " + digits.substring(len - 4);
		}
		return digits.substring(0, len - 8) + " " + digits.substring(len - 8, len - 4) + " "
				+ digits.substring(len - 4);
	}

	/**
	 * The number for display as "xxx-xxxx-xxxx". Dashes and spaces already in it are dropped
	 * first; fewer than four characters get no dash, "1380" gives "138-0", and everything after
	 * the seventh character stays in the last group. Null gives "".
	 */
	public static String genericPhone(String number) {
		if (number == null) {
			return "";
		}
		String plain = number.replaceAll("[-\\s]", "");
		int len = plain.length();
		if (len <= 3) {
			return plain;
		}
		if (len <= 7) {
			return plain.substring(0, 3) + "-" + plain.substring(3);
		}
		return plain.substring(0, 3) + "-" + plain.substring(3, 7) + "-" + plain.substring(7);
	}

	/**
	 * The name as shown: the "小号" prefix the app puts on its own contacts is removed. Null
	 * stays null.
	 */
	public static String dealName(String name) {
		if (name != null && name.startsWith(LOCAL_NAME_PREFIX)) {
			return name.substring(LOCAL_NAME_PREFIX.length());
		}
		return name;
	}

	/**
	 * Converts an amount in fen to yuan with two decimals: "1000" gives "10.00", "5" gives "0.05".
	 * Text that is not a number throws NumberFormatException.
	 */
	public static String changeF2Y(String fen) {
		return new BigDecimal(fen.trim()).divide(new BigDecimal(100)).setScale(2, BigDecimal.ROUND_HALF_UP)
				.toPlainString();
	}

	/**
	 * Lower-case pinyin initial of every Chinese character; other characters are kept as they
	 * are, so "张三abc" gives "zsabc". Null gives "".
	 */
	public static String getFirstSpell(String chinese) {
		return spell(chinese, true);
	}

	/**
	 * Lower-case full pinyin of every Chinese character without tones; other characters are kept
	 * as they are, so "张三" gives "zhangsan". Null gives "".
	 */
	public static String getFullSpell(String chinese) {
		return spell(chinese, false);
	}

	/**
	 * Group letter of a spelling: its first letter in upper case, or "#" when it does not start
	 * with a letter or is empty.
	 */
	public static String getAlpha(String pinyin) {
		if (isEmpty(pinyin)) {
			return "#";
		}
		char c = pinyin.charAt(0);
		if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z')) {
			return String.valueOf(Character.toUpperCase(c));
		}
		return "#";
	}

	/**
	 * Upper-case full pinyin as PinYinTool gives it; if the conversion fails the text is returned
	 * unchanged. Null gives "".
	 */
	public static String getPinYin(String chinese) {
		if (chinese == null) {
			return "";
		}
		try {
			return PinYinTool.getPinYin(chinese);
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
			return chinese;
		}
	}

	/**
	 * True when the text holds an emoji or any character other than letters, digits, Chinese
	 * characters, punctuation and white space (for example '$', '<' or '|').
	 */
	public static boolean isConSpeCharacters(String s) {
		if (isEmpty(s)) {
			return false;
		}
		for (int i = 0; i < s.length(); i++) {
			if (isEmojiCharacter(s.charAt(i))) {
				return true;
			}
		}
		return !NORMAL_CHARACTERS.matcher(s).matches();
	}

	/**
	 * True for a char that belongs to an emoji: half of a surrogate pair (the emoji outside the
	 * basic plane), the symbol and dingbat blocks, the variation selector and the zero-width
	 * joiner.
	 */
	public static boolean isEmojiCharacter(char c) {
		return Character.isSurrogate(c)
				|| (c >= 0x2600 && c <= 0x27BF)
				|| (c >= 0x2B00 && c <= 0x2BFF)
				|| c == 0xFE0F || c == 0x200D;
	}

	private static String spell(String chinese, boolean firstOnly) {
		if (chinese == null) {
			return "";
		}
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_V);
		StringBuilder sb = new StringBuilder();
		for (char c : chinese.toCharArray()) {
			String[] pinyin = null;
			try {
				pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
			if (pinyin != null && pinyin.length > 0) {
				// A character with several readings uses the first one.
				sb.append(firstOnly ? pinyin[0].substring(0, 1) : pinyin[0]);
			} else {
				sb.append(c);
			}
		}
		return sb.toString();
	}
}
