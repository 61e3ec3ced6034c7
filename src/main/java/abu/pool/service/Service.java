package abu.pool.service;

import java.util.ArrayList;

/**
 * 一个动作流
 */
public class Service{
	/**
	 * 处理流
	 * @param params
	 * @throws Exception 
	 */
	public void handle(Object... params) throws Exception{
		// Starting at 0 means the first action always runs. Each action receives the previously
		// executed action, which is null for the first.
		int result = Action.INITIAL;
		Action current = null;
		for(Action action : actions){
			// 结果为1时只执行MagicAction，结果为3时中止动作链
			if(result == Action.COMPLETE && !(action instanceof MagicAction)){
				continue;
			}
			result = action.execute(current, params);
			current = action;
			if(result == Action.EXIT) break;
		}
		// Events fire after the chain, even when it stopped on 3. An exception thrown by an action
		// skips them.
		for(Event e : events){
			e.notice(params);
		}
	}

	/**
	 * 设置动作链
	 * @param acs 动作数组
	 */
	public void setActionList(Action[] acs){
		for(Action a: acs){
			actions.add(a);
		}
	}
	
	/**
	 * 添加动作到动作链末尾
	 * @param a 动作
	 */
	public void addAction(Action a){
		actions.add(a); 
	}
	
	/**
	 * 设置后事件数组
	 * @param event 事件数组
	 */
	public void setEventList(Event[] event){
		for(Event e: event){
			events.add(e);
		}
	}
	
	/**
	 * 添加事件到事件链末尾
	 * @param e 事件
	 */
	public void addEvent(Event e){
		events.add(e); 
	}
	
	private ArrayList<Action> actions = new ArrayList<Action>();
	private ArrayList<Event> events = new ArrayList<Event>();
}
