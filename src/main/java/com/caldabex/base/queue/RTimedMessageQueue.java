/*
 * Adds a timeout to the base queue. Each pushed event gets a timer task. If the event is still
 * queued when the task fires, the task removes it and dispatches it with the timeout flag true.
 */
package com.caldabex.base.queue;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 带超时设置的消息队列。
 */
public class RTimedMessageQueue extends RMessageQueue {
	/**
	 * 新建一个消息队列，线程池大小为3。并设置其中所有消息的超时时间。
	 * @param timeoutSec 消息超时时间，单位秒。
	 */
	public RTimedMessageQueue(long timeoutSec) {
		// Seconds become milliseconds, e.g. 30 gives 30000. The implicit super() starts a pool of
		// 3 threads and the dispatch thread.
		this.timeoutMillis = timeoutSec * 1000L;
	}
	
	@Override
	public void pushEvent(Object... events) {
		synchronized(queue) {
			for(Object obj : events) {
				queue.add(obj);
				// Each event's expiry is scheduled on the queue's one Timer thread.
				timer.schedule(new ExpiryTask(obj), timeoutMillis);
			}
			queue.notifyAll();
		}
	}
	
	/**
	 * 关闭消息队列及其超时定时器
	 */
	@Override
	public void close() {
		// Cancelling the timer first stops expiry dispatches before the queue is cleared.
		timer.cancel();
		super.close();
	}
	
	/**
	 * 消息过期处理任务
	 */
	final class ExpiryTask extends TimerTask {
		public ExpiryTask(Object event) {
			this.event = event; 
		}
		@Override
		public final void run() {
			boolean removed = false;
			synchronized(queue) {
				removed = queue.remove(event);
			}
			if(removed) {
				dispatch(true, event);
			}
		}
		private Object event;
	}
	
	private long timeoutMillis;
	private Timer timer = new Timer("RTimedMessageQueue");
}
