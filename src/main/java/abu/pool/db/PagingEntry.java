package abu.pool.db;

import java.util.Collection;

/**
 * 分页查询结果
 */
public interface PagingEntry
{
	/**
	 * 设置列值
	 * @param name列名
	 * @param value 列值
	 */
	public void set(String name, Object value);

	/**
	 * 获取列值
	 * @param name列名
	 * @return value 列值
	 */
	public Object get(String name);

	/**
	 * 获取列值
	 * @return 列值
	 */
	public Collection<Object> getAll();
}
