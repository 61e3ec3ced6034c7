package abu.queue;

import abu.pool.service.Event;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 带消息超时时间的队列
 */
public class TimedMessageQueue extends MessageQueue{
	
	private long timeoutMillis;
	
	/**
	 * 实例化一个消息队列
	 */
	public TimedMessageQueue(long timeout){
		// Takes seconds here, so 5 becomes 5000 ms. The list constructor uses the value as given.
		this.timeoutMillis = timeout * 1000;
	}
	
	/**
	 * 实例化一个消息队列
	 * @param queue 队列对象
	 */
	public TimedMessageQueue(long timeout, List<Event> queue){
		super(queue);
		this.timeoutMillis = timeout;
	}
	
	/**
	 * 添加一个事件到事件队列
	 * @param event 事件
	 */
	public void pushEvent(Event... event){
		synchronized(queue){
			for(Event e : event){
				queue.add(e);
				// Creates one Timer thread per event, named after the event; its task ends it.
				Timer timer = new Timer(e.toString());
				timer.schedule(new ExpiryTask(e, timer), timeoutMillis);
			}
			queue.notifyAll();
		}
	}
	
	/**
	 * 超时任务
	 */
	final class ExpiryTask extends TimerTask{
		private Event event;
		private Timer timer;
		private TimedMessageQueue owner;
		
		public ExpiryTask(Event event, Timer timer){
			owner = TimedMessageQueue.this;
			this.event = event;
			this.timer = timer;
		}
		
		public final void run(){
			//到期后释放该事件的计时器线程
			timer.cancel();
			boolean expired;
			synchronized(owner.queue){
				// Returns false if the pump already delivered and cleared the event. Each event
				// therefore gets notice(false) or notice(true), not both.
				expired = owner.queue.remove(event);
			}
			if(expired) event.notice(true);
		}
	}
}
