package com.talrovik.fiveonenumber.sc.dao;

import com.talrovik.fiveonenumber.sc.model.Message;

import java.util.List;

/**
 * Short messages kept by the app (tb_message).
 */
public interface IMessageDao extends IBaseDao<Message> {

	/**
	 * 获取该会话的所有短信
	 */
	public List<Message> queryByThreadId(String thread_id);

	/**
	 * 把该会话的短信全部标记为已读
	 * @return 更新的记录数
	 */
	public long updateReadStateByThreadId(String thread_id);

	/**
	 * 删除与该号码的所有短信
	 * @return 删除的记录数
	 */
	public long deleteAllByAddress(String address);

	/**
	 * 把该号码的短信的姓名改为name
	 * @return 更新的记录数
	 */
	public long updateAllNameByNumber(String number, String name);

	/**
	 * 删除该会话的所有短信
	 * @return 删除的记录数
	 */
	public long deleteAllByThreadId(String thread_id);

}
