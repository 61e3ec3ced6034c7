/*
 * Pages through one query at five rows per page, reading the result three ways: stepping forward
 * with getNextPage, stepping back with getPreviousPage, and asking for each page by index with
 * getPage.
 */
package abu.pool.db;

import java.util.Iterator;
import java.util.List;

public class Test3{
	
	public static void main(String[] args) throws Exception{
		DBConnection conn = new DBConnection();
		
		// 使用分页查询的方法来查询数据库中的内容.每页的数据量为5项
		PagingResult pr = conn.pagingQuery("SELECT * FROM T_STATE_TRANSITION", 5);
		//直接获取每页的内容
		System.out.println("***方法一：使用getNextPage方法, 从数据库中获取***");
		for(int i = 0 ; i < pr.getPageNum() ; i++){ //读取每页信息
			// The counter i only labels the output; which page is read depends on the result's own
			// current position.
			List entryList = pr.getNextPage();
			if(entryList != null){
				System.out.println("***page" + i + "***");
				Iterator iter = entryList.iterator();
				while(iter.hasNext()){
					PagingEntry entry = (PagingEntry) iter.next();
					// Columns are printed in whatever order getAll yields, separated by tabs.
					Iterator columns = entry.getAll().iterator();
					while(columns.hasNext()){
						System.out.print(columns.next());
						System.out.print("\t");
					}
					System.out.println();
				}
			}else{
				System.out.println("no entry");
			}
		}
		
		// 从缓存中取前面的某次操作所获得的数据.
		// 这里取出的前面的每页的信息，并输出
		System.out.println("***方法二：使用getPreviousPage方法, 从缓冲区中获取***");
		for(int i = 0 ; i < pr.getPageNum() ; i++){ // 读取每页的信息
			// Moves back from the position the forward pass left, so i numbers the output only and
			// need not match the page returned.
			List entryList = pr.getPreviousPage();
			if(entryList != null){
				System.out.println("***page" + i + "***");
				Iterator iter = entryList.iterator();
				while(iter.hasNext()){
					PagingEntry entry = (PagingEntry) iter.next();
					Iterator columns = entry.getAll().iterator();
					while(columns.hasNext()){
						System.out.print(columns.next());
						System.out.print("\t");
					}
					System.out.println();
				}
			}else{
				System.out.println("no entry");
			}
		
		}
		
		System.out.println("***方法三：使用getPage方法, 从数据库中获取***");
		// 根据最开始执行查询时获取的页数， 来读取每页的信息
		for(int i = 0 ; i < pr.getPageNum() ; i++ ){
			// Here i itself selects the page, so the printed label matches the page asked for.
			List pageList = pr.getPage(i);
			System.out.println("***page" + i + "***");
			Iterator iter = pageList.iterator();
			while(iter.hasNext()){ // 输出每页的所有数据				
				PagingEntry entry = (PagingEntry) iter.next();
				Iterator columns = entry.getAll().iterator();
				while(columns.hasNext()){
					System.out.print(columns.next());
					System.out.print("\t");
				}
				System.out.println();
			}
		}
	}
}
