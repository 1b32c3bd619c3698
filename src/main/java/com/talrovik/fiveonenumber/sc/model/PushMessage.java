package com.talrovik.fiveonenumber.sc.model;

/**
 * A pushed message as stored in tb_push_message. type 1 is a short message passed on by the
 * platform (SP message), type 2 a system notice; status 0 is unread, 1 read.
 */
public class PushMessage {

	private long id;

	private int type;

	private String number;

	private String content;

	private long date;

	private int status;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getNumber() {
		return number;
	}

	public void setNumber(String number) {
		this.number = number;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public long getDate() {
		return date;
	}

	public void setDate(long date) {
		this.date = date;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}
}
