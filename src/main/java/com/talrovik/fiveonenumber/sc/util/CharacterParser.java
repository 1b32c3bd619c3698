package com.talrovik.fiveonenumber.sc.util;

/**
 * 中文转拼音: gives the spelling of a name for sorting the address book.
 */
public class CharacterParser {

	public static CharacterParser getInstance() {
		return SingleHolder.mCharacterParser;
	}

	/**
	 * Lower-case full pinyin of every Chinese character, other characters kept as they are:
	 * "李雷" gives "lilei".
	 */
	public String getSelling(String chinese) {
		return StringUtil.getFullSpell(chinese);
	}

	static class SingleHolder {
		static final CharacterParser mCharacterParser = new CharacterParser();
	}
}
