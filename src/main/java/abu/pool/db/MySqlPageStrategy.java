/*
 * Wraps the caller's SQL in a derived table with LIMIT offset,count for MySQL, the count fixed at
 * construction from the page size.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class MySqlPageStrategy extends PageStrategy
{
	private PagingQueryResult pagingResult;
	
	public MySqlPageStrategy(String sqlText, PagingQueryResult result)
	{
		pagingResult = result;
		this.sql =  "SELECT * FROM (" + sqlText+ ")_AAA LIMIT ?,"+ pagingResult.getPageSize();
	}

	public final List<PagingEntry> queryPage(int pageIndex, DBConnection db) throws Exception
	{
		final List<PagingEntry> entries = new ArrayList<PagingEntry>();
		// The offset is pageIndex times page size, so with pages of 5, page 2 skips 10 rows and
		// reads rows 11 to 15.
		db.query(sql,
			new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_INT,Integer.valueOf(pageIndex * pagingResult.getPageSize()))},
			new DBProcess()
			{
				public final void process(ResultSet rs) throws SQLException
				{
					fillEntries(rs,entries);
				}
			});
		return entries;
	}
}
