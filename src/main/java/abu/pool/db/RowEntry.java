/*
 * Stores one result row keyed by column label; a repeated label keeps its last value, and getAll
 * order is the map's, not the columns'.
 */
package abu.pool.db;

import java.util.Collection;
import java.util.HashMap;

class RowEntry implements PagingEntry
{
	private HashMap<String,Object> values = new HashMap<String,Object>();

	RowEntry()
	{
	}

	public final synchronized Object get(String name)
	{
		return values.get(name);
	}

	public final synchronized void set(String name, Object value)
	{
		values.put(name,value);
	}

	public final synchronized Collection<Object> getAll()
	{
		return values.values();
	}
}
