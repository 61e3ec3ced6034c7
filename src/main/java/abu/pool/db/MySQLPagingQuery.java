/*
 * Wraps the original SQL once in a MySQL LIMIT query, with the page size fixed in the text and the
 * row offset bound on each call, then collects the rows as entries.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

/**
 * 分页查询结果
 * 从数据库中直接读取结果
 */
class MySQLPagingQuery extends PagingQuery
{
	private DefaultPagingResult defPR;

	public MySQLPagingQuery(String sql, DefaultPagingResult result){
		defPR = result;
		pagingSQL = "SELECT * FROM ("+sql+")_AAA"
				+" LIMIT ?,"+defPR.getPageSize();
	}

	/**
	 * 获取指定位置的页面
	 * @param pageIndex
	 * @return 页面数据
	 */
	public List<PagingEntry> query(int pageIndex, DBConnection db) throws Exception{
		final List<PagingEntry> entries = new ArrayList();
		// The offset is pageIndex times the page size, so page 2 at 14 rows skips the first 28
		// rows.
		db.query(pagingSQL,
			new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_INT,pageIndex*defPR.getPageSize())},
			new DBProcess()
		{
			@Override
			public void process(ResultSet rs) throws SQLException{
				queryCollect(rs, entries);
			}
		});
		return entries;
	}
}
