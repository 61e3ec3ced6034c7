/*
 * Loads every T_STATE_TRANSITION row in id order as a Transition holding just the object, source,
 * event and destination ids. The object, state, event, guard condition and action references start
 * null and are set only through the setters. The single query runs in the constructor, and a
 * failure is printed, leaving the list empty or partial.
 */
package com.caldabex.base.workflow;

import abu.pool.db.DBProcess;

import com.caldabex.base.util.Base;
import com.caldabex.base.workflow.ObjectRegistry.ObjectDef;

import java.sql.ResultSet;
import java.util.ArrayList;

/**
 * The transitions of all objects (T_STATE_TRANSITION), loaded once in id order; StateMachine
 * links each to its object, states and event.
 */
public class TransitionRegistry extends Base {
	/**
	 * The four ids have no setters; only the enclosing registry's loader writes them.
	 */
	public static class Transition {
		private long objectId;

		private long sourceStateId;

		private long destinationStateId;

		private long eventId;

		private ObjectDef object;

		private State sourceState;

		private State destinationState;

		private Operator event;

		/**
		 * Neither guardCondition nor action comes from the table; both stay null until set.
		 */
		private GuardCondition guardCondition;

		private Action action;

		public long getObjectId() {
			return objectId;
		}

		public long getSourceStateId() {
			return sourceStateId;
		}

		public long getDestinationStateId() {
			return destinationStateId;
		}

		public long getEventId() {
			return eventId;
		}

		public ObjectDef getObject() {
			return object;
		}

		public void setObject(ObjectDef object) {
			this.object = object;
		}

		public State getSourceState() {
			return sourceState;
		}

		public void setSourceState(State sourceState) {
			this.sourceState = sourceState;
		}

		public State getDestinationState() {
			return destinationState;
		}

		public void setDestinationState(State destinationState) {
			this.destinationState = destinationState;
		}

		public Operator getEvent() {
			return event;
		}

		public void setEvent(Operator event) {
			this.event = event;
		}

		public GuardCondition getGuardCondition() {
			return guardCondition;
		}

		public void setGuardCondition(GuardCondition guardCondition) {
			this.guardCondition = guardCondition;
		}

		public Action getAction() {
			return action;
		}

		public void setAction(Action action) {
			this.action = action;
		}
	}

	private ArrayList<Transition> transitions = new ArrayList<Transition>();

	TransitionRegistry() {
		try {
			newBusDB().query("SELECT OBJECT_id,SOURCE_STATE_id,EVENT_id,DESTINATION_STATE_id FROM T_STATE_TRANSITION ORDER BY id",
					new DBProcess() {
						public final void process(ResultSet rs) throws Exception {
							while (rs.next()) {
								Transition t = new Transition();
								t.objectId = rs.getLong("OBJECT_id");
								t.sourceStateId = rs.getLong("SOURCE_STATE_id");
								t.eventId = rs.getLong("EVENT_id");
								// getLong returns 0 for a NULL column, so a missing id reads as 0.
								t.destinationStateId = rs.getLong("DESTINATION_STATE_id");
								transitions.add(t);
							}
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * The live list is returned, so a caller's changes alter the registry itself.
	 */
	public ArrayList<Transition> getAll() {
		return transitions;
	}
}
