package abu.array;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.util.List;
import java.util.concurrent.BlockingQueue;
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

		assertEquals("a", noticed.poll(10, TimeUnit.SECONDS));
		synchronized (array)
		{
			assertEquals(List.of("b"), array);
		}
		assertEquals("b", noticed.poll(10, TimeUnit.SECONDS));
		assertEquals(0, array.size());
	}
}
