package com.talrovik.fiveonenumber.sc.dao;

import com.talrovik.fiveonenumber.sc.model.RecordsLast;

/**
 * Per-number call summaries (tb_records_last).
 */
public interface IRecordsLastDao extends IBaseDao<RecordsLast> {

	/**
	 * 删除该号码的汇总记录
	 * @return 删除的记录数
	 */
	public long deleteByNumber(String number);

}
