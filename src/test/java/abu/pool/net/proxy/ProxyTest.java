/*
 * Runs shell commands through Proxy.execCommand in a temporary directory and checks that it
 * returns standard output and error output as a two-element array. A long error output is read
 * under a timeout, so a blocked read fails the test instead of hanging it.
 */
package abu.pool.net.proxy;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;

import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

public class ProxyTest {

	@Test
	public void runsACommandInTheWorkPath(@TempDir Path dir) throws Exception {
		Files.write(dir.resolve("seen.txt"), new byte[0]);
		// The second argument is the working directory, so ls sees only the file written there.
		String[] result = Proxy.execCommand("ls", dir.toString());
		assertEquals("seen.txt\n", result[0]);
		assertEquals("", result[1]);

		result = Proxy.execCommand("ls missing.txt", dir.toString(), "UTF-8");
		assertEquals("", result[0]);
		assertFalse(result[1].isEmpty());
	}

	@Test
	@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
	public void readsALongErrorOutput(@TempDir Path dir) throws Exception {
		String[] result = Proxy.execCommand("ls" + " missing.txt".repeat(2000), dir.toString(), "UTF-8");
		// ls prints one error line per missing name, 2000 in all.
		assertEquals(2000, result[1].split("\n").length);
	}
}
