/*
 * Tests TCP client connections, the message queue and the server against plain sockets on free
 * local ports. queue builds a TCPClientQueue whose wrapper sends the byte array given to push, and
 * whose parser reads a 4-byte length and records each body in the shared parsed queue. serve
 * starts a server in a daemon thread and waits until it is listening; FTPClientConnectionTest
 * reuses it.
 */
package abu.pool.net.tcp;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import abu.pool.net.message.Message;

import java.io.DataInputStream;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.nio.ByteBuffer;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

@Timeout(value = 30, threadMode = Timeout.ThreadMode.SEPARATE_THREAD)
class TCPConnectionTest {
	/**
	 * This queue is static and shared by all tests, and each parsed body is appended to it in
	 * arrival order.
	 */
	static final LinkedBlockingQueue<String> parsed = new LinkedBlockingQueue<String>();

	/** 队列: 发送参数里的字节; 收到的消息是 4 字节长度加消息体, 消息体记入 parsed */
	static TCPClientQueue queue(ServerSocket peer) throws Exception {
		TCPClientQueue queue = new TCPClientQueue("127.0.0.1", peer.getLocalPort());
		// The first push argument is cast to byte[], so pushing anything else makes the wrapper
		// throw a ClassCastException.
		queue.wrapper = (message, o) -> (byte[]) o[0];
		queue.parser = new TCPParser() {
			public int getPreParseLen(Message message) {
				return 4;
			}

			public int getDataLen(byte[] data, int len, Message message) {
				// ByteBuffer reads big-endian by default, so the header bytes 00 00 00 0A give a
				// body length of 10.
				return ByteBuffer.wrap(data).getInt();
			}

			public int parseBody(byte[] data, int len, Message message) {
				parsed.add(new String(data, 0, len, UTF_8));
				return 0;
			}
		};
		queue.open();
		return queue;
	}

	/** 在守护线程里打开服务端, 等到它在监听 */
	static Thread serve(TCPServerConnection server) throws Exception {
		Thread thread = new Thread(() -> {
			try {
				// open blocks while serving connections, so it runs on its own daemon thread.
				// isClosed turning false is the sign that it is listening.
				server.open();
			} catch (Exception e) {
			}
		});
		thread.setDaemon(true);
		thread.start();
		// Polls every 20 ms until open has marked the server as no longer closed.
		while (server.isClosed())
			Thread.sleep(20);
		return thread;
	}

	@Test
	void aZeroByteIsData() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			TCPClientConnection conn = new TCPClientConnection("127.0.0.1", peer.getLocalPort(), 5);
			conn.open();
			try (Socket s = peer.accept()) {
				// readLine must keep the zero byte as an ordinary character and stop only at the
				// newline.
				s.getOutputStream().write(new byte[] { 'a', 0, 'b', '\n' });
				assertEquals("a\0b\n", conn.readLine());
			}
		}
	}

	@Test
	void writeToAResetConnectionFails() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			TCPClientConnection conn = new TCPClientConnection("127.0.0.1", peer.getLocalPort(), 5);
			conn.open();
			Socket s = peer.accept();
			// A linger time of 0 makes close send a reset instead of a normal close, so later
			// writes from the client fail with SocketException. The first writes may still
			// succeed, so up to 50 writes over about one second give the reset time to arrive.
			s.setSoLinger(true, 0);
			s.close();
			assertThrows(SocketException.class, () -> {
				for (int i = 0; i < 50; i++) {
					conn.write(new byte[1000]);
					Thread.sleep(20);
				}
			});
		}
	}

	@Test
	void queueParsesAMessageThatArrivesInPieces() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			TCPClientQueue queue = queue(peer);
			try (Socket s = peer.accept()) {
				// The message is a 4-byte length of 10 followed by the 10-byte body, 14 bytes in
				// all. It is sent in 3-byte pieces 100 ms apart, so both the header and the body
				// arrive split across reads.
				byte[] message = ByteBuffer.allocate(14).putInt(10).put("split body".getBytes(UTF_8)).array();
				OutputStream out = s.getOutputStream();
				for (int i = 0; i < message.length; i += 3) { // 头和体都分几次到达
					out.write(message, i, Math.min(3, message.length - i));
					out.flush();
					Thread.sleep(100);
				}
				assertEquals("split body", parsed.poll(10, TimeUnit.SECONDS));
			} finally {
				queue.close();
			}
		}
	}

	@Test
	void queueSendsEachCallOnceWhenOneFails() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			TCPClientQueue queue = queue(peer);
			try (Socket s = peer.accept()) {
				queue.push("a".getBytes(UTF_8));
				// The middle push is a String, which the wrapper cannot cast. The peer must still
				// receive a and then b exactly once each, 2 bytes in all.
				queue.push("not bytes");
				queue.push("b".getBytes(UTF_8));
				byte[] got = new byte[2];
				s.setSoTimeout(10000);
				new DataInputStream(s.getInputStream()).readFully(got);
				assertEquals("ab", new String(got, UTF_8));
			} finally {
				queue.close();
			}
		}
	}

	@Test
	void queueCloseEndsTheSendThread() throws Exception {
		try (ServerSocket peer = new ServerSocket(0)) {
			TCPClientQueue queue = queue(peer);
			Field field = TCPClientQueue.class.getDeclaredField("sendThread");
			field.setAccessible(true);
			Thread send = (Thread) field.get(queue);
			// Waits until the send thread is parked waiting for work, so close is tested on an
			// idle thread.
			while (send.getState() != Thread.State.WAITING)
				Thread.sleep(10);
			queue.close();
			send.join(5000);
			assertFalse(send.isAlive());
		}
	}

	@Test
	void serverClosesAndOpensAgain() throws Exception {
		int port;
		try (ServerSocket free = new ServerSocket(0)) {
			port = free.getLocalPort();
		}
		TCPServerConnection server = new TCPServerConnection(port, 5);
		for (int i = 0; i < 2; i++) {
			Thread thread = serve(server);
			try (Socket s = new Socket("127.0.0.1", port)) {
				s.setSoTimeout(5000);
				// The server handles each connection and then closes it, so the client reads end
				// of stream, -1. The loop runs the same server twice, so close must leave it able
				// to open again on the same port.
				assertEquals(-1, s.getInputStream().read()); // 连接任务处理后关闭连接
			}
			server.close();
			thread.join(5000);
		}
	}
}
