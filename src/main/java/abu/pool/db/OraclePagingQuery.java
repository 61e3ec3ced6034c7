/*
 * Wraps the original SQL once in an Oracle ROWNUM query that numbers rows from 1 and keeps those
 * between two bound limits, then collects each page's rows as entries. Because the outer SELECT *
 * includes the RN column, each entry carries it too.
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
class OraclePagingQuery extends PagingQuery
{
	private DefaultPagingResult defPR;

	public OraclePagingQuery(String sql, DefaultPagingResult result){
		defPR = result;
		pagingSQL = "SELECT * FROM ("
				+"SELECT _AAA.*,ROWNUM AS RN FROM"
				+" (SELECT * FROM ("+sql+")_AAA)"
				+")_BBB WHERE _BBB.RN BETWEEN ? AND ?";
	}

	/**
	 * 获取指定位置的页面
	 * @param pageIndex
	 * @return 页面数据
	 */
	public List<PagingEntry> query(int pageIndex, DBConnection db) throws Exception{
		// Both limits are inclusive and 1-based, so page 2 at 14 rows gives a startNum of 29 and
		// an endNum of 42.
		final int startNum = pageIndex*defPR.getPageSize()+1;
		final int endNum = startNum+defPR.getPageSize()-1;
		final List<PagingEntry> entries = new ArrayList();
		db.query(pagingSQL,
			new DBParameter[]{new DBParameter(DBParameter.DB_TYPE_INT,startNum),
			new DBParameter(DBParameter.DB_TYPE_INT,endNum)},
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
