/*
 * Pool whose slots are filled with DBConnection objects, with an optional size that replaces the
 * default.
 */
package abu.pool.db;

import abu.pool.Connection;
import abu.pool.Pool;

public class DBPool extends Pool {

	public DBPool() {
		super();
	}
	
	/**
	 * 创建一个指定大小的连接池
	 * @param poolSize 连接池大小
	 */
	public DBPool(int poolSize){
		super();
		this.SIZE = poolSize;
	}
	
	public Connection createInstance() {
		return new DBConnection();
	}

	/**
	 * 使用指定的驱动、URL、用户名和密码创建一个非池中的连接
	 */
	public Connection createInstance(String driver, String url, String user, String pass) {
		return new DBConnection(driver, url, user, pass);
	}

	@Override
	public DBConnection get() throws Exception {
		// The cast holds because each connection Pool.get returns is made by createInstance, which
		// returns a DBConnection.
		return (DBConnection) super.get();
	}
}
