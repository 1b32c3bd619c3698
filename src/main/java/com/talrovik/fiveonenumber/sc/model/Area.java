package com.talrovik.fiveonenumber.sc.model;

/**
 * A home area a virtual number can be chosen from; the field names are the JSON keys.
 */
public class Area {

	private String areaId;

	private String areaName;

	private String areaCode;

	public String getAreaId() {
		return areaId;
	}

	public String getAreaName() {
		return areaName;
	}

	public String getAreaCode() {
		return areaCode;
	}
}
