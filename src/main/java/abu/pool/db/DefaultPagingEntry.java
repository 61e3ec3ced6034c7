package abu.pool.db;

import java.util.Collection;
import java.util.HashMap;

/**
 * 分页查询结果
 */
class DefaultPagingEntry implements PagingEntry
{
	/**
	 * 获取列值
	 * @param name 列名
	 * @return 列值
	 */
	@Override
	public synchronized Object get(String name){
		return map.get(name);
	}

	/**
	 * 设置列值
	 * @param name列名
	 * @param value 列值
	 */
	@Override
	public synchronized void set(String name, Object value){
		map.put(name, value);
	}

	@Override
	public synchronized Collection<Object> getAll(){
		// Returns the live map view, not a copy, so it is not guarded by the lock while it is
		// iterated.
		return  map.values();
	}
	/**
	 * HashMap keeps no column order, so getAll() values need not follow the select list.
	 */
	private HashMap<String,Object> map = new HashMap();
}
