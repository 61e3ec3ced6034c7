/*
 * Callback that StateMachine.fire runs on the chosen transition before it returns the destination.
 */
package com.caldabex.base.workflow;

public interface Action {
	public void doAction(String instCode, String lastStateName,
			String currentStateName, String eventName,
			String destinationStateName, Object ap);
}
