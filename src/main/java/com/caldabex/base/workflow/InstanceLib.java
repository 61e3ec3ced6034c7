/*
 * Front end of the workflow engine: it creates instance codes, caches loaded WorkflowInstance
 * objects in a fixed-size array, routes events to them and writes changed ones back in the
 * background. loadInstance and registerInstance keep indexByCode, instances and freeIndexes
 * consistent under the freeIndexes lock, reusing the least recently used slot. recentIndexes lists
 * slots awaiting save; a DataSynchronizer thread saves them periodically and at shutdown. A
 * TimerHandler thread fires timer events on instances that have sat in a state long enough. Where
 * both locks are held, freeIndexes is taken before recentIndexes.
 */
package com.caldabex.base.workflow;

import abu.configlib.ConfigLib;
import abu.pool.db.DBConnection;
import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;
import abu.pool.service.Event;
import abu.systemutil.ShutdownHook;

import com.caldabex.base.util.Base;
import com.caldabex.base.workflow.TransitionRegistry.Transition;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class InstanceLib extends Base {
	/**
	 * Background loop that saves the instances in the slots listed in recentIndexes and then
	 * empties that list.
	 */
	final class DataSynchronizer implements Runnable {
		public final void run() {
			long interval;
			try {
				// SYNCH_INTERVAL is in seconds, so "300" gives 300000 ms; a missing or non-numeric
				// value falls back to one hour.
				interval = Long.parseLong(ConfigLib.getInstance()
						.getSystemItemValue("WFL", "SYNCH_INTERVAL")) * 1000;
			} catch (Exception e) {
				interval = 60 * 60 * 1000;
			}
			while (true) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
					// An interrupt restarts the wait without saving in that round.
					continue;
				} catch (Exception e) {
				}
				synchronize();
			}
		}

		/**
		 * Also called by the shutdown hook. Holding recentIndexes keeps touch and flushIndex from
		 * changing the list mid-scan; a slot touched again later is re-added by touch.
		 */
		private void synchronize() {
			synchronized (recentIndexes) {
				Integer index;
				WorkflowInstance instance;
				for (Iterator<Integer> it = recentIndexes.iterator(); it
						.hasNext();) {
					index = it.next();
					instance = instances[index.intValue()];
					if (instance != null) {
						instance.save();
					}
				}
				recentIndexes.clear();
			}
		}
	}

	/**
	 * Background loop that fires each timer transition's event on every instance that is overdue
	 * in that transition's source state.
	 */
	final class TimerHandler implements Runnable {
		public final void run() {
			long interval;
			try {
				// TIMER_HANDLE_INTERVAL is in seconds; without a numeric value the loop waits 30
				// minutes.
				interval = Long.parseLong(ConfigLib.getInstance()
						.getSystemItemValue("WFL", "TIMER_HANDLE_INTERVAL")) * 1000;
			} catch (Exception e) {
				interval = 30 * 60 * 1000;
			}
			while (true) {
				try {
					Thread.sleep(interval);
				} catch (InterruptedException ie) {
					continue;
				} catch (Exception e2) {
				}
				// This list holds the transitions whose event name starts with "timer", collected
				// when StateMachine is built.
				for (Iterator<Transition> it = StateMachine.getInstance()
						.timerTransitions().iterator(); it.hasNext();) {
					Transition transition = it.next();
					Operator evt = transition.getEvent();
					ArrayList<String> codes;
					try {
						codes = loadCodes(transition.getObjectId(), transition.getSourceStateId(), evt);
					} catch (Exception e) {
						// A failed query skips only this transition; the others still run this
						// round.
						continue;
					}
					for (Iterator<String> it2 = codes.iterator(); it2.hasNext();) {
						String code = it2.next();
						try {
							// Fired with triggerer "system" and null guard and action parameters;
							// a failure on one code does not stop the rest.
							eventNotify(code, evt.getName(), "system", null, null);
						} catch (Exception e) {
						}
					}
				}
			}
		}

		// codes of instances that have stayed in the transition's source state for the event's delay
		@SuppressWarnings("unchecked")
		private ArrayList<String> loadCodes(long objID, long sStateID,
				Operator evt) throws Exception {
			ArrayList<String> codes = new ArrayList<String>();
			// The delay is bound as a string, so an instance that entered the state at time T
			// qualifies once NOW() reaches T plus that many seconds.
			newBusDB()
					.query("SELECT CODE FROM T_INSTANCE WHERE OBJECT_id=? AND "
							+ "CURRENT_STATE_id=? "
							+ "AND CURRENT_STATE_TIME <= DATE_SUB(NOW(),INTERVAL ? SECOND)",
							new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(objID)),
									new DBParameter(DBParameter.DB_TYPE_LONG, Long.valueOf(sStateID)),
									new DBParameter(DBParameter.DB_TYPE_STRING, evt.getDelaySeconds()) }, new CodeCollector(this,codes));
			return codes;
		}
	}

	/**
	 * Built when the class loads, so first use reads configuration and starts both worker threads.
	 */
	private static InstanceLib instance = new InstanceLib();

	private static int queueSize;

	// cache slots ordered by recent use; the last one is reused first
	private LinkedList<Integer> freeIndexes;

	/**
	 * Maps an instance code to its slot in instances; the entry is dropped when that slot is
	 * reused.
	 */
	private HashMap<String, Integer> indexByCode;

	// cache slots whose instances still have to be saved
	private LinkedList<Integer> recentIndexes;

	/**
	 * Cache slots, null until first used; each index also stays in freeIndexes while occupied.
	 */
	private WorkflowInstance[] instances;

	private DataSynchronizer dataSynchronizer;

	private TimerHandler timerHandler;

	/**
	 * Per-type code generators set by setCodeRule; types without one fall back to generateCode.
	 */
	private HashMap<String, CodeRule> codeRules;

	public static InstanceLib getInstanceLib() {
		return instance;
	}

	public void setGuardCondition(String objName, String sState, String evtName,
			String dState, GuardCondition gCondition) {
		// Ensures the state machine exists, because registerGuard finds transitions through its
		// static instance. The guard is attached only if a transition with exactly these four
		// names exists; otherwise nothing happens.
		StateMachine.getInstance();
		StateMachine.registerGuard(objName, sState, evtName,
				dState, gCondition);
	}

	public void setAction(String objName, String sState, String evtName,
			String dState, Action action) {
		// Same ordering need as for guards; an unmatched set of names is ignored.
		StateMachine.getInstance();
		StateMachine.registerAction(objName, sState, evtName,
				dState, action);
	}

	public void setCodeRule(String type, CodeRule codeRule) {
		codeRules.put(type, codeRule);
	}

	public String createCode() {
		return generateCode(ConfigLib.getInstance().getSystemItemValue("WFL",
				"CODE_PREFIX"));
	}

	public String createCode(String type) {
		// With a registered rule, the code is the rule's text plus a sequence number, without a
		// timestamp; without one, the type becomes the prefix of a timestamped code.
		CodeRule cr = codeRules.get(type);
		if (cr == null) {
			return generateCode(type);
		} else {
			return cr.createCode() + CodeSequence.next();
		}
	}

	public String newInstance(String name, String objName) throws Exception {
		String code = createCode();
		createInstance(code,name,objName);
		return code;
	}
	
	public String newInstance(String type,String name,String objName) throws Exception {
		String code = createCode(type);
		createInstance(code,name,objName);
		return code;
	}

	public String eventNotify(String code, String evtName, String triggerer,
			Object gcp, Object ap) throws Exception {

		// Lookup, handling and touch all run under the cache lock, so events are handled one at a
		// time and the slot cannot be reused in between.
		synchronized (freeIndexes) {
			WorkflowInstance instance;
			Integer index;
			String rst;
			instance = loadInstance(code);
			
			rst = instance.handleEvent(evtName, triggerer, gcp, ap);
			if(rst == null){
				return rst;
			}
			
			index = indexByCode.get(code);
			if (index == null) {
				return rst;
			}
			// Puts the slot on the save list when the instance reports unsaved changes.
			touch(index);
			return rst;
		}
	}

	public State getCurrentState(String code) throws Exception {
		WorkflowInstance instance = loadInstance(code);
		return instance.getCurrentState();
	}

	public String getCurrentRole(String code) throws Exception {
		State cs = getCurrentState(code);
		return cs.getOpRole();
	}

	public List<Map<String, Object>> getCurrentOperator(String code,
			DBParameter[] params) throws Exception {
		class OperatorResult {
			List<Map<String, Object>> rows;
		}
		// The holder carries the rows out of the anonymous callback, which cannot assign a local
		// variable.
		final OperatorResult holder = new OperatorResult();
		State cs = getCurrentState(code);
		// The state's opRule is run as SQL with the caller's parameters, so params must match its
		// placeholders.
		String sql = cs.getOpRule();
		newBusDB().query(sql, params, new DBProcess() {
			public final void process(ResultSet rs) throws Exception {
				holder.rows = DBConnection.getDbResult(rs);
			}
		});
		return holder.rows;
	}

	public String getTransitionTraceMsg(String code) throws Exception {
		WorkflowInstance instance;
		// Locked so the trace is not read while eventNotify changes the same instance.
		synchronized (freeIndexes) {
			instance = loadInstance(code);
			return instance.getTransitionTraceMsg();
		}
	}

	public ArrayList<TransitionLog> getTransitionTrace(String code) throws Exception {
		WorkflowInstance instance;
		synchronized (freeIndexes) {
			instance = loadInstance(code);
			return instance.getTransitionTrace();
		}
	}

	/**
	 * Lists the slot only when its instance has unsaved changes or logs; the contains check keeps
	 * each slot listed once.
	 */
	private void touch(Integer index) {
		if (index == null) {
			return;
		}
		synchronized (recentIndexes) {
			WorkflowInstance instance = instances[index.intValue()];
			if (instance == null) {
				return;
			}
			if (instance.isModified()||instance.hasPendingLogs()) {
				if (!recentIndexes.contains(index)) {
					recentIndexes.addFirst(index);
				}
			}
		}
	}

	/**
	 * Registering the new instance may evict the least recently used one and save it.
	 */
	private WorkflowInstance createInstance(String code,String name,String objName) throws Exception {
		WorkflowInstance inst = WorkflowInstance.create(code,name,objName);
		registerInstance(inst);
		return inst;
	}

	/**
	 * The result is prefix, then epoch milliseconds, then CodeSequence.next(); for example prefix
	 * "T", time 1000 and sequence 7 give "T10007".
	 */
	private synchronized String generateCode(String type) {
		if (type == null) {
			type = ConfigLib.getInstance().getSystemItemValue("WFL",
					"CODE_PREFIX");
		}
		Calendar cal = Calendar.getInstance();
		long time = cal.getTimeInMillis();
		return type + time + CodeSequence.next();
	}

	protected InstanceLib() {
		// The hook reads dataSynchronizer when it fires, not now, so assigning the field below is
		// enough for a final save at shutdown.
		ShutdownHook.register(new Event() {
			public final void notice(Object... obj) {
				dataSynchronizer.synchronize();
			}
		});
		freeIndexes = new LinkedList<Integer>();
		indexByCode = new HashMap<String, Integer>();
		recentIndexes = new LinkedList<Integer>();
		dataSynchronizer = new DataSynchronizer();
		timerHandler = new TimerHandler();
		codeRules = new HashMap<String, CodeRule>();
		String qsStr = ConfigLib.getInstance().getSystemItemValue("WFL",
				"QUEUE_SIZE");
		try {
			queueSize = Integer.parseInt(qsStr);
		} catch (Exception e) {
			queueSize = 1000;
		}
		instances = new WorkflowInstance[queueSize];
		// Every slot starts in freeIndexes and is only reordered afterwards, so allocateIndex
		// finds one while queueSize is positive.
		for (int i = 0; i < queueSize; i++) {
			freeIndexes.add(i);
		}
		new Thread(dataSynchronizer, "DataSynchor").start();
		new Thread(timerHandler, "TimerHandler").start();
	}

	private WorkflowInstance loadInstance(String code) throws Exception {
		WorkflowInstance instance;
		Integer index;
		synchronized (freeIndexes) {
			index = indexByCode.get(code);
			// A hit moves the slot to the front, marking it most recently used.
			if (index != null) {
				freeIndexes.remove(index);
				freeIndexes.addFirst(index);
				instance = instances[index.intValue()];
			} else {
				// A miss loads the instance from storage and takes over the least recently used
				// slot.
				instance = new WorkflowInstance();
				instance.load(code);
				registerInstance(instance);
			}
			return instance;
		}
	}

	private void registerInstance(WorkflowInstance instance) {
		if (instance == null) {
			return;
		}
		synchronized (freeIndexes) {
			// allocateIndex evicts the back slot's occupant; re-adding the slot at the front marks
			// the newcomer most recently used.
			int index = allocateIndex();
			instances[index] = instance;
			freeIndexes.addFirst(index);
			indexByCode.put(instance.getCode(), index);
			return;
		}
	}

	private Integer allocateIndex() {
		synchronized (freeIndexes) {
			Integer index = freeIndexes.removeLast();
			if (index == null) {
				index = 0;
			}
			WorkflowInstance instance;
			instance = instances[index.intValue()];
			if (instance != null) {
				// Without its mapping, the evicted code is reloaded from storage on its next
				// lookup.
				indexByCode.remove(instance.getCode());
				flushIndex(index);
			}
			return index;
		}
	}

	private void flushIndex(Integer index) {
		if (index == null) {
			return;
		}
		boolean needSave;
		synchronized (recentIndexes) {
			// remove returns true only for a slot awaiting save, so an unchanged instance is
			// evicted without a write.
			needSave = recentIndexes.remove(index);
		}
		if (needSave) {
			WorkflowInstance instance = instances[index.intValue()];
			if (instance != null) {
				instance.save();
			}
		}
	}

	/**
	 * Demo entry: runs the initializer, creates an instance named "task11" of object "proff", then
	 * prints its trace as one message and again field by field.
	 */
	public static void main(String[] args) throws Exception {
		
		new ZLJQYPTInitialize();
		
		InstanceLib instanceLib = InstanceLib.getInstanceLib();
		String code = instanceLib.newInstance("task11","proff");
		String r = instanceLib.getTransitionTraceMsg(code);
		System.out.println(r);
		ArrayList<TransitionLog> rs = instanceLib.getTransitionTrace(code);
		System.out.println("-------------------------------------");
		for(Iterator<TransitionLog> it = rs.iterator();it.hasNext();){
			TransitionLog l = it.next();
			System.out.println(l.objName+","+l.code+","+l.name+","+l.sourceState+","+l.event+","+l.destinationState);
		}
	}
}
