/*
 * Adds a cache of up to 100 pages on top of the database paging and evicts the least recently used
 * page. pageMap finds a page by its index, and pagePool keeps pages in order of use, most recent
 * first; both are always locked in the same order, map then list.
 */
package abu.pool.db;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 分页查询结果
 * 当只读时最多放100页的结果
 */
class PagingResult4ReadOnly extends DefaultPagingResult
{
	/**
	 * 获取指定位置的页面
	 * @return 指定位置的页面
	 */
	public List<PagingEntry> getPage(int pageIndex) throws Exception{
		if(pageIndex<0){
			return null;
		}
		Page page = pickPage(pageIndex);
		if(page!=null){
			return page.pageEntries;
		}

		// Only pages that returned rows are cached, so an empty page past the end is fetched again
		// on every call.
		List<PagingEntry> pe = getPageFromDB(pageIndex);
		if(pe!=null){
			addPage(pageIndex, pe);
		}
		return pe;
	}

	public static final int PAGE_POOL_SIZE = 100;
	//用于存储页面编号和页面,当超过100页时释放最久未使用的页面
	private LinkedList<Page> pagePool = new LinkedList();
	private HashMap<Integer,Page> pageMap = new HashMap();

	PagingResult4ReadOnly(String sql, DBConnection db){
		super(sql, db);
	}

	PagingResult4ReadOnly(String sql, int pageSize, DBConnection db){
		super(sql, pageSize, db);
	}

	private void addPage(int pageIndex, List<PagingEntry> entries){
		Page page = new Page(pageIndex, entries);
		synchronized(pageMap){
			synchronized(pagePool){
				// When 100 pages are held, the last and least recently used page is removed from
				// both structures before the new one is added.
				if(pagePool.size()>=PAGE_POOL_SIZE){
					Page oldPage = pagePool.removeLast();
					pageMap.remove(oldPage.pageIndex);
				}
				pagePool.addFirst(page);
			}
			pageMap.put(pageIndex, page);
		}
	}

	private Page pickPage(Integer pageIndex){
		Page page = null;
		synchronized(pageMap){
			page = pageMap.get(pageIndex);
			if(page!=null){
				currentPageIndex = pageIndex;
				synchronized(pagePool){
					pagePool.remove(page);
					pagePool.addFirst(page);
				}
			}
		}
		return page;
	}

	private class Page{
		private int pageIndex;
		private List<PagingEntry> pageEntries;

		private Page(int index, List<PagingEntry> entries){
			pageIndex = index;
			pageEntries = entries;
		}
	}
}
