package abu.pool.db;

import java.util.List;

/**
 * 分页查询结果
 */
public interface PagingResult
{
	/**
	 * 获取总页数
	 * @return
	 */
	public int getPageNum() throws Exception;

	/**
	 * 获取总行数
	 * @return
	 */
	public int getRowNum() throws Exception;

	/**
	 * 向前翻页
	 * @return 上一个页面
	 */
	public List<PagingEntry> getPreviousPage() throws Exception;

	/**
	 * 向后翻页
	 * @return 下一个页面
	 */
	public List<PagingEntry> getNextPage() throws Exception;

	/**
	 * 获取指定位置的页面
	 * @return 指定位置的页面
	 */
	public List<PagingEntry> getPage(int pageIndex) throws Exception;

}
