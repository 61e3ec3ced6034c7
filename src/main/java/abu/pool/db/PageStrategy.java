package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

abstract class PageStrategy
{
	protected String sql;
	
	/**
	 * get page content from database
	 * @param pageIndex the physical page index
	 * @return the entries of the page
	 * @throws Exception
	 */
	abstract List<PagingEntry> queryPage(int pageIndex, DBConnection db)
		throws Exception;
		
	protected static void fillEntries(ResultSet rs, List<PagingEntry> entries) throws SQLException {
		while (rs.next()) {			 
			RowEntry pe = new RowEntry();

			// 列的编号，从 1 开始，和索引不同
			for (int i = 1; i <= rs.getMetaData().getColumnCount(); i++) {
				String fname = rs.getMetaData().getColumnLabel(i);			
				Object fvalue = rs.getObject(i);
				pe.set(fname, fvalue);
			}
			entries.add(pe);
        }
	}
}
