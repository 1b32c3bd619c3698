package com.talrovik.fiveonenumber.sc.dao;

import com.talrovik.fiveonenumber.sc.model.MessageLast;

/**
 * Per-conversation message summaries (tb_message_last).
 */
public interface IMessageLastDao extends IBaseDao<MessageLast> {

	/**
	 * 未读短信数
	 */
	public int getUnReadCount();

	/**
	 * 删除该号码的会话汇总
	 * @return 删除的记录数
	 */
	public long deleteByAddress(String address);

}
