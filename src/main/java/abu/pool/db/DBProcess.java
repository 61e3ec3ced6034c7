package abu.pool.db;

import java.sql.ResultSet;

/**
 * Callback handed the result set of a query; it must advance the rows itself.
 */
public interface DBProcess
{
	/**
	 * 处理行的过程
	 * @param rs 要处理的行
	 */
	public void process(ResultSet rs) throws Exception;
}
