package com.caldabex.base.workflow;

/**
 * An event of a workflow object (T_EVENT); for a timer event the delay is how long an instance
 * stays in the transition's source state before the timer fires it.
 */
public class Operator {
	long id;

	long objectId;

	private String name;

	/**
	 * Kept as the raw column text, null for SQL NULL; nothing parses it here.
	 */
	private String delaySeconds;

	Operator(long id, long objectId, String name, String delaySeconds) {
		this.id = id;
		this.objectId = objectId;
		this.name = name;
		this.delaySeconds = delaySeconds;
	}

	public String getName() {
		return name;
	}

	public String getDelaySeconds() {
		return delaySeconds;
	}
}
