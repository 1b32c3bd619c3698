/*
 * Holds one row of the per-conversation summary. The row is filled only through setters. id,
 * thread_id, total and type have no getters here, so this class cannot read them back.
 */
package com.talrovik.fiveonenumber.sc.model;

/**
 * Summary row of one conversation (tb_message_last): its latest message, the unread count
 * (newCount) and the number of messages (total).
 */
public class MessageLast {

	private long id;

	/**
	 * This is an int, while Message keeps thread_id as a String, so the type changes when a value
	 * passes between the two.
	 */
	private int thread_id;

	private String name;

	private String address;

	private String body;

	private long date;

	private int newCount;

	private int total;

	/**
	 * Written only through setType; nothing in this class reads it.
	 */
	private int type;

	public void setId(long id) {
		this.id = id;
	}

	public void setThread_id(int thread_id) {
		this.thread_id = thread_id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getBody() {
		return body;
	}

	public void setBody(String body) {
		this.body = body;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getNewCount() {
		return newCount;
	}

	public void setNewCount(int newCount) {
		this.newCount = newCount;
	}

	public void setTotal(int total) {
		this.total = total;
	}

	public void setType(int type) {
		this.type = type;
	}
}
