/*
 * Converts Chinese text with pinyin4j into uppercase pinyin without tones, and into keypad digit
 * strings built from either each character's first letter or its full spelling. Every lookup takes
 * only the first reading of a character with several readings. A character with no pinyin is kept
 * as it is. When it is turned into digits, getOneNumFromAlpha maps anything that is not a letter
 * to '0'.
 */
package com.talrovik.fiveonenumber.tnine;

import java.util.ArrayList;
import java.util.List;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

public class PinYinTool {

	/**
	 * 把每个字符串转换成拼音
	 * 
	 * @param strings
	 * @return 拼音列表
	 */
	public static List<String> getPinyinList(List<String> strings) {
		List<String> pinyinList = new ArrayList<String>();
		// A string whose conversion throws is skipped, so the result can be shorter than the input
		// and its positions need not match the input list.
		for (String c : strings) {
			try {
				pinyinList.add(getPinYin(c));
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				e.printStackTrace();
			}
		}
		return pinyinList;
	}

	/**
	 * 取每个字的拼音首字母并转换成九宫格数字串
	 */
	public static String getPyFirstNumber(String hanzi) {
		String pinyin = "";
		String numberStr = "";
		if (hanzi == null || hanzi.length() == 0) {
			return numberStr;
		} else {
			try {
				char[] hanziChars = hanzi.toCharArray();
				for (int i = 0; i < hanziChars.length; i++) {
					String[] res = PinyinHelper.toHanyuPinyinStringArray(
							hanziChars[i], getDefaultOutputFormat());
					if (res != null && res.length > 0) {
						// Keeps the first letter of the first reading. For example, "张三" builds
						// "ZS", which alphaToNumber lowercases and maps to "97".
						pinyin = pinyin + res[0].substring(0, 1);
					} else {
						pinyin += hanziChars[i];
					}
				}
			} catch (BadHanyuPinyinOutputFormatCombination e) {
				// On failure, the letters gathered so far are still converted to digits below.
				e.printStackTrace();
			}
			numberStr = alphaToNumber(pinyin);
		}
		return numberStr;
	}

	/**
	 * 把汉字转换成对应的拼音
	 * @param zhongwen 汉字
	 * @return 拼音(转不出来的字符原样保留)
	 * @throws BadHanyuPinyinOutputFormatCombination
	 */
	public static String getPinYin(String zhongwen) throws BadHanyuPinyinOutputFormatCombination {
		String zhongWenPinYin = "";// 返回的拼音
		char[] chars = zhongwen.toCharArray();// 将汉字转成char
		for (int i = 0; i < chars.length; i++) {
			// A non-Chinese character gets no readings and is appended unchanged, so "王A" becomes
			// "WANGA".
			String[] pinYin = PinyinHelper.toHanyuPinyinStringArray(chars[i], getDefaultOutputFormat());
			if (pinYin != null && pinYin.length > 0) {
				zhongWenPinYin += pinYin[0];
			} else {
				zhongWenPinYin += chars[i];
			}
		}
		return zhongWenPinYin;
	}

	/**
	 * 默认输出格式
	 */
	private static HanyuPinyinOutputFormat getDefaultOutputFormat() {
		HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
		// Output is uppercase, so alphaToNumber must lowercase the text before mapping it. With
		// WITH_U_AND_COLON, ü is written as "u:", and the colon maps to '0': "LU:" gives "580".
		format.setCaseType(HanyuPinyinCaseType.UPPERCASE);
		format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
		format.setVCharType(HanyuPinyinVCharType.WITH_U_AND_COLON);
		return format;
	}

	public static String getNameNum(String hanzi) {
		String nameNumStr = "";
		try {
			if (hanzi == null || hanzi.length() == 0) {
				return nameNumStr;
			}
			char[] hanziChars = hanzi.toCharArray();
			for (int i = 0; i < hanziChars.length; i++) {
				String[] res = PinyinHelper.toHanyuPinyinStringArray(
						hanziChars[i], getDefaultOutputFormat());
				if (res != null && res.length > 0) {
					// Converts the full spelling, so "王" becomes "WANG", which gives "9264".
					nameNumStr += alphaToNumber(res[0]);
				} else {
					// A character without pinyin, such as a digit, maps to '0'.
					nameNumStr += alphaToNumber(String.valueOf(hanziChars[i]));
				}
			}
		} catch (BadHanyuPinyinOutputFormatCombination e) {
			e.printStackTrace();
		}
		return nameNumStr;
	}

	/**
	 * 将字母串转成数字串
	 */
	static String alphaToNumber(String alpha) {
		// The switch in getOneNumFromAlpha only lists lowercase letters, so this lowercasing must
		// come first.
		alpha = alpha.toLowerCase();
		StringBuffer number = new StringBuffer("");
		char[] chars = alpha.toCharArray();// 将字母串转成char
		for (char c : chars) {
			number.append(getOneNumFromAlpha(c));
		}
		return number.toString();
	}

	static char getOneNumFromAlpha(char letter) {
		// Uses the phone keypad layout, where 7 and 9 each hold four letters. Any other character
		// returns '0'.
		char digit = '0';
		switch (letter) {
		case 'a':
		case 'b':
		case 'c':
			digit = '2';
			break;
		case 'd':
		case 'e':
		case 'f':
			digit = '3';
			break;
		case 'g':
		case 'h':
		case 'i':
			digit = '4';
			break;
		case 'j':
		case 'k':
		case 'l':
			digit = '5';
			break;
		case 'm':
		case 'n':
		case 'o':
			digit = '6';
			break;
		case 'p':
		case 'q':
		case 'r':
		case 's':
			digit = '7';
			break;
		case 't':
		case 'u':
		case 'v':
			digit = '8';
			break;
		case 'w':
		case 'x':
		case 'y':
		case 'z':
			digit = '9';
			break;
		default:
			break;
		}
		return digit;
	}
}
