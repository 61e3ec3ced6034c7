/*
 * Starts an FTPServerConnection on a free local port in a daemon thread, then drives
 * FTPClientConnection against it. The client puts, gets and lists files, fetches into a bare
 * relative file name, sends an empty file into a directory that does not exist yet, and fails on a
 * missing remote file. Client and server share the local file system, so remote paths are simply
 * paths inside the test's temporary directory.
 */
package abu.pool.net.tcp;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.ServerSocket;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class FTPClientConnectionTest {
	private static int port;

	@BeforeAll
	static void startServer() throws Exception {
		// Binding port 0 picks a free port. The socket is closed at once so that the server can
		// bind the same port.
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TCPConnectionTest.serve(new FTPServerConnection(port, 60));
	}

	@Test
	void putGetAndList(@TempDir Path dir) throws Exception {
		Path local = Files.writeString(dir.resolve("a.txt"), "file transfer");
		Path remote = dir.resolve("remote");
		FTPClientConnection client = new FTPClientConnection("127.0.0.1", port, 60);
		client.open();
		try {
			client.put(local.toString(), remote.resolve("a.txt").toString());
			client.get(remote.resolve("a.txt").toString(), dir.resolve("back.txt").toString());
			assertEquals("file transfer", Files.readString(dir.resolve("back.txt")));
			// The listing entry for a plain file starts with "-", so the single file appears as
			// -a.txt.
			assertArrayEquals(new String[] { "-a.txt" }, client.list(remote.toString()));
		} finally {
			client.close();
		}
	}

	@Test
	void getToAPlainFileNameAndPutAnEmptyFile(@TempDir Path dir) throws Exception {
		Path remote = Files.writeString(dir.resolve("a.txt"), "plain name");
		// A relative name with no directory part lands in the working directory, so the finally
		// block deletes it.
		Path plain = Path.of("ftp-plain-name.txt");
		FTPClientConnection client = new FTPClientConnection("127.0.0.1", port, 60);
		client.open();
		try {
			client.get(remote.toString(), plain.toString());
			assertEquals("plain name", Files.readString(plain));
			// The back directory does not exist yet, and the file being sent is zero bytes long.
			client.put(Files.writeString(dir.resolve("empty.txt"), "").toString(), dir.resolve("back/empty.txt").toString());
			assertEquals(0, Files.size(dir.resolve("back/empty.txt")));
		} finally {
			Files.deleteIfExists(plain);
			client.close();
		}
	}

	@Test
	void getOfMissingFileFails(@TempDir Path dir) throws Exception {
		FTPClientConnection client = new FTPClientConnection("127.0.0.1", port, 60);
		client.open();
		try {
			Exception e = assertThrows(Exception.class,
					() -> client.get(dir.resolve("none.txt").toString(), dir.resolve("back.txt").toString()));
			// The server's error text reaches the client in the exception message.
			assertTrue(e.getMessage().contains("does not exist"), e.getMessage());
		} finally {
			client.close();
		}
	}
}
