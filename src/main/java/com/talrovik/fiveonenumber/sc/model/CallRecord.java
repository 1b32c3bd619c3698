package com.talrovik.fiveonenumber.sc.model;

/**
 * One call of the app's own call log (tb_call_records). type follows CallLog.Calls: 1 incoming,
 * 2 outgoing, 3 missed; isNew is 1 until the record has been seen.
 */
public class CallRecord {

	private long id;

	/** Row id of the call in the system call log. */
	private long _id;

	private long contactId;

	private String name;

	private String number;

	private long date;

	private int duration;

	private int isNew;

	private int type;

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public long get_id() {
		return _id;
	}

	public void set_id(long _id) {
		this._id = _id;
	}

	public long getContactId() {
		return contactId;
	}

	public void setContactId(long contactId) {
		this.contactId = contactId;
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

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getIsNew() {
		return isNew;
	}

	public void setIsNew(int isNew) {
		this.isNew = isNew;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}
}
