/*
 * Checks dispatch in RMessageQueue and RTimedMessageQueue: an Event pushed directly and each Event
 * in a pushed array are noticed once, other arguments are skipped, and closing a queue ends its
 * threads. Listeners record each call in a blocking queue, so the test can wait with timeouts
 * instead of fixed sleeps.
 */
package com.caldabex.base.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import abu.pool.service.Event;

import org.junit.jupiter.api.Test;

public class RMessageQueueTest {

	@Test
	public void eventsAndEventArraysAreDispatchedOnce() throws Exception {
		BlockingQueue<String> noticed = new LinkedBlockingQueue<String>();
		// Each listener records its letter plus args[0]; the expected "false" means notice is
		// called with a first argument whose text is "false".
		Event a = args -> noticed.add("a" + args[0]);
		Event b = args -> noticed.add("b" + args[0]);
		RMessageQueue queue = new RMessageQueue(2);
		// a once plus b twice from the array gives three notices; the string is not an Event and
		// gives none.
		queue.pushEvent(a, new Event[] { b, b }, "not an event");
		List<String> got = new ArrayList<String>();
		for (int i = 0; i < 3; i++) {
			got.add(noticed.poll(10, TimeUnit.SECONDS));
		}
		// Sorted so the check does not depend on the order in which notices arrive.
		Collections.sort(got);
		assertEquals(List.of("afalse", "bfalse", "bfalse"), got);
		// An empty 200 ms poll shows no fourth notice followed.
		assertNull(noticed.poll(200, TimeUnit.MILLISECONDS));
		queue.close();

		// 已派发的事件超时后不再通知
		RTimedMessageQueue timed = new RTimedMessageQueue(1);
		timed.pushEvent(a);
		assertEquals("afalse", noticed.poll(10, TimeUnit.SECONDS));
		assertNull(noticed.poll(1500, TimeUnit.MILLISECONDS));
		timed.close();
	}

	/**
	 * Counts the threads alive now that were not in the earlier snapshot.
	 */
	private static long newThreads(Set<Thread> before) {
		return Thread.getAllStackTraces().keySet().stream().filter(t -> !before.contains(t)).count();
	}

	@Test
	public void closedQueuesLeaveNoThreads() throws Exception {
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		RTimedMessageQueue timed = new RTimedMessageQueue(60);
		for (int i = 0; i < 20; i++) {
			timed.pushEvent((Event) args -> {});
		}
		// Twenty events must create fewer than twenty threads, so events do not each get their own
		// thread.
		assertTrue(newThreads(before) < 20);
		timed.close();
		// Waits at most 100 × 50 ms = 5 s for the queue's threads to end after close.
		for (int i = 0; i < 100 && newThreads(before) > 0; i++) {
			Thread.sleep(50);
		}
		assertEquals(0, newThreads(before));
	}
}
