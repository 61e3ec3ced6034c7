package abu.pool.db;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

final class CachedPagingResult extends PagingQueryResult {
	
	/*
     * 缓冲区页面数，默认为100页
     */
	private static int CACHE_SIZE = 100;
	
	/**
	 * LRU值list
	 */
	private LinkedList<CachedPage> lruList = new LinkedList<CachedPage>();
	
	/**
	 * 页码-页之间的索引map
	 */
	private HashMap<Integer,CachedPage> pageMap = new HashMap<Integer,CachedPage>();

	/**
	 * @param sql querying sql
	 */
	CachedPagingResult(String sql, DBConnection db) {
		super(sql, db);
	}

	/**
	 * @param sql querying sql
	 * @param pageSize page size
	 */
	CachedPagingResult(String sql, int pageSize, DBConnection db) {
		super(sql, pageSize, db);
	}

	/**
	 * get page content from cache.
	 * If is not cached, then read from the database and cached
	 *
	 * @param pageIndex the virtual page index
	 * @return the page entries, or null if none
	 * @throws Exception
	 */
	public final List<PagingEntry> getPage(int pageIndex)
		throws Exception 
	{
		if(pageIndex<0){
			return null;
		}
		CachedPage page = getCachedPage(Integer.valueOf(pageIndex));
		if (page != null)
			return page.entries;

		List<PagingEntry> pe = this.loadPage(pageIndex);
		if (pe != null)
			cachePage(pageIndex, pe);
		return pe;
	}

	/**
	 * @param pageIndex the physical page index
	 * @param entries paging entries
	 */
	private void cachePage(int pageIndex, List<PagingEntry> entries)
	{
		CachedPage cachedPage	= new CachedPage(pageIndex, entries);
	
		synchronized(pageMap)
		{
			synchronized(lruList)
			{
				// Evicts from the tail, the least recently used page, once 100 pages are held,
				// before adding the new one at the head.
				if (lruList.size() >= CACHE_SIZE)
				{
					CachedPage oldPage = lruList.removeLast();//清除缓存
					pageMap.remove(Integer.valueOf(oldPage.pageIndex));
				}
				lruList.addFirst(cachedPage);
			}
			// Locks are always taken pageMap then lruList, the same order as in getCachedPage, so
			// the two paths cannot deadlock each other.
			pageMap.put(pageIndex,cachedPage);
		}
	}
	
	/**
	 * 获取指定页面编号的缓冲区页面
	 * 注意如果命中，则更新为头节点
	 * @param pageIndex
	 * @return the cached page, or null if not cached
	 */
	private CachedPage getCachedPage(Integer pageIndex){
		CachedPage page = null;
		synchronized (pageMap) {
			page = pageMap.get(pageIndex);
			if(page!=null){
				// A cache hit moves currentPage the same way a database load does, so next and
				// previous stay consistent either way.
				currentPage = pageIndex;
				synchronized (lruList) {
					// remove() scans the list, so each hit costs time linear in the number of
					// cached pages.
					lruList.remove(page);
					lruList.addFirst(page);
				}
			}
		}
		return page;
	}

	final class CachedPage {
		private int pageIndex;
		private List<PagingEntry> entries;
		private CachedPage(int index, List<PagingEntry> entries) {
			this.pageIndex 	= index;
			this.entries 	= entries;
		}
	}
}
