/*
 * Tracks one workflow instance: create inserts a T_INSTANCE row in the object's initial state, and
 * load reads an existing row and its ordered log. handleEvent asks StateMachine to fire an event,
 * then moves the current state to last and records a TransitionLog. trace holds every known
 * transition, loaded and fired, while pendingLogs holds only fired ones not yet written; save
 * writes the instance update and those logs in one update call. save, handleEvent and the trace
 * readers synchronize on the instance.
 */
package com.caldabex.base.workflow;

import abu.pool.db.DBParameter;
import abu.pool.db.DBProcess;

import com.caldabex.base.util.Base;
import com.caldabex.base.workflow.ObjectRegistry.ObjectDef;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.util.ArrayList;

/**
 * One running instance of a workflow object (T_INSTANCE) with its transition trace
 * (T_TRANSITION_LOG). Fired transitions stay in memory until save().
 */
public class WorkflowInstance extends Base {
	private static final String SQL_INSERT_INSTANCE = "INSERT INTO T_INSTANCE(CODE,NAME,OBJECT_id,CURRENT_STATE_id,CURRENT_STATE_TIME) VALUES (?,?,?,?,?)";
	private static final String SQL_SELECT_INSTANCE = "SELECT NAME,OBJECT_id,LAST_STATE_id,CURRENT_STATE_id,CURRENT_STATE_TIME FROM T_INSTANCE WHERE CODE=?";
	private static final String SQL_UPDATE_INSTANCE = "UPDATE T_INSTANCE SET LAST_STATE_id=?,CURRENT_STATE_id=?,CURRENT_STATE_TIME=? WHERE CODE=?";
	private static final String SQL_SELECT_LOG = "SELECT OBJECT_NAME,CODE,NAME,SOURCE_STATE,EVENT,GUARD_CONDITION,DESTINATION_STATE,TRIGGER_TIME,TRIGGERER FROM T_TRANSITION_LOG WHERE CODE=? ORDER BY id";
	private static final String SQL_INSERT_LOG = "INSERT INTO T_TRANSITION_LOG(OBJECT_NAME,CODE,NAME,SOURCE_STATE,EVENT,GUARD_CONDITION,DESTINATION_STATE,TRIGGER_TIME,TRIGGERER) VALUES (?,?,?,?,?,?,?,?,?)";

	private String code;

	private String name;

	private ObjectDef object;

	private State lastState;

	private State currentState;

	private Timestamp currentStateTime;

	/**
	 * Set by handleEvent and cleared by a successful save; it decides whether save includes the
	 * instance row update.
	 */
	private boolean modified;

	private ArrayList<TransitionLog> trace = new ArrayList<TransitionLog>();

	// fired transitions not yet written to T_TRANSITION_LOG
	private ArrayList<TransitionLog> pendingLogs = new ArrayList<TransitionLog>();

	/**
	 * Starts the instance in the object's initial state and stores it at once.
	 */
	static WorkflowInstance create(String code, String name, String objName) throws Exception {
		StateMachine sm = StateMachine.getInstance();
		WorkflowInstance inst = new WorkflowInstance();
		inst.code = code;
		inst.name = name;
		inst.object = sm.findObjectByName(objName);
		// Both the object and its initial state must resolve, or the method throws before
		// inserting anything.
		inst.currentState = sm.findStateByName(objName, StateMachine.INITIAL_STATE_NAME);
		if (inst.object == null || inst.currentState == null) {
			throw new Exception("no initial state for object " + objName);
		}
		inst.currentStateTime = now();
		newBusDB().update(SQL_INSERT_INSTANCE, new DBParameter[] {
				new DBParameter(DBParameter.DB_TYPE_STRING, code),
				new DBParameter(DBParameter.DB_TYPE_STRING, name),
				new DBParameter(DBParameter.DB_TYPE_LONG, inst.object.id),
				new DBParameter(DBParameter.DB_TYPE_LONG, inst.currentState.getId()),
				new DBParameter(DBParameter.DB_TYPE_DATETIME, inst.currentStateTime) });
		return inst;
	}

	/**
	 * Fills this instance from the row with the given code; with no row, object is left unset, so
	 * load throws and never reads the log.
	 */
	void load(String code) throws Exception {
		final StateMachine sm = StateMachine.getInstance();
		this.code = code;
		DBParameter[] params = new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_STRING, code) };
		newBusDB().query(SQL_SELECT_INSTANCE, params, new DBProcess() {
			public final void process(ResultSet rs) throws Exception {
				if (rs.next()) {
					name = rs.getString("NAME");
					object = sm.findObject(rs.getLong("OBJECT_id"));
					lastState = sm.findState(rs.getLong("LAST_STATE_id"));
					currentState = sm.findState(rs.getLong("CURRENT_STATE_id"));
					currentStateTime = rs.getTimestamp("CURRENT_STATE_TIME");
				}
			}
		});
		if (object == null) {
			throw new Exception("no workflow instance " + code);
		}
		newBusDB().query(SQL_SELECT_LOG, params, new DBProcess() {
			public final void process(ResultSet rs) throws Exception {
				while (rs.next()) {
					trace.add(new TransitionLog(rs.getString("OBJECT_NAME"), rs.getString("CODE"),
							rs.getString("NAME"), rs.getString("SOURCE_STATE"), rs.getString("EVENT"),
							rs.getString("GUARD_CONDITION"), rs.getString("DESTINATION_STATE"),
							rs.getTimestamp("TRIGGER_TIME"), rs.getString("TRIGGERER")));
				}
			}
		});
	}

	public synchronized void save() {
		// Slot 0 is kept for the instance update and one slot follows per pending log, e.g. two
		// pending logs give three slots.
		String[] sqls = new String[pendingLogs.size() + 1];
		DBParameter[][] params = new DBParameter[sqls.length][];
		if (modified) {
			sqls[0] = SQL_UPDATE_INSTANCE;
			// Only reached after handleEvent, which sets lastState from the non-null current
			// state, so lastState.getId() has a value even for a just-created instance.
			params[0] = new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, lastState.getId()),
					new DBParameter(DBParameter.DB_TYPE_LONG, currentState.getId()),
					new DBParameter(DBParameter.DB_TYPE_DATETIME, currentStateTime),
					new DBParameter(DBParameter.DB_TYPE_STRING, code) };
		}
		for (int i = 0; i < pendingLogs.size(); i++) {
			TransitionLog l = pendingLogs.get(i);
			sqls[i + 1] = SQL_INSERT_LOG;
			params[i + 1] = new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_STRING, l.objName),
					new DBParameter(DBParameter.DB_TYPE_STRING, l.code),
					new DBParameter(DBParameter.DB_TYPE_STRING, l.name),
					new DBParameter(DBParameter.DB_TYPE_STRING, l.sourceState),
					new DBParameter(DBParameter.DB_TYPE_STRING, l.event),
					new DBParameter(DBParameter.DB_TYPE_STRING, l.guardCondition),
					new DBParameter(DBParameter.DB_TYPE_STRING, l.destinationState),
					new DBParameter(DBParameter.DB_TYPE_DATETIME, l.triggerTime),
					new DBParameter(DBParameter.DB_TYPE_STRING, l.triggerer) };
		}
		try {
			// one transaction; on failure the changes stay pending for the next save
			newBusDB().update(sqls, params);
			modified = false;
			pendingLogs.clear();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Fires the event through StateMachine; answers the new state's name, or null when no
	 * transition fired.
	 */
	synchronized String handleEvent(String evtName, String triggerer, Object gcp, Object ap) {
		StateMachine sm = StateMachine.getInstance();
		// The event name is resolved within this instance's object.
		Operator evt = sm.findEventByName(object.id, evtName);
		// Nothing changes before this returns, so a null result leaves state, trace and
		// pendingLogs as they were.
		State dest = sm.fire(object.getName(), code, lastState, currentState, evt, gcp, ap);
		if (dest == null) {
			return null;
		}
		// One truncated time is both the new state's entry time and the log's trigger time.
		currentStateTime = now();
		// the guard condition parameter is logged as text
		TransitionLog log = new TransitionLog(object.getName(), code, name, currentState.getName(), evtName,
				gcp == null ? null : gcp.toString(), dest.getName(), currentStateTime, triggerer);
		// trace serves readers now, and pendingLogs keeps the entry until save writes it.
		trace.add(log);
		pendingLogs.add(log);
		// Shifted only after the log has captured the old state's name.
		lastState = currentState;
		currentState = dest;
		modified = true;
		return dest.getName();
	}

	// whole seconds, as DATETIME keeps them, so a reloaded trace reads the same
	private static Timestamp now() {
		// e.g. 12345 ms becomes 12000.
		return new Timestamp(System.currentTimeMillis() / 1000 * 1000);
	}

	public State getCurrentState() {
		return currentState;
	}

	synchronized ArrayList<TransitionLog> getTransitionTrace() {
		// A copy, so callers can iterate while handleEvent keeps appending.
		return new ArrayList<TransitionLog>(trace);
	}

	/**
	 * One line per fired transition: time, triggerer, source state, event and destination state.
	 */
	synchronized String getTransitionTraceMsg() {
		// Lines follow trace order, loaded rows first; Timestamp prints a .0 fraction for times
		// made by now().
		StringBuilder msg = new StringBuilder();
		for (TransitionLog l : trace) {
			msg.append(l.triggerTime).append(' ').append(l.triggerer).append(": ").append(l.sourceState)
					.append(" --").append(l.event).append("--> ").append(l.destinationState).append('\n');
		}
		return msg.toString();
	}

	boolean isModified() {
		return modified;
	}

	/**
	 * True while any fired transition is unsaved; only a successful save clears it.
	 */
	synchronized boolean hasPendingLogs() {
		return !pendingLogs.isEmpty();
	}

	public String getCode() {
		return code;
	}
}
