/*
 * Keeps a static list of events and calls notice() on each one at JVM exit, through one shutdown
 * hook added at class load. Null events are refused.
 */
package abu.systemutil;

import abu.pool.service.Event;

import java.util.ArrayList;

/**
 * 可注册的退出钩子
 */
public class ShutdownHook {
	static{
		Runtime.getRuntime().addShutdownHook(new Thread(){
			public final void run(){
				for(Event e : hooks){
					e.notice();
				}
			}
		});
		hooks = new ArrayList<Event>();
	}
	
	/**
	 * 注册事件到退出调用中
	 * @param e
	 * @return
	 */
	public static boolean register(Event e){
		if(e == null) return false;
		return hooks.add(e);
	}
	
	private static ArrayList<Event> hooks;
}
