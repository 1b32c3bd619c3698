package com.talrovik.fiveonenumber.sc.model;

/**
 * Summary row of the calls with one number (tb_records_last): the latest call, the count of new
 * calls (newCount) and of all calls (total). type is 1 incoming, 2 outgoing, 3 missed.
 */
public class RecordsLast {

	private long id;

	private String name;

	private String number;

	private long date;

	private int type;

	private int duration;

	private int newCount;

	private int total;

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

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public void setTotal(int total) {
		this.total = total;
	}
}
