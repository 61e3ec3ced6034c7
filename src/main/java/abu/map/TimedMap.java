/*
 * Keeps each entry for a fixed number of seconds after its latest put, then removes it. Every put
 * cancels the key's previous Timer and starts a new one-shot Timer that runs a RemovalTask. Expiry
 * and an explicit remove both go through removeAndNotify, which reports the key and the removed
 * value to the optional Event. Map operations lock the map, and the timers table has its own lock.
 */
package abu.map;

import abu.pool.service.Event;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TimedMap<K,V> extends HashMap<K,V>{

	private static final long serialVersionUID = 1L;

	public TimedMap(long timeout){
		// Seconds are stored as milliseconds for Timer.schedule, e.g. 30 becomes 30000.
		this.timeout = timeout*1000;			
	}
	
	public TimedMap(long timeout,Event removeEvent){
		this.timeout = timeout*1000;
		this.removeEvent = removeEvent;
	}
	
	/**
	 * Fires once after the timeout and removes the key from the map, notifying removeEvent if set;
	 * a key put again restarts its timeout.
	 */
	final class RemovalTask extends TimerTask {
		  private TimedMap<?,?> map;
		  private K key;
		  public RemovalTask(K key, V value) {
		    map = TimedMap.this;
		    this.key = key;		    
		  }
		  public final void run() {
		    synchronized(map) {
		      //到期后释放该键的计时器线程
		      cancelTimer(key);
		      map.removeAndNotify(key);
		    }
		  }
	}

	@Override
	public synchronized V put(K key,V value){		
		V oldV = super.put(key, value);
		
		//取消该键先前的定时任务
		cancelTimer(key);
		//添加定时任务
		scheduleRemoval(key,value);
		
		return oldV;
	}
	
	
	@Override
	public synchronized void putAll(Map<? extends K, ? extends V> map) {
		Iterator<?> iter = map.entrySet().iterator();
		while(iter.hasNext()){
			Entry<? extends K,? extends V> entry = (Entry<? extends K,? extends V>)iter.next();
			put(entry.getKey(),entry.getValue());
		}
	}


	@Override
	public synchronized V remove(Object key) {
		//取消定时任务
		cancelTimer(key);
		
		return removeAndNotify(key);
	}

	private void scheduleRemoval(K key,V value){
		// Each live key gets its own Timer thread, named after key.toString().
		Timer timer = new Timer(key.toString());
		synchronized(timers){
			timers.put(key, timer);
		}
		timer.schedule(new RemovalTask(key,value),timeout);
	}
	
	private void cancelTimer(Object key){
		synchronized(timers){			
			Timer t;
			if((t = timers.remove(key)) != null)//若取到计时器，则注销
				t.cancel();
		}
	}
	
	private V removeAndNotify(Object key){
		// Runs both on expiry and on an explicit remove; the Event receives null as the value when
		// the key was absent.
		V v = super.remove(key);
		if(removeEvent != null)
			removeEvent.notice(key, v);
		return v;
	}
	
	protected long timeout;
	private HashMap<K,Timer> timers = new HashMap<K,Timer>();
	protected Event removeEvent;
}
