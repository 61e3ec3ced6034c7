/*
 * Abstract base for a resource connection: subclasses implement open, close and isClosed, and this
 * class records whether an instance belongs to a pool and its slot index there.
 */
package abu.pool;

import abu.pool.lock.Lock;

public abstract class Connection {
	// 此连接是否来自数据库连接池
	private boolean fromPool = false;
	
	// 此连接在连接池中的标识
	private int poolHandler;
	
	/** 该连接对象是否为打开状态，如果打开则为true*/
	protected boolean isOpen= false; 
	
	public static Lock lock = new Lock();

	// 打开该资源的连接
	public abstract int open() throws Exception;
	
	// 关闭该资源的连接
	public abstract int close() throws Exception;
	
	//判断该连接对象是否关闭，如果关闭则为true
	public abstract boolean isClosed() throws Exception;
	
	public void setFromPool(boolean isFromPool){
		this.fromPool = isFromPool;
	}
	
	public boolean isFromPool(){
		return this.fromPool;
	}
	
	public void setPoolHandler(int poolHandler){
		this.poolHandler = poolHandler;
	}
	
	public int getPoolHandler(){
		return this.poolHandler;
	}

	// 有时与服务器的连接会超时，此时重新建立连接
	public int reOpen() throws Exception {
		close();
		// Blocks the calling thread for sixty seconds between close and open.
		Thread.sleep(1000*60);//暂停一分钟之后再次连接
		return open();
	}
}
