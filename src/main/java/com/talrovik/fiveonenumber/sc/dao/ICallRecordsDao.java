package com.talrovik.fiveonenumber.sc.dao;

import com.talrovik.fiveonenumber.sc.model.CallRecord;

import java.util.List;

/**
 * The app's own call records (tb_call_records).
 */
public interface ICallRecordsDao extends IBaseDao<CallRecord> {

	/**
	 * 删除与该号码的所有通话记录
	 * @return 删除的记录数
	 */
	public long deleteAllByNumber(String number);

	/**
	 * 把所有通话记录标记为已查看 (isNew = 0)
	 * @return 更新的记录数
	 */
	public long updateAllIsNew();

	/**
	 * 获取与该号码的所有通话记录
	 */
	public List<CallRecord> queryAllByNumber(String number);

	/**
	 * 获取该联系人的所有通话记录
	 */
	public List<CallRecord> queryAllByContactId(long contactId);

	/**
	 * 把该号码的通话记录的姓名改为name
	 * @return 更新的记录数
	 */
	public long updateNameByNumber(String name, String number);

}
