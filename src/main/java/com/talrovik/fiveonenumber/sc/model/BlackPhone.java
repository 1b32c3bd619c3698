/*
 * Serializable bean for a blocked number with a validity flag, a set time and a memo, exposed both
 * as public fields and through getters and setters.
 */
package com.talrovik.fiveonenumber.sc.model;

import java.io.Serializable;

public class BlackPhone implements Serializable{

	public String blackPhone;
	
	public int isValid;
	
	public String setTime;
	
	public String msgMemo;
	
	public String getBlackPhone() {
		return blackPhone;
	}

	public void setBlackPhone(String blackPhone) {
		this.blackPhone = blackPhone;
	}

	public int getIsValid() {
		return isValid;
	}

	public void setIsValid(int isValid) {
		this.isValid = isValid;
	}

	public String getSetTime() {
		return setTime;
	}

	public void setSetTime(String setTime) {
		this.setTime = setTime;
	}

	public String getMsgMemo() {
		return msgMemo;
	}

	public void setMsgMemo(String msgMemo) {
		this.msgMemo = msgMemo;
	}

}
