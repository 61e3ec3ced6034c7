/*
 * Splits the rows of any SQL query into fixed-size pages, fetched on demand by a PagingQuery
 * picked at construction for MySQL or Oracle. Counts come from wrapping the query in SELECT
 * COUNT(*), and currentPageIndex records the last page that returned rows, which previous and next
 * step from.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.List;

/**
 * 分页查询结果
 */
class DefaultPagingResult implements PagingResult
{
	/**
	 * 获取总页数
	 * @return
	 */
	public int getPageNum() throws Exception{
		db.query("SELECT COUNT(*) FROM ("+originSQL+")_CNTX1",
			new DBProcess()
		{
			@Override
			public void process(ResultSet rs) throws SQLException{
				if(rs.next()){
					rowNum = rs.getInt(1);
				}
			}
		});
		// Rounds up, so 30 rows at 14 per page gives ceil(2.14) = 3 pages, and zero rows gives 0.
		return pageNum = (int)Math.ceil(rowNum*1.0/getPageSize());
	}

	/**
	 * 获取总行数
	 * @return
	 */
	public int getRowNum() throws Exception{
		if(rowNum == -1){
			getPageNum();
		}
		return rowNum;
	}

	/**
	 * 向前翻页
	 * @return 上一个页面
	 */
	public List<PagingEntry> getPreviousPage() throws Exception{
		// Before any page has loaded, the index is -1, so this asks for -2 and gets null, while
		// getNextPage asks for page 0.
		return getPage(currentPageIndex-1);
	}

	/**
	 * 向后翻页
	 * @return 下一个页面
	 */
	public List<PagingEntry> getNextPage() throws Exception{
		return getPage(currentPageIndex+1);
	}

	/**
	 * 获取指定位置的页面
	 * @return 指定位置的页面
	 */
	public List<PagingEntry> getPage(int pageIndex) throws Exception{
		if(pageIndex<0){
			return null;
		}
		return getPageFromDB(pageIndex);
	}

	protected int getLatestPageNum() throws Exception{
		if(pageNum==-1){
			getPageNum();
		}
		return pageNum;
	}

	/**
	 * 从数据库中获取分页数据
	 */
	protected List<PagingEntry> getPageFromDB(int pageIndex) throws Exception{
		if(pagingQuery==null){
			throw new Exception("unknown DB type on paging querying");
		}

		List<PagingEntry> entries = pagingQuery.query(pageIndex, db);
		// An empty page, such as one past the end, returns null and leaves currentPageIndex
		// unchanged.
		if(entries.size()>0){
			currentPageIndex = pageIndex;
			return entries;
		}
		return null;
	}

	protected int getPageSize(){
		return pageSize;
	}
	protected String getOriginSQL(){
		return originSQL;
	}

	public static final int ENTRY_NUM_ON_PAGE = 14;
	private DBConnection db;
	protected int currentPageIndex = -1;
	private int pageNum = -1;
	private int rowNum = -1;
	private int pageSize;
	private String originSQL;
	private PagingQuery pagingQuery;

	DefaultPagingResult(String sql, DBConnection db){
		this(sql, ENTRY_NUM_ON_PAGE, db);
	}

	DefaultPagingResult(String sql, int pageSize, DBConnection db){
		this.pageSize = pageSize;
		this.db = db;
		this.pagingQuery = createPagingQuery(sql);
	}

	/**
	 * 根据数据库类型创建对应的PagingQuery对象
	 * @param sql required sql
	 * @return PagingQuery对象
	 */
	private PagingQuery createPagingQuery(String sql){
		// With no SQL, or with a database that is neither MySQL nor Oracle, pagingQuery stays null
		// and getPageFromDB throws.
		if(sql == null){
			return null;
		}
		originSQL = sql;
		if(db.isMySQL()){
			return new MySQLPagingQuery(sql, this);
		}
		else if(db.isOracle()){
			return new OraclePagingQuery(sql, this);
		}
		return null;
	}
}
