/*
 * Hands out one application-wide monitor object and one monitor per session key. Session monitors
 * are created on first request and kept in a map, and both map methods synchronize on this Lock.
 */
package abu.pool.lock;

import java.util.HashMap;

/**
 *应用程序锁。
 *
 */
public class Lock{

	/**
	 * 获得整个appLock对象
	 * @return 整个appliation的一个锁对象
	 */
	public Object getAppLock(){
		return appLock;
	}
	
	/**
	 * 获得session锁对象
	 * @param sessionId session信息
	 * @return 该session的锁对象
	 */
	public synchronized Object getSessionLock(Object sessionId){
		byte[] sessionLock;
		if((sessionLock=sessionLocks.get(sessionId))==null){
			// An empty byte array serves only as a monitor. The same key returns the same instance
			// until it is released; after that a new instance is created.
			sessionLock=new byte[0];
			sessionLocks.put(sessionId, sessionLock);
		}
		return sessionLock;
	}

	/**
	 * 释放某个session的锁
	 * @param sessionId session信息
	 */
	public synchronized void releaseSessionLock(Object sessionId) {
		sessionLocks.remove(sessionId);
	}

	private byte[] appLock=new byte[0];
	private HashMap<Object,byte[]> sessionLocks=new HashMap<Object,byte[]>();
}
