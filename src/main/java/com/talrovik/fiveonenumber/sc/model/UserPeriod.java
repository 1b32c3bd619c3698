package com.talrovik.fiveonenumber.sc.model;

import java.io.Serializable;

/**
 * A do-not-disturb period of the virtual number, as listed by the server; the field names are
 * the JSON keys.
 */
public class UserPeriod implements Serializable {

	private static final long serialVersionUID = -2745381906127753310L;

	private int id;

	/** Start time as "HHmm", e.g. "0830". */
	private String startTime;

	/** End time as "HHmm". */
	private String endTime;

	/** The days it applies to: digits 1 to 7 stand for Monday to Sunday. */
	private String weeks;

	/** 1 when the period is switched on. */
	private int isValid;

	public int getId() {
		return id;
	}

	public String getStartTime() {
		return startTime;
	}

	public String getEndTime() {
		return endTime;
	}

	public String getWeeks() {
		return weeks;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}
}
