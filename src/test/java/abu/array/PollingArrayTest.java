/*
 * Checks PollingArray through real sleeps. An element expires about the first constructor argument
 * in milliseconds after being added, and the listener gets it as args[0]. Any removal drops its
 * pending expiry, a failing listener stops nothing, and the expiry thread is a daemon that ends
 * once its list is collected.
 */
package abu.array;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class PollingArrayTest
{
	@Test
	public void elementsExpireInTheOrderTheyWereAdded() throws Exception
	{
		BlockingQueue<Object> noticed = new LinkedBlockingQueue<Object>();
		PollingArray<String> array = new PollingArray<String>(1000, 50, args -> noticed.add(args[0]));
		array.add("a");
		array.add(0, "x");
		array.remove("x");
		Thread.sleep(500);
		array.add("b");

		// a expires near 1000 ms, while b, added at 500 ms, still has time left, so the list holds
		// just b.
		assertEquals("a", noticed.poll(10, TimeUnit.SECONDS));
		synchronized (array)
		{
			assertEquals(List.of("b"), array);
		}
		assertEquals("b", noticed.poll(10, TimeUnit.SECONDS));
		assertEquals(0, array.size());
	}

	@Test
	public void removedElementsLeaveNoTimeBehind() throws Exception
	{
		PollingArray<String> array = new PollingArray<String>(2000, 50);
		array.addAll(List.of("a", "a", "b", "c", "d"));
		// removeAll drops both a entries, removeIf drops b and retainAll drops c, leaving only d,
		// added at 0 ms.
		array.removeAll(List.of("a"));
		array.removeIf("b"::equals);
		array.retainAll(List.of("d"));
		Thread.sleep(1000);
		array.addAll(List.of("a", "b", "c"));
		// At about 2500 ms, d is past its 2000 ms lifetime but the entries added at 1000 ms are
		// not, so times left by removed entries must not expire them.
		Thread.sleep(1500);
		synchronized (array)
		{
			assertEquals(List.of("a", "b", "c"), array);
		}
	}

	@Test
	public void sortedReplacedAndNullElementsExpire() throws Exception
	{
		PollingArray<String> sorted = new PollingArray<String>(500, 50);
		sorted.addAll(List.of("b", "a"));
		sorted.sort(null);
		// sort(null) gives [a, b]; after remove(0), a null is inserted ahead of b, and both must
		// still expire.
		sorted.remove(0);
		sorted.add(0, null);
		PollingArray<String> replaced = new PollingArray<String>(500, 50);
		replaced.add("x");
		replaced.replaceAll(String::toUpperCase);
		Thread.sleep(1500);
		synchronized (sorted)
		{
			assertEquals(List.of(), sorted);
		}
		synchronized (replaced)
		{
			assertEquals(List.of(), replaced);
		}
		// 过期线程不妨碍进程退出
		assertTrue(Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("PollingArrayHandlerThread")).allMatch(Thread::isDaemon));
	}

	@Test
	public void aRemovalDuringExpiryWaitsAndAFailingListenerStopsNothing() throws Exception
	{
		CountDownLatch expiring = new CountDownLatch(1);
		PollingArray<String> array = new PollingArray<String>(500, 50, args -> {
			expiring.countDown();
			try
			{
				Thread.sleep(300);
			}
			catch (InterruptedException e)
			{
			}
			throw new IllegalStateException("listener fails");
		});
		array.addAll(List.of("a", "b"));
		Thread.sleep(200);
		array.add("c");
		assertTrue(expiring.await(10, TimeUnit.SECONDS));
		// This removal runs while the listener is blocked inside expiry; within 1500 ms all three
		// elements must be gone.
		array.remove(0);
		Thread.sleep(1500);
		synchronized (array)
		{
			assertEquals(List.of(), array);
		}
	}

	@Test
	public void aDroppedListIsCollectedAndItsExpirerEnds() throws Exception
	{
		Set<Thread> before = Thread.getAllStackTraces().keySet();
		WeakReference<Object> dropped = new WeakReference<Object>(new PollingArray<String>(500, 50));
		// The expiry thread of this list is the one with that name that did not exist before.
		Thread expirer = Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().equals("PollingArrayHandlerThread") && !before.contains(t)).findFirst().get();
		for (int i = 0; i < 100 && dropped.get() != null; i++)
		{
			System.gc();
			Thread.sleep(50);
		}
		assertNull(dropped.get());
		expirer.join(5000);
		assertFalse(expirer.isAlive());
	}
}
