/*
 * Numbers the caller's rows with ROWNUM in nested derived tables for Oracle and keeps the rows
 * whose number lies in a bound range.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

final class OraclePageStrategy extends PageStrategy
{
	private PagingQueryResult pagingResult;
	
	public OraclePageStrategy(String sqlText, PagingQueryResult result)
	{
		pagingResult = result;
		this.sql = "SELECT * FROM (SELECT _AAA.*,ROWNUM AS RN FROM " +
			"(SELECT * FROM (" + sqlText+ ")_AAA" +
			"))_BBB WHERE _BBB.RN BETWEEN ? AND ?";
	}
	
	public final List<PagingEntry> queryPage(int pageIndex, DBConnection db) throws Exception
	{
		// ROWNUM counts from 1, so with pages of 5, page 2 gives startNum 11 and endNum 15, both
		// ends included by BETWEEN.
		int startNum = (pageIndex * pagingResult.getPageSize()) + 1;
		int endNum = startNum + pagingResult.getPageSize() -1;
		
		final List<PagingEntry> entries = new ArrayList<PagingEntry>();
		db.query(sql,
			new DBParameter[] {new DBParameter(DBParameter.DB_TYPE_INT,Integer.valueOf(startNum)), new DBParameter(DBParameter.DB_TYPE_INT,Integer.valueOf(endNum))},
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
