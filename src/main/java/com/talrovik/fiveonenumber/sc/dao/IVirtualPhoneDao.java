package com.talrovik.fiveonenumber.sc.dao;

import com.talrovik.fiveonenumber.sc.model.VirtualPhone;

/**
 * The user's virtual numbers stored on the phone.
 */
public interface IVirtualPhoneDao extends IBaseDao<VirtualPhone> {

	/**
	 * 按小号查询
	 * @return 该小号的记录, 没有时为null
	 */
	public VirtualPhone getVirtualPhone(String virtualPhone);

	/**
	 * 按小号更新
	 * @return 更新的记录数
	 */
	public long updateVirtualPhone(VirtualPhone virtualPhone);

}
