package com.talrovik.fiveonenumber.tnine;

import java.io.Serializable;

/**
 * One contact number as kept for T9 search in tb_t9contact: the name, the number, its display
 * format and the name's pinyin and pinyin initials.
 */
public class ContactInfo implements Serializable {

	private static final long serialVersionUID = 3318263011052474096L;

	private long id;

	private String name;

	private String number;

	private String format;

	private String pinyin;

	private String pyFirstLetter;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getFormat() {
		return format;
	}

	public void setFormat(String format) {
		this.format = format;
	}

	public String getPinyin() {
		return pinyin;
	}

	public void setPinyin(String pinyin) {
		this.pinyin = pinyin;
	}

	public String getPyFirstLetter() {
		return pyFirstLetter;
	}

	public void setPyFirstLetter(String pyFirstLetter) {
		this.pyFirstLetter = pyFirstLetter;
	}
}
