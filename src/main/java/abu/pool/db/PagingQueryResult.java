/*
 * Runs a query one page at a time over a DBConnection, picking a MySQL or Oracle strategy that
 * rewrites the SQL for paging. It tracks the current page so next and previous moves are relative
 * to the last non-empty page loaded. Row and page totals come from a separate COUNT(*) query over
 * the same SQL.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 注意不是线程安全类
 *
 */
class PagingQueryResult implements PagingResult {
	private static int DEFAULT_PAGE_SIZE = 14;	
	/**
	 * 当前页面编号,初始值为-1
	 */
	protected int currentPage = -1;
	
	/**
	 * query page total count, initial value is -1
	 */
	private int pageCount = -1;
	
	private int pageSize;
	
	private String sql;
	
	private DBConnection connection;
	
	/**
	 * total record count, initial value is -1
	 */
	private int rowCount = -1;
	
	private PageStrategy strategy;
	
	/**
	 * @param sql querying sql
	 */
	PagingQueryResult(String sql, DBConnection db) {
		this(sql,DEFAULT_PAGE_SIZE, db);
	}

	/**
	 * @param sql querying sql
	 * @param pageSize page size
	 */
	PagingQueryResult(String sql, int pageSize, DBConnection db) {
		this.pageSize = pageSize;
		connection = db;
		strategy = createStrategy(sql);
	}
	
	private PageStrategy createStrategy(String sql){
		if (sql == null)
			return null;
		this.sql = sql;
		// Any other database type leaves strategy null, and loadPage then throws on the first page
		// request.
		if (connection.isMySQL()) {
			return new MySqlPageStrategy(sql,this);
		} else if (connection.isOracle()) {
			return new OraclePageStrategy(sql,this);
		}
		return null;
	}
	
	public int getPageNum()
		throws Exception
	{
		connection.query("SELECT COUNT(*) FROM (" + this.sql + ")_CNTX1",
			new DBProcess()
			{
				public final void process(ResultSet rs)
					throws SQLException
				{
					if (rs.next())
						PagingQueryResult.this.rowCount = rs.getInt(1);
				}
			});
		// Rounds up: 23 rows at 5 per page gives 5 pages. If the count query returns no row,
		// rowCount stays -1 and the result is 0.
		this.pageCount	= (int)Math.ceil(rowCount/(double)pageSize);
		return pageCount;
	}
	
	public int getRowNum()
		throws Exception
	{
		// A rowCount of -1 means the count has not been run yet.
		if (rowCount == -1)
			getPageNum();
		return rowCount;
	}
	
	public List<PagingEntry> getPreviousPage()
		throws Exception
	{
		// Before any page is loaded currentPage is -1, so this asks for page -2 and gets null;
		// getNextPage starts at page 0.
		return getPage(currentPage - 1);
	}

	public List<PagingEntry> getNextPage()
		throws Exception
	{
		return getPage(currentPage  + 1);
	}

	public List<PagingEntry> getPage(int pageIndex)
		throws Exception 
	{
		if(pageIndex<0){
			return null;
		}
		return loadPage(pageIndex);
	}

	private int cachedPageNum()
		throws Exception 
	{
		if (pageCount == -1)
			getPageNum();
		return pageCount;
	}
	
	/**
	 * get page content from database
	 * @param pageIndex
	 * @return the page entries, or null if the page is empty
	 * @throws Exception
	 */
	protected final List<PagingEntry> loadPage(int pageIndex) 
		throws Exception 
	{
		if (strategy == null)
			throw new Exception("unknown DB type on paging querying");
		List<PagingEntry> entries = strategy.queryPage(pageIndex,connection);

		// An empty page leaves currentPage unchanged and yields null.
		if (entries.size() > 0) {
			currentPage = pageIndex;
			return entries;
		} else {
			return null;
		}
	}

	protected final int getPageSize() {
		return pageSize;
	}

	private String getSql() {
		return sql;
	}
}
