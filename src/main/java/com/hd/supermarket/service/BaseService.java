/*
 * Declares a generic data-access contract over one model type: primary-key delete, insert, select
 * and update, selects that match a record with an optional count or an offset and limit,
 * example-based queries and updates, and a dataExchange that takes a batch of records.
 */
package com.hd.supermarket.service;

import java.util.List;

import org.apache.ibatis.session.RowBounds;

/**
 * Service接口
 * 
 * 
 * @param <MODEL>
 *            模型对象
 * 
 */
public interface BaseService<MODEL> {

	/**
	 * 与服务器进行数据交换，目前仅将本地未同步的数据上传到服务器，以与服务器同步，这是也应该提供本地数据保存功能。
	 * 
	 * @return 返回与服务器数据交互后更新的数据数量，若失败则返回-1，若与服务器同步时数据，则返回0。
	 */
	public int dataExchange(List<MODEL> list);

	public int deleteByPrimaryKey(Object key);

	public int insert(MODEL record);

	public int insertSelective(MODEL record);

	public List<MODEL> selectAll();

	public MODEL selectByPrimaryKey(Object key);

	List<MODEL> select(MODEL record);

	List<MODEL> select(MODEL record, int count);

	List<MODEL> select(MODEL record, int offset, int limit);

	public int updateByPrimaryKey(MODEL record);

	public int updateByPrimaryKeySelective(MODEL record);

	List<MODEL> selectByExample(Object example);

	/**
	 * RowBounds is the MyBatis type that carries an offset and a row limit for the query.
	 */
	List<MODEL> selectByExampleAndRowBounds(Object example, RowBounds rowBounds);

	/**
	 * 根据example更新record
	 * 
	 * @param record
	 *            要更新的参数
	 * @param example
	 *            更新的条件
	 * @return 返回更新结果
	 */
	public Integer updateByExampleSelective(MODEL record, Object example);

}
