/*
 * Immutable record of one logged state change of a workflow instance: object, instance code and
 * name, source state, event, guard condition text, destination state, trigger time and who
 * triggered it. The fields are public and final, set once by the constructor, and the getters
 * return the same values.
 */
package com.caldabex.base.workflow;

import java.sql.Timestamp;

public class TransitionLog {
	public final String objName;
	
	public final String code;
	
	public final String name;

	public final String sourceState;

	public final String event;
	
	public final String guardCondition;

	public final String destinationState;

	public final Timestamp triggerTime;

	public final String triggerer;
	
	public String getObjName() {
		return objName;
	}
	
	public String getCode() {
		return code;
	}
	
	public String getName() {
		return name;
	}

	public String getSourceState() {
		return sourceState;
	}

	public String getEvent() {
		return event;
	}
	
	public String getGuardCondition() {
		return guardCondition;
	}

	public String getDestinationState() {
		return destinationState;
	}

	public Timestamp getTriggerTime() {
		return triggerTime;
	}

	public String getTriggerer() {
		return triggerer;
	}

	/**
	 * Arguments are stored unchecked in the given order; the Timestamp is kept by reference.
	 */
	public TransitionLog(String objName,String code,String name,String sourceState, String event,
			String guardCondition,String destinationState, Timestamp triggerTime,
			String triggerer) {
		this.objName = objName;
		this.code = code;
		this.name = name;
		this.sourceState = sourceState;
		this.event = event;
		this.guardCondition = guardCondition;
		this.destinationState = destinationState;
		this.triggerTime = triggerTime;
		this.triggerer = triggerer;
	}
}
