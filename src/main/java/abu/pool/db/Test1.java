/*
 * Opens a DBConnection with explicit driver, URL and credentials, runs one query, prints each row
 * through a DBProcess callback, then closes.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;

/**
 * DBProcess 使用例1
 *
 */
public class Test1 {
	
	private static void printRows(ResultSet rs, String str) throws SQLException{
		System.out.println(str);
		while(rs.next()){
			System.out.println("id=" + rs.getLong("id"));
			// The label printed is CATEGORY_ID but the value read is the HOSTNAME column.
			System.out.println("CATEGORY_ID=" + rs.getString("HOSTNAME"));
		}
	}
	
	public void test() throws Exception{		
		DBConnection db = new DBConnection("com.mysql.jdbc.Driver", "jdbc:mysql://192.168.0.125:3306/stldb?useUnicode=true&characterEncoding=utf-8&autoReconnect=true&failOverReadOnly=false", "root", "");
		db.open();
		
		/*******************
		 * 这个是使用方式一
		 */
		db.query("SELECT * FROM t_point", new DBProcess() {
			public final void process(ResultSet rs) throws SQLException {
				printRows(rs, "这个是使用方式一"); // 打印出查询结果
			}
		});
		db.close();
	}
	
	public static void main(String[] args) throws Exception{
		new Test1().test();
	}
}
