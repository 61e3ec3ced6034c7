package com.caldabex.base.queue;

import abu.pool.service.Event;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 队列服务基类
 * 新建队列类应继承本类，实现自定义队列
 */
public class RMessageQueue {
	/**
	 * 新建消息队列，线程池大小默认为3
	 */
	public RMessageQueue() {
		this(3);
	}
	
	/**
	 * 新建消息队列
	 * @param poolSize 线程池大小
	 */
	public RMessageQueue(int poolSize) {
		this.executor = Executors.newFixedThreadPool(poolSize);
		// The dispatch thread starts in the constructor and is not a daemon thread; it ends at
		// close().
		new Thread(new MessageLoop(), "MessageHandlerThread").start();
	}
	
	/**
	 * 关闭消息队列
	 */
	public void close() {
		synchronized(queue) {
			queue.clear();	// 清空消息队列
			closed = true;
			queue.notifyAll();
		}
		// Tasks already handed to the executor still run to completion. Events pushed later are
		// not dispatched.
		this.executor.shutdown();
	}
	
	/**
	 * 压入消息
	 * @param events 待加入消息
	 */
	public void pushEvent(Object... events) {
		synchronized(queue) {
			for(Object obj : events) {
				queue.add(obj);
			}
			// Wakes the MessageLoop that is waiting on the same lock.
			queue.notifyAll();
		}
	}
	
	/**
	 * 清空消息队列
	 */
	public void clear() {
		synchronized(queue) {
			queue.clear();
		}
	}
	
	/**
	 * 消息队列
	 * 注意，子类应使用synchronized方式从其中执行操作！
	 */
	protected List<Object> queue = new ArrayList<Object>();
	private ExecutorService executor;
	private boolean closed;
	
	/**
	 * 消息处理循环，等待新消息并交给线程池执行。
	 */
	final class MessageLoop implements Runnable {
		public final void run() {
			while(true) {
				synchronized(queue) {
					// Interrupts are swallowed; the loop ends at close().
					while (queue.isEmpty() && !closed) {
						try {
							queue.wait();
						} catch (InterruptedException e) {
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if(closed)
						return;

					// The whole batch is handed to the pool while the lock is held, then cleared.
					// pushEvent blocks until this is done.
					for(Object obj : queue) {
						executor.execute(new MessageTask(obj));
					}
					queue.clear();
				}
			}
		}
	}
	
	protected static void dispatch(boolean bTimeout, Object event) {
		try {
			// Only Event or Event[] objects are dispatched. Anything else is silently dropped.
			// bTimeout is passed as the first notice argument.
			if(event instanceof Event) {
				((Event)event).notice(bTimeout);
			} else if(event instanceof Event[]) {
				for(Event e : (Event[])event) {
					e.notice(bTimeout);
				}
			}
		} catch(Exception e) {
			e.printStackTrace();
		}
	}

	final class MessageTask implements Runnable {
		public MessageTask(Object event) {
			this.event = event;
		}
		
		public final void run() {
			dispatch(false, event);
		}
		
		private Object event;
	}
}
