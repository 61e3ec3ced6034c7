/*
 * Checks that MessageQueue and TimedMessageQueue deliver each pushed Event once, passing false as
 * its first argument. Every event writes into the shared noticed queue, so the order of the polls
 * follows the order of delivery. A duplicate or a missing notice would show up as a wrong value on
 * a later poll.
 */
package abu.queue;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import abu.pool.service.Event;

import org.junit.jupiter.api.Test;

public class MessageQueueTest
{
	@Test
	public void pushedEventsAreNoticedOnce() throws Exception
	{
		// Each poll waits up to ten seconds because delivery happens off this thread.
		BlockingQueue<String> noticed = new LinkedBlockingQueue<String>();
		Event a = args -> noticed.add("a" + args[0]);
		Event b = args -> noticed.add("b" + args[0]);
		new MessageQueue().pushEvent(a, b);
		assertEquals("afalse", noticed.poll(10, TimeUnit.SECONDS));
		assertEquals("bfalse", noticed.poll(10, TimeUnit.SECONDS));
		// 通知时抛出异常的事件不致整批重发
		new MessageQueue().pushEvent(b, args -> { throw new IllegalStateException("notice fails"); });
		// If the batch were resent after the failing event, a second "bfalse" would be taken by
		// the poll at the next assertion instead of "afalse".
		assertEquals("bfalse", noticed.poll(10, TimeUnit.SECONDS));

		// 已处理的事件超时后不再通知
		new TimedMessageQueue(1).pushEvent(a);
		assertEquals("afalse", noticed.poll(10, TimeUnit.SECONDS));
		// With a timeout of 1, the same event must not come back within 1.5 seconds, and no live
		// thread may carry the event's toString as its name.
		assertNull(noticed.poll(1500, TimeUnit.MILLISECONDS));
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals(a.toString())));
	}
}
