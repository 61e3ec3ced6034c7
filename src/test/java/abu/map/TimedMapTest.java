/*
 * Exercises TimedMap, whose entries expire after a timeout given in seconds and whose callback
 * receives the key and value of each entry removed by expiry or by remove. It also exercises
 * ArrayMap, which keeps every value put under a key.
 */
package abu.map;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;

public class TimedMapTest
{
	@Test
	public void entriesExpireAndRemovalsAreNoticed() throws Exception
	{
		Map<Object, Object> noticed = new ConcurrentHashMap<Object, Object>();
		CountDownLatch expired = new CountDownLatch(1);
		// The timeout is 1 second. The latch lets the test wait for k's expiry instead of sleeping
		// for a fixed time.
		TimedMap<String, String> map = new TimedMap<String, String>(1, args -> {
			noticed.put(args[0], args[1]);
			if ("k".equals(args[0]))
				expired.countDown();
		});
		map.put("k", "v");
		map.put("r", "w");
		assertEquals("v", map.get("k"));
		assertEquals("w", map.remove("r"));
		// The callback has already run by the time remove returns, so the value is recorded
		// without any wait.
		assertEquals("w", noticed.get("r"));

		assertTrue(expired.await(10, TimeUnit.SECONDS));
		assertFalse(map.containsKey("k"));
		assertEquals("v", noticed.get("k"));
	}

	@Test
	public void putAgainRestartsTheTimeoutAndAnExpiredKeyLeavesNoThread() throws Exception
	{
		List<Object> noticed = new java.util.concurrent.CopyOnWriteArrayList<Object>();
		TimedMap<String, String> map = new TimedMap<String, String>(2, args -> noticed.add(args[1]));
		// With a 2 second timeout, the second put at about 1 s restarts the clock, so at about 2.5
		// s the value is still present. Expiry then comes near 3 s and reports only the latest
		// value, "2".
		map.put("again", "1");
		Thread.sleep(1000);
		map.put("again", "2");
		Thread.sleep(1500);
		assertEquals("2", map.get("again"));
		for (int i = 0; i < 50 && !noticed.contains("2"); i++)
			Thread.sleep(100);
		assertEquals(List.of("2"), noticed);
		Thread.sleep(200);
		// No thread named after the key may remain once the entry has expired. The final sleep
		// checks that the expiry is not reported a second time.
		assertTrue(Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("again")));
		Thread.sleep(1000);
		assertEquals(List.of("2"), noticed);
	}

	@Test
	public void arrayMapKeepsEveryValueOfAKey()
	{
		ArrayMap<String, Integer> map = new ArrayMap<String, Integer>();
		map.put("a", 1);
		map.put("a", 2);
		// get returns the latest value, while getList returns all values in insertion order.
		// putAll appends as well, and remove drops the whole list, so the next put starts a fresh
		// one.
		assertEquals(2, map.get("a"));
		assertEquals(List.of(1, 2), map.getList("a"));
		map.putAll(Map.of("a", 3));
		assertEquals(List.of(1, 2, 3), map.getList("a"));
		map.remove("a");
		map.put("a", 4);
		assertEquals(List.of(4), map.getList("a"));
	}
}
