package com.talrovik.fiveonenumber.sc.model;

import java.io.Serializable;
import java.util.List;

/**
 * One address-book contact read from the system contacts provider, with all its numbers and the
 * spellings used to sort and search it; passed between screens as a Serializable extra.
 */
public class PhoneContact implements Serializable {

	private static final long serialVersionUID = 5830941215273461892L;

	private int contactId;

	private String desplayName;

	/** The list that was set, not a copy, so numbers can be added to it in place. */
	private List<String> numbersList;

	/** Group letter from StringUtil.getAlpha: "A"-"Z", or "#" for names not starting with a letter. */
	private String sortKey;

	/** Pinyin initials of the name. */
	private String simpleSpell;

	/** Full pinyin of the name. */
	private String wholespell;

	private String groupName;

	private String lookUpKey;

	public int getContactId() {
		return contactId;
	}

	public void setContactId(int contactId) {
		this.contactId = contactId;
	}

	public String getDesplayName() {
		return desplayName;
	}

	public void setDesplayName(String desplayName) {
		this.desplayName = desplayName;
	}

	public List<String> getNumbersList() {
		return numbersList;
	}

	public void setNumbersList(List<String> numbersList) {
		this.numbersList = numbersList;
	}

	public String getSortKey() {
		return sortKey;
	}

	public void setSortKey(String sortKey) {
		this.sortKey = sortKey;
	}

	public String getSimpleSpell() {
		return simpleSpell;
	}

	public void setSimpleSpell(String simpleSpell) {
		this.simpleSpell = simpleSpell;
	}

	public String getWholespell() {
		return wholespell;
	}

	public void setWholespell(String wholespell) {
		this.wholespell = wholespell;
	}

	public String getGroupName() {
		return groupName;
	}

	public void setGroupName(String groupName) {
		this.groupName = groupName;
	}

	public void setLookUpKey(String lookUpKey) {
		this.lookUpKey = lookUpKey;
	}
}
