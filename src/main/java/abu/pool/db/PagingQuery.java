package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 分页查询接口
 */
abstract class PagingQuery
{
	protected String pagingSQL;

	/**
	 * 获取指定位置的页面
	 * @param pageIndex
	 * @param db
	 * @return 页面数据
	 */
	abstract List<PagingEntry> query(int pageIndex, DBConnection db) throws Exception;

	/**
	 * 将结果集中的内容转化成PageEntry对象列表
	 * @param rs
	 * @param entries
	 * @throws SQLException
	 */
	protected void queryCollect(ResultSet rs, List<PagingEntry> entries) throws SQLException{
		// Each row becomes one entry keyed by column label; a repeated label keeps only the last
		// value.
		while(rs.next()){
			DefaultPagingEntry pe = new DefaultPagingEntry();
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				String fname = rs.getMetaData().getColumnLabel(i);
				Object fvalue = rs.getObject(i);
				pe.set(fname, fvalue);
			}
			entries.add(pe);
		}
	}
}
