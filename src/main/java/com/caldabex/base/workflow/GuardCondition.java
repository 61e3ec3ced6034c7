/*
 * Predicate checked before a transition fires; false makes StateMachine try the next one.
 */
package com.caldabex.base.workflow;

public interface GuardCondition {
	public boolean check(String lastStateName,String currentStateName,String eventName,String destinationStateName,Object gcp);
}
