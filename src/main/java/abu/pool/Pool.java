package abu.pool;

import java.util.LinkedList;

public abstract class Pool {
	// 连接池大小
	protected int SIZE = 10;

	// 需要空闲连接时等待的超时时间,到期仍无可用连接，抛出异常
	protected int WAIT_FOR_IDLE_CONN = 10000;

	// 连接池是否可用，可用时如果连接全部被占用则等到超时.否则返回一个非池中的新连接.
	protected boolean isAvailable = true;
	
	/** 保存连接列表**/
	private Connection[] connections;
	
	/** 保存空闲连接**/
	private LinkedList<Integer> idleQueue = new LinkedList<Integer>();
	
	public Pool(){}
	
	// 创建指定类型的连接实例
	public abstract Connection createInstance();

	// 创建连接池, 成功返回0
	public int createPool() throws Exception {
		// 清空连接池
		if (connections != null)
			clearPool();

		// Slot i of this array always matches pool handler i, which free() pushes back onto the
		// idle queue.
		connections = new Connection[SIZE];

		// 清空空闲队列
		if (idleQueue.size() > 0)
			idleQueue.clear();

		for (int i = 0; i < SIZE; i++) {			
			connections[i] = createInstance();
			connections[i].setFromPool(true);
			connections[i].setPoolHandler(i);
			// Connections are opened eagerly here; if one open throws, the pool is left partly
			// filled with an incomplete idle queue.
			connections[i].open();
			idleQueue.addLast(i);
		}
		return 0;
	}

	// 清空连接池, 成功返回0
	public int clearPool() throws Exception {
		Connection cn = null;
		for (int i = 0; i < connections.length; i++) {
			if ((cn = connections[i]) != null)				
				cn.close();
				
		}
		connections = null;
		return 0;
	}

	/**
	 * 功能描述:取得一个空闲连接。 用完后需要显式调用free()方法释放 若连接池不可用，则新建一个连接；否则等待空闲连接，
	 * 等待超时则抛出异常
	 */
	public Connection get() throws Exception {
		// 如果连接池不可用则新建连接, 与池中连接一样打开后返回
		if (!isAvailable) {
			Connection cn = createInstance();
			cn.open();
			return cn;
		}

		Integer index;
		synchronized (idleQueue) {
			// 如果连接池为空则初始化一个 (同时调用的线程只建一次)
			if (connections == null)
				createPool();

			// 超时后idleQueue仍为空，则抛异常
			// 被别的等待者抢先取走时继续等待, 共等 WAIT_FOR_IDLE_CONN
			long deadline = System.currentTimeMillis() + WAIT_FOR_IDLE_CONN;
			while (idleQueue.isEmpty()) {
				try {
					long left = deadline - System.currentTimeMillis();
					if (left <= 0) {
						throw new Exception("Pool:get:等待" + WAIT_FOR_IDLE_CONN
								/ 1000 + "秒后仍无可用连接,放弃等待");
					}
					idleQueue.wait(left);
				} catch (InterruptedException ex) {
				} catch (Exception ex) {
					throw ex;
				}
			}
			// Queue indices are slot numbers, so the removed index picks the connection directly
			// from the array.
			index = idleQueue.removeFirst();
		}
		return connections[index];
	}

	/**
	 * 将空闲连接放回连接池的空闲队列中，非池中的连接则直接关闭
	 * 
	 * @param cn 要释放的连接
	 * @throws Exception
	 */
	public void free(Connection cn) throws Exception {
		if (cn == null)
			return;
		if (cn.isFromPool()) {
			synchronized (idleQueue) {
				// Nothing stops a connection being freed twice, which would put its handler in the
				// queue twice and let two callers share it.
				idleQueue.addLast(cn.getPoolHandler());
				// notifyAll wakes every waiter; the empty-queue loop in get() sends the others back
				// to waiting for the rest of their time.
				idleQueue.notifyAll();
			}
		} else {
			cn.close();
		}
	}

	public boolean isAvailable() {
		return isAvailable;
	}

	public void setAvailable(boolean isAvailable) {
		this.isAvailable = isAvailable;
	}
}
