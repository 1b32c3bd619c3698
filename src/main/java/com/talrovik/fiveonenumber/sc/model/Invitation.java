package com.talrovik.fiveonenumber.sc.model;

/**
 * A friend the user invited and the reward for it; the field names are the JSON keys.
 */
public class Invitation {

	private int id;

	/** The invited friend's number. */
	private String realPhone;

	/** The reward in yuan. */
	private String fee;

	private String invitationTime;

	/** Last day the reward can be exchanged, "yyyy-MM-dd". */
	private String validTime;

	/** "0" not yet exchanged, "1" exchanged, "2" no longer exchangeable. */
	private String status;

	public int getId() {
		return id;
	}

	public String getRealPhone() {
		return realPhone;
	}

	public String getFee() {
		return fee;
	}

	public String getInvitationTime() {
		return invitationTime;
	}

	public String getValidTime() {
		return validTime;
	}

	public String getStatus() {
		return status;
	}
}
