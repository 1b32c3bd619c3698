package com.talrovik.fiveonenumber.sc.dao;

import java.util.List;

/**
 * Generic DAO over a single table of the app database. Ids and row counts are returned as long.
 */
public interface IBaseDao<T> {

	/**
	 * 插入
	 * @param t
	 * @return 返回在table中的id
	 */
	public long insert(T t);

	/**
	 * 批量插入
	 * @param objs
	 * @return 返回最后插入记录在表中的id
	 */
	public long insertAll(List<T> objs);

	/**
	 * 更新
	 * @param t
	 * @return 返回记录数
	 */
	public long update(T t);

	/**
	 * 删除
	 * @param id
	 * @return 返回删除表中的记录数
	 */
	public long delete(long id);

	/**
	 * 删除所有
	 */
	public void deleteAll();

	/**
	 * 获取所有
	 */
	public List<T> queryAll();

}
