/*
 * Runs one query on a default-constructed DBConnection, passing itself as the row callback, and
 * prints four columns of each row.
 */
package abu.pool.db;

import java.sql.ResultSet;
import java.sql.SQLException;

public class Test2 implements DBProcess
{
	public Test2(){
	}

	public static void main(String[] argrs) throws Exception{
		Test2 t = new Test2();
		t.test();
	}

	public void test() throws Exception{
		System.out.println("这个是使用方式二");
		new DBConnection().query("SELECT * FROM T_DEVICE_CATEGORY",this);
	}

	public void process(ResultSet rs) throws SQLException{
		// The callback advances the ResultSet itself, reading each row after next.
		while(rs.next()){
			System.out.println("id="+rs.getLong("id"));
			System.out.println("CATEGORY_ID="+rs.getString("CATEGORY_ID"));
			System.out.println("CATEGORY_NAME="+rs.getString("CATEGORY_NAME"));
			System.out.println("CATEGORY_DES="+rs.getString("CATEGORY_DES"));
		}
	}
}
