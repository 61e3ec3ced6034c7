/*
 * Holds the workflow definitions and picks transitions. The constructor loads objects, states,
 * events and transitions from their registries, links each transition to its object, states and
 * event, and groups transitions by object id and by object name. Transitions whose event name
 * starts with "timer" also go into a list for InstanceLib's timer thread. fire and
 * getNextStateName scan an object's list in registry order and take the first transition whose
 * source and event match and whose guard, if any, passes. Guards and actions attached later
 * through registerGuard and registerAction need the singleton to exist first.
 */
package com.caldabex.base.workflow;

import com.caldabex.base.workflow.ObjectRegistry.ObjectDef;
import com.caldabex.base.workflow.TransitionRegistry.Transition;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

public class StateMachine {
	public static final String INITIAL_STATE_NAME = "initial";

	private static StateMachine instance;

	/**
	 * Transition lists keyed by object id; the same list objects are shared with
	 * transitionsByObjectName.
	 */
	private HashMap<Long, ArrayList<Transition>> transitionsByObject;

	// keyed by object name
	private HashMap<String, ArrayList<Transition>> transitionsByObjectName;

	/**
	 * Handed out as a live list by timerTransitions; only the constructor fills it.
	 */
	private ArrayList<Transition> timerTransitionList;

	private ObjectRegistry objects;

	private StateRegistry states;

	private EventRegistry events;

	private TransitionRegistry transitions;

	/**
	 * Lazy and synchronized; the first call does all of the registry loading.
	 */
	public static synchronized StateMachine getInstance() {
		if (instance == null) {
			instance = new StateMachine();
		}
		return instance;
	}

	/**
	 * Returns the destination name of the first transition matching the state and event names
	 * whose guard passes, or null. The guard gets null for the last state and for its parameter,
	 * so guards used here must accept both.
	 */
	public String getNextStateName(String objName, String currSS, String evtName) {
		String nextStaName = null;
		ArrayList<Transition> tList = transitionsByObjectName.get(objName);
		if (tList == null) {
			return nextStaName;
		}
		Transition t;
		State cs,ns;
		Operator evt;
		GuardCondition guard;
		for (Iterator<Transition> it = tList.iterator(); it.hasNext();) {
			t = it.next();
			cs = t.getSourceState();
			if (!cs.getName().equals(currSS)) {
				continue;
			}
			evt = t.getEvent();
			if (!evt.getName().equals(evtName)) {
				continue;
			}
			guard = t.getGuardCondition();
			if (guard != null && !guard.check(null, currSS, evtName,t.getDestinationState().getName(), null)) {
				continue;
			}
			ns = t.getDestinationState();
			if (ns != null) {
				nextStaName = ns.getName();
			}
			// The first match ends the scan even when its destination is null, and then null is
			// returned.
			break;
		}
		return nextStaName;
	}

	/**
	 * Backs InstanceLib.setGuardCondition; registering again for the same transition replaces the
	 * earlier guard.
	 */
	static void registerGuard(String objName, String sState, String evtName,
			String dState, GuardCondition gCondition) {
		Transition t = findTransition(objName, sState, evtName, dState);
		if (t != null) {
			t.setGuardCondition(gCondition);
		}
	}

	static void registerAction(String objName, String sState, String evtName,
			String dState, Action action) {
		Transition t = findTransition(objName, sState, evtName, dState);
		if (t != null) {
			t.setAction(action);
		}
	}

	/**
	 * Reads the static instance directly, so getInstance must have run first; all four names must
	 * match exactly.
	 */
	private static Transition findTransition(String objName, String sState,
			String evtName, String dState) {
		StateMachine sm = instance;
		Transition t;
		ArrayList<Transition> tList = sm.transitionsByObjectName.get(objName);
		if (tList == null) {
			return null;
		}
		for (Iterator<Transition> it = tList.iterator(); it.hasNext();) {
			t = it.next();
			if (!sState.equals(t.getSourceState().getName())) {
				continue;
			}
			if (!evtName.equals(t.getEvent().getName())) {
				continue;
			}
			if (!dState.equals(t.getDestinationState().getName())) {
				continue;
			}
			return t;
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	private ArrayList<Transition> transitionsOf(String objName) {
		return transitionsByObjectName.get(objName);
	}

	/**
	 * Source states are matched with State.equals (object id and name) and events by name. The
	 * guard gets the state names, with "" for a missing last state, then the action runs. For
	 * example, with draft→review and then draft→rejected on event submit, a false first guard
	 * makes fire run the second transition's action and return rejected. null means no transition
	 * applied.
	 */
	final State fire(String objName,String instCode, State lastState, State currentState,
			Operator event, Object gcp, Object ap) {
		if (objName == null || currentState == null || event == null) {
			return null;
		}
		State dest = null;
		Transition t;
		GuardCondition g;
		Action a;
		ArrayList<Transition> tList = transitionsByObjectName.get(objName);
		if (tList == null) {
			return dest;
		}
		String lsn;
		for (Iterator<Transition> it = tList.iterator(); it.hasNext();) {
			t = it.next();
			State cs = t.getSourceState();
			if (!cs.equals(currentState)) {
				continue;
			}
			Operator evt = t.getEvent();
			String evtName = evt.getName();
			if (!evtName.equals(event.getName())) {
				continue;
			}
			g = t.getGuardCondition();
			if (g != null) {
				lsn = "";
				if (lastState != null)
					lsn = lastState.getName();
				String csn = "";
				if (currentState != null)
					csn = currentState.getName();
				if (!g.check(lsn, csn, evtName,
						t.getDestinationState().getName(), gcp)) {
					continue;
				}
			}
			a = t.getAction();
			if (a != null) {
				lsn = "";
				if (lastState != null)
					lsn = lastState.getName();
				String csn = "";
				if (currentState != null)
					csn = currentState.getName();
				// An exception thrown by the action propagates, so no destination is returned.
				a.doAction(instCode,lsn, csn, evtName, t.getDestinationState()
						.getName(), ap);
			}
			dest = t.getDestinationState();
			break;
		}
		return dest;
	}

	final ObjectDef findObject(long objID) {
		return objects.findById(objID);
	}

	final ObjectDef findObjectByName(String name) {
		return objects.findByName(name);
	}

	final State findState(long stateID) {
		return states.findById(stateID);
	}

	/**
	 * Linear scan over every state, looking up each state's object to compare names.
	 */
	final State findStateByName(String objName, String stateName) {
		State state;
		long objID;
		ObjectDef obj;
		for (Iterator<State> it = states.getAll().iterator(); it.hasNext();) {
			state = it.next();
			objID = state.getObjectId();
			obj = objects.findById(objID);
			if (objName.equals(obj.getName())
					&& stateName.equals(state.getName())) {
				return state;
			}
		}
		return null;
	}

	final Operator findEvent(long eventID) {
		return events.findById(eventID);
	}

	final Operator findEventByName(long objID, String evtName) {
		return events.findByName(objID, evtName);
	}

	final ArrayList<Transition> timerTransitions() {
		return timerTransitionList;
	}

	private StateMachine() {
		transitionsByObject = new HashMap<Long, ArrayList<Transition>>();
		transitionsByObjectName = new HashMap<String, ArrayList<Transition>>();
		timerTransitionList = new ArrayList<Transition>();
		objects = new ObjectRegistry();
		states = new StateRegistry();
		events = new EventRegistry();
		transitions = new TransitionRegistry();
		// The registries are built before this loop because each transition is resolved against
		// them by id.
		ArrayList<Transition> transList = transitions.getAll();
		Transition stateTran;
		ArrayList<Transition> stList;
		for (Iterator<Transition> it = transList.iterator(); it.hasNext();) {
			stateTran = it.next();
			long objectID = stateTran.getObjectId();
			ObjectDef object = objects.findById(objectID);
			stateTran.setObject(object);
			State csObj = states.findById(stateTran.getSourceStateId());
			stateTran.setSourceState(csObj);
			State nsObj = states.findById(stateTran.getDestinationStateId());
			stateTran.setDestinationState(nsObj);
			Operator event = events.findById(stateTran.getEventId());
			stateTran.setEvent(event);
			// One list per object id; the name map gets the same list when it is first created, so
			// both maps see later additions.
			stList = transitionsByObject.get(objectID);
			if (stList == null) {
				stList = new ArrayList<Transition>();
				transitionsByObject.put(objectID, stList);
				if (stateTran.getObject() != null) {
					transitionsByObjectName.put(stateTran.getObject().getName(), stList);
				}
			}
			stList.add(stateTran);
			String evtName = event.getName();
			// The "timer" prefix is what marks a transition for the timer thread.
			if (evtName.startsWith("timer")) {
				timerTransitionList.add(stateTran);
			}
		}
	}
}
