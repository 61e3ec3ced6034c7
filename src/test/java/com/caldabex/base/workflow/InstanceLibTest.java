/*
 * Tests InstanceLib against a test database seeded with one workflow object. setUp inserts the
 * object's three states, three events and three transitions, and sets the save and timer intervals
 * before taking the shared InstanceLib. Every test makes its own instance on that one static lib,
 * so a guard or action registered in one test stays in force for the others. The tests drive
 * instances through eventNotify and check state, role, operator, codes and transition trace. Two
 * of them wait on background work: one polls the database until the saved state appears, the other
 * waits until the timer fires.
 */
package com.caldabex.base.workflow;

import static org.junit.jupiter.api.Assertions.*;

import abu.configlib.ConfigLib;
import abu.pool.db.DBParameter;

import com.caldabex.base.util.Base;
import com.caldabex.base.util.TestDatabase;

import java.time.Duration;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * 对象 doc7: initial -submit-> draft -approve-> approved, 另有 initial -timerSubmit(3600 秒)-> draft
 */
@Timeout(60)
class InstanceLibTest {
	static final String OBJ = "doc7";
	static InstanceLib lib;

	/**
	 * Long values are passed with type 2 and every other value, null included, with type 3; each
	 * insert or update goes through Base.newBusDB().
	 */
	static void row(String sql, Object... values) throws Exception {
		DBParameter[] params = new DBParameter[values.length];
		for (int i = 0; i < values.length; i++)
			params[i] = new DBParameter(values[i] instanceof Long ? 2 : 3, values[i]);
		Base.newBusDB().update(sql, params);
	}

	@BeforeAll
	static void setUp() throws Exception {
		TestDatabase.load();
		row("INSERT INTO T_OBJECT(id,NAME) VALUES (?,?)", 701L, OBJ);
		String state = "INSERT INTO T_STATE(id,OBJECT_id,NAME,OP_ROLE,OP_RULE) VALUES (?,?,?,?,?)";
		// The OP_RULE of initial is a query on the instance's code, which currentRoleAndOperator
		// later runs to find the operator.
		row(state, 701L, 701L, "initial", "clerk", "SELECT NAME FROM T_INSTANCE WHERE CODE=?");
		row(state, 702L, 701L, "draft", "editor", null);
		row(state, 703L, 701L, "approved", null, null);
		String event = "INSERT INTO T_EVENT(id,OBJECT_id,NAME,DELAY_SECONDS) VALUES (?,?,?,?)";
		row(event, 701L, 701L, "submit", "0");
		row(event, 702L, 701L, "approve", "0");
		row(event, 703L, 701L, "timerSubmit", "3600");
		String trans = "INSERT INTO T_STATE_TRANSITION(id,OBJECT_id,SOURCE_STATE_id,EVENT_id,DESTINATION_STATE_id) VALUES (?,?,?,?,?)";
		row(trans, 701L, 701L, 701L, 701L, 702L);
		row(trans, 702L, 701L, 702L, 702L, 703L);
		// Transition 703 leads from initial through timerSubmit to draft, the move the timer test
		// waits for.
		row(trans, 703L, 701L, 701L, 703L, 702L);
		// 保存与定时线程每秒一轮
		ConfigLib.getInstance().putSystemItemValue("WFL", "SYNCH_INTERVAL", "1");
		ConfigLib.getInstance().putSystemItemValue("WFL", "TIMER_HANDLE_INTERVAL", "1");
		lib = InstanceLib.getInstanceLib();
	}

	static String stateOf(String code) throws Exception {
		return lib.getCurrentState(code).getName();
	}

	@Test
	void eventMovesInstanceAndIsSavedForANewInstanceLib() throws Exception {
		String code = lib.newInstance("doc-1", OBJ);
		assertEquals("initial", stateOf(code));
		assertEquals("draft", lib.eventNotify(code, "submit", "alice", null, null));
		assertEquals("draft", stateOf(code));
		TransitionLog log = lib.getTransitionTrace(code).get(0);
		assertEquals(Arrays.asList(OBJ, code, "doc-1", "initial", "submit", "draft", "alice"),
				Arrays.asList(log.objName, log.code, log.name, log.sourceState, log.event, log.destinationState, log.triggerer));
		assertTrue(lib.getTransitionTraceMsg(code).contains("alice: initial --submit--> draft"));

		// DataSynchor 写回数据库后, 新的 InstanceLib 从库中读到同一状态与记录
		WorkflowInstance stored;
		// Polls until a freshly loaded WorkflowInstance reads draft from the database; only the
		// class's 60-second timeout bounds this loop.
		do {
			Thread.sleep(200);
			stored = new WorkflowInstance();
			stored.load(code);
		} while (!"draft".equals(stored.getCurrentState().getName()));
		// A new InstanceLib rather than the shared one, so the state and trace compared below are
		// the ones read back from the database.
		InstanceLib second = new InstanceLib();
		assertEquals("draft", second.getCurrentState(code).getName());
		assertEquals(lib.getTransitionTraceMsg(code), second.getTransitionTraceMsg(code));
		assertEquals("approved", second.eventNotify(code, "approve", "bob", null, null));
	}

	@Test
	void guardFalseStopsAndActionSeesArguments() throws Exception {
		Map<String, List<Object>> seen = new ConcurrentHashMap<>();
		// The guard passes unless its argument is Boolean.FALSE; since it stays registered on the
		// shared lib, other tests' submits with a null argument still pass.
		lib.setGuardCondition(OBJ, "initial", "submit", "draft", (last, cur, evt, dest, gcp) -> gcp != Boolean.FALSE);
		lib.setAction(OBJ, "initial", "submit", "draft",
				(instCode, last, cur, evt, dest, ap) -> seen.put(instCode, Arrays.asList(last, cur, evt, dest, ap)));
		String code = lib.newInstance("doc-2", OBJ);
		assertNull(lib.eventNotify(code, "submit", "carol", Boolean.FALSE, "ap-2"));
		assertEquals("initial", stateOf(code));
		assertTrue(lib.getTransitionTrace(code).isEmpty());
		assertNull(seen.get(code));

		assertEquals("draft", lib.eventNotify(code, "submit", "carol", Boolean.TRUE, "ap-2"));
		// On the instance's first transition the last state reaches the action as an empty string.
		assertEquals(Arrays.asList("", "initial", "submit", "draft", "ap-2"), seen.get(code));
		assertEquals("true", lib.getTransitionTrace(code).get(0).guardCondition);
	}

	@Test
	void codeFromPrefixOrCodeRule() throws Exception {
		// With no code rule the code is WF followed by at least 14 digits.
		assertTrue(lib.newInstance("doc-3", OBJ).matches("WF\\d{14,}"));
		lib.setCodeRule("R7", () -> "RULE7-");
		String code = lib.newInstance("R7", "doc-3", OBJ);
		assertTrue(code.matches("RULE7-\\d+"), code);
		assertEquals("initial", stateOf(code));
		// X7 has no registered rule, so it is used as the prefix itself, while R7's code starts
		// with its rule's RULE7-.
		assertTrue(lib.newInstance("X7", "doc-3", OBJ).matches("X7\\d{14,}"));
	}

	@Test
	void currentRoleAndOperator() throws Exception {
		String code = lib.newInstance("erin", OBJ);
		// The instance's name is erin, and the role is the initial state's OP_ROLE.
		assertEquals("clerk", lib.getCurrentRole(code));
		// Running initial's OP_RULE with the code returns this instance's NAME as the only row.
		assertEquals(List.of(Map.of("NAME", "erin")),
				lib.getCurrentOperator(code, new DBParameter[] { new DBParameter(3, code) }));
	}

	@Test
	void timerFiresForInstanceLeftPastTheDelay() throws Exception {
		String fresh = lib.newInstance("doc-5", OBJ);
		String old = lib.newInstance("doc-5", OBJ);
		// Moves the old instance's state time back 2 hours, past timerSubmit's 3600-second delay;
		// the fresh one stays under it.
		row("UPDATE T_INSTANCE SET CURRENT_STATE_TIME=DATE_SUB(CURRENT_STATE_TIME,INTERVAL 2 HOUR) WHERE CODE=?", old);
		assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
			// Waits at most 30 seconds for the timer thread, which records system as the
			// triggerer.
			while (!"draft".equals(stateOf(old)))
				Thread.sleep(200);
		});
		TransitionLog log = lib.getTransitionTrace(old).get(0);
		assertEquals(Arrays.asList("timerSubmit", "system"), Arrays.asList(log.event, log.triggerer));
		assertEquals("initial", stateOf(fresh));
	}

	@Test
	void nextStateNameAndEventsWithoutTransition() throws Exception {
		StateMachine sm = StateMachine.getInstance();
		assertEquals("approved", sm.getNextStateName(OBJ, "draft", "approve"));
		// No transition leaves initial on approve, so the next state name is null.
		assertNull(sm.getNextStateName(OBJ, "initial", "approve"));

		String code = lib.newInstance("doc-6", OBJ);
		// eventNotify returns null both for an event without a transition from the current state
		// and for an event the object lacks, leaving state and trace unchanged.
		assertNull(lib.eventNotify(code, "approve", "frank", null, null));
		assertNull(lib.eventNotify(code, "nosuch", "frank", null, null));
		assertEquals("initial", stateOf(code));
		assertTrue(lib.getTransitionTrace(code).isEmpty());
	}
}
