package abu.queue;

import abu.pool.service.Event;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息队列
 */
public class MessageQueue{
	
	protected List<Event> queue;

	/**
	 * 实例化一个消息队列
	 */
	public MessageQueue(){
		this.queue = new ArrayList<Event>();
		// Each instance starts its own pump thread, which loops forever.
		new Thread(new MessagePump(), "MessageHandlerThread").start();
	}
	
	/**
	 * 实例化一个消息队列
	 * @param queue 队列对象
	 */
	public MessageQueue(List<Event> queue){
		this.queue = queue;
		new Thread(new MessagePump(), "MessageHandlerThread").start();
	}
	
	/**
	 * 添加一个事件到事件队列
	 * @param event 事件
	 */
	public void pushEvent(Event... event){
		synchronized(queue){
			for(Event e : event) queue.add(e);
			// Wakes the pump, which waits on the monitor of this same list.
			queue.notifyAll();
		}
	}
	
	/**
	 * 消息轮询线程
	 */
	final class MessagePump implements Runnable{
		private MessageQueue owner;
		
		/**
		 * 初始化轮询对象
		 */
		private MessagePump(){
			owner = MessageQueue.this;
		}
		
		public final void run(){
			while(true){
				synchronized(owner.queue){
					// Looping rechecks emptiness after spurious wakeups. Interrupts are ignored
					// and the wait resumes.
					while(owner.queue.isEmpty()){
						try {
							owner.queue.wait();
						} catch (InterruptedException e) {
							
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					try {
						// Events are noticed with false while the lock is held, so pushes block
						// until the whole batch is handled and the list is cleared; an event that
						// throws is not noticed again.
						for(Event e : owner.queue){
							try {
								e.notice(false);
							} catch (Exception ex) {
								ex.printStackTrace();
							}
						}
						owner.queue.clear();
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		}
	}
}
