package com.talrovik.fiveonenumber.sc.model;

import java.util.List;

/**
 * The user returned by login, number claiming and binding (the response "data" object); the
 * field names are the JSON keys.
 */
public class User {

	/** The user's real mobile number. */
	private String userNo;

	private String operatorId;

	/** 1 when the main number is on the operator's own network. */
	private int cNet;

	private String areaId;

	private String areaName;

	/** The user's own invitation code to share. */
	private String invitationCode;

	/** Token that signs every later request. */
	private String userKey;

	/** The user's virtual numbers; the first one is the active number. May be null. */
	private List<VirtualPhone> virtualPhoneList;

	public String getUserNo() {
		return userNo;
	}

	public String getOperatorId() {
		return operatorId;
	}

	public int getcNet() {
		return cNet;
	}

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getInvitationCode() {
		return invitationCode;
	}

	public String getUserKey() {
		return userKey;
	}

	public List<VirtualPhone> getVirtualPhoneList() {
		return virtualPhoneList;
	}
}
