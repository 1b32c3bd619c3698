package com.talrovik.fiveonenumber.sc.dao;

import com.talrovik.fiveonenumber.sc.model.PushMessage;

import java.util.List;

/**
 * Pushed messages (tb_push_message): type 1 SP messages, type 2 system notices.
 */
public interface IPushMessageDao extends IBaseDao<PushMessage> {

	/**
	 * 所有未读消息数
	 */
	public int unReadCount();

	/**
	 * 未读的SP消息数
	 */
	public int unSPReadCount();

	/**
	 * 未读的系统消息数
	 */
	public int unPushReadCount();

	/**
	 * 把该类型的消息全部标记为已读
	 * @return 更新的记录数
	 */
	public long updateAllToRead(int type);

	/**
	 * SP消息总数
	 */
	public int getSPCount();

	/**
	 * 所有系统消息
	 */
	public List<PushMessage> queryPushMsg();

	/**
	 * 所有SP消息
	 */
	public List<PushMessage> querySPMsg();

}
