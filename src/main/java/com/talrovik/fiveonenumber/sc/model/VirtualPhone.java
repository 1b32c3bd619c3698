/*
 * Serializable bean for one virtual number's record. It holds its ids, type, access code, status,
 * business type, validity and power flags, area, check end time, fee and charge type, all behind
 * plain getters and setters with no checks.
 */
package com.talrovik.fiveonenumber.sc.model;

import java.io.Serializable;

public class VirtualPhone implements Serializable{

	/**
	 * A fixed value keeps existing serialized instances readable after the class changes, as long
	 * as the fields stay compatible.
	 */
	private static final long serialVersionUID = -67691691347956264L;
	
	private int id;
	
	/**
	 * The field name is capitalised, so the setter assigns it directly; the lowercase parameter
	 * does not shadow it.
	 */
	private int VirtualType;
	
	private int _id;
	private String virtualPhone;

	private int sid;

	private String accessCode;

	private int status;

	private int busiType;

	/**
	 * CheckVirtualPhone treats only the value 1 as a usable number. Any other value, including the
	 * default 0, fails that check.
	 */
	private int isValid;

	private int powerFlag;

	private String areaName;

	/**
	 * Like fee and chargeType, this is kept as a plain string; nothing here parses it or checks
	 * its format.
	 */
	private String checkEndTime;

	private String fee;

	private String chargeType;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getVirtualType() {
		return VirtualType;
	}

	public void setVirtualType(int virtualType) {
		VirtualType = virtualType;
	}

	public int get_id() {
		return _id;
	}

	public void set_id(int _id) {
		this._id = _id;
	}

	public String getVirtualPhone() {
		return virtualPhone;
	}

	public void setVirtualPhone(String virtualPhone) {
		this.virtualPhone = virtualPhone;
	}

	public int getSid() {
		return sid;
	}

	public void setSid(int sid) {
		this.sid = sid;
	}

	public String getAccessCode() {
		return accessCode;
	}

	public void setAccessCode(String accessCode) {
		this.accessCode = accessCode;
	}

	public int getStatus() {
		return status;
	}

	public void setStatus(int status) {
		this.status = status;
	}

	public int getBusiType() {
		return busiType;
	}

	public void setBusiType(int busiType) {
		this.busiType = busiType;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public int getPowerFlag() {
		return powerFlag;
	}

	public void setPowerFlag(int powerFlag) {
		this.powerFlag = powerFlag;
	}

	public String getAreaName() {
		return areaName;
	}

	public void setAreaName(String areaName) {
		this.areaName = areaName;
	}

	public String getCheckEndTime() {
		return checkEndTime;
	}

	public void setCheckEndTime(String checkEndTime) {
		this.checkEndTime = checkEndTime;
	}

	public String getFee() {
		return fee;
	}

	public void setFee(String fee) {
		this.fee = fee;
	}

	public String getChargeType() {
		return chargeType;
	}

	public void setChargeType(String chargeType) {
		this.chargeType = chargeType;
	}

}
