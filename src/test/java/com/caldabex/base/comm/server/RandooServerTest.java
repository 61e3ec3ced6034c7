/*
 * Round-trips messages between RandooServer or RandooTcpServer and RandooClient or
 * RandooClientQueue. ServerFormat maps each fid to a name in fidMap and to a TransGroup in
 * transMap. Each TransGroup holds a body parser, a handler and a response builder; ClientFormat
 * maps fids to a body wrapper and an optional response parser. One RandooServer is started in
 * @BeforeAll and shared by the dialogue tests. The static queues carry results from server
 * handlers and client parsers back to the asserting thread.
 */
package com.caldabex.base.comm.server;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import abu.pool.net.message.Message;

import com.caldabex.base.comm.client.RandooClient;
import com.caldabex.base.comm.client.RandooClientQueue;
import com.caldabex.base.comm.client.transgroup.ClientWrapper;
import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.comm.server.transgroup.TransGroup;
import com.caldabex.base.comm.server.transgroup.TransParser;

import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketException;
import java.util.Arrays;
import java.util.Random;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * RPC: RandooServer/RandooTcpServer 与 RandooClient/RandooClientQueue 之间的往返
 */
@Timeout(30)
class RandooServerTest {
	/**
	 * Static and shared by all tests, so each assertion must poll in the order its messages were
	 * sent.
	 */
	static final LinkedBlockingQueue<String> arrived = new LinkedBlockingQueue<String>();
	static final LinkedBlockingQueue<String> answered = new LinkedBlockingQueue<String>();
	static int port;

	/** 服务端: fid 7 把消息体倒序后回送, fid 8 记下收到的消息体 */
	static class ServerFormat extends DefaultMessageFormat {
		ServerFormat() {
			// Copies only the first len bytes of the received buffer into body.data and reports
			// success with 0.
			TransParser keep = (data, len, message) -> {
				message.set("body", "data", Arrays.copyOf(data, len));
				return 0;
			};
			fidMap.put(7, "Reverse");
			// The handler reverses body.data in place; the builder leaves HEAD_LEN free bytes at
			// the front of the response for the head and appends the reversed body.
			transMap.put(7, new TransGroup(keep, args -> {
				reverse((byte[]) ((Message) args[2]).get("body", "data"));
				return 0;
			}, message -> {
				byte[] body = (byte[]) message.get("body", "data");
				byte[] res = new byte[HEAD_LEN + body.length];
				System.arraycopy(body, 0, res, HEAD_LEN, body.length);
				return res;
			}));
			fidMap.put(9, "Reverse");
			// Fid 9 reuses fid 7's TransGroup, so the server reverses it too; only the client side
			// treats its answer differently.
			transMap.put(9, transMap.get(7));
			// fid 10 拒绝: 两位返回码和错误信息
			fidMap.put(10, "Refuse");
			// Returning 1 with the two-character code "E5" and no builder makes the server answer
			// with an error head and the body.error text.
			transMap.put(10, new TransGroup(keep, args -> {
				((Message) args[2]).set("head", "resultcode", "E5");
				((Message) args[2]).set("body", "error", "bad input");
				return 1;
			}, null));
			fidMap.put(8, "Record");
			transMap.put(8, new TransGroup(keep, args -> {
				arrived.add(new String((byte[]) ((Message) args[2]).get("body", "data"), UTF_8));
				return 0;
			}, null));
		}
	}

	/** 客户端: fid 7 和 8 的消息体就是第一个参数, fid 7 的响应体放入 body.data */
	static class ClientFormat extends com.caldabex.base.comm.client.message.DefaultMessageFormat {
		/**
		 * Overridable per instance so that a test can send a vendor byte the server does not
		 * accept.
		 */
		byte vendorId = VENDOR_ID;

		ClientFormat() {
			// Sends args[0] unchanged as the message body, so calls for fids 7, 8 and 9 must pass
			// a byte array first.
			ClientWrapper raw = (fid, args) -> (byte[]) args[0];
			transMap.put(7, new com.caldabex.base.comm.client.transgroup.TransGroup(raw,
					(body, message) -> message.set("body", "data", body)));
			transMap.put(8, new com.caldabex.base.comm.client.transgroup.TransGroup(raw));
			// fid 9 的响应由队列的接收线程解析, 记入 answered
			transMap.put(9, new com.caldabex.base.comm.client.transgroup.TransGroup(raw,
					(body, message) -> answered.add(new String(body, UTF_8))));
		}

		public byte getVendorID() {
			return vendorId;
		}
	}

	/**
	 * Swaps from both ends toward the middle: for length 5 it swaps (0,4) and (1,3) and keeps
	 * index 2; arrays of length 0 or 1 are untouched.
	 */
	static void reverse(byte[] b) {
		for (int i = 0, j = b.length - 1; i < j; i++, j--) {
			byte t = b[i];
			b[i] = b[j];
			b[j] = t;
		}
	}

	/**
	 * Lets the system pick an unused port and releases it for the server under test.
	 */
	static int freePort() throws Exception {
		try (ServerSocket s = new ServerSocket(0)) {
			return s.getLocalPort();
		}
	}

	/**
	 * Retries only on ConnectException, every 100 ms; the class timeout of 30 seconds bounds the
	 * loop.
	 */
	static void waitListening(int port) throws Exception {
		for (;;) {
			try (Socket s = new Socket("127.0.0.1", port)) {
				return;
			} catch (java.net.ConnectException e) {
				Thread.sleep(100);
			}
		}
	}

	@BeforeAll
	static void startServer() throws Exception {
		port = freePort();
		RandooServer server = new RandooServer(port);
		server.setMessageFormat(new ServerFormat());
		server.initialize();
		waitListening(port);
	}

	@Test
	void largeBodiesComeBackIntact() throws Exception {
		// 150 × 1024 = 153,600 bytes of seeded random data, so the content repeats across runs.
		byte[] sent = new byte[150 * 1024];
		new Random(4).nextBytes(sent);
		Message answer = new RandooClient("127.0.0.1", port, new ClientFormat()).dialogue(7, (short) 1, new Object[] { sent });
		assertEquals(MessageFormat.CODE_SUCCESS, answer.get("head", "resultcode"));
		// The server answers with the reversed body, so reversing the sent copy gives the expected
		// array.
		reverse(sent);
		assertArrayEquals(sent, (byte[]) answer.get("body", "data"));
	}

	@Test
	void unregisteredFidAnswersAnErrorCode() throws Exception {
		// Fid 99 has no TransGroup on the server, which is expected to answer CODE_UNKNOWN_ERROR
		// rather than drop the connection.
		Message answer = new RandooClient("127.0.0.1", port, new ClientFormat()).dialogue(99, (short) 2, new Object[0]);
		assertEquals(MessageFormat.CODE_UNKNOWN_ERROR, answer.get("head", "resultcode"));
	}

	@Test
	void shortResultCodeKeepsTheHeadInPlace() throws Exception {
		// The short code "E5" must not shift the later head fields, so fid still reads back as 10
		// and the error text stays in the body.
		Message answer = new RandooClient("127.0.0.1", port, 5, new ClientFormat()).dialogue(10, (short) 9, new Object[0]);
		assertEquals(10, answer.get("head", "fid"));
		assertEquals("bad input", answer.get("body", "error"));
	}

	@Test
	void wrongVendorIsRefused() throws Exception {
		ClientFormat format = new ClientFormat();
		// 'x' differs from VENDOR_ID, so the server rejects the request.
		format.vendorId = 'x';
		RandooClient client = new RandooClient("127.0.0.1", port, 5, format);
		// 服务端不作应答并关闭连接: 读到连接结束, 而不是等到读超时
		assertThrows(SocketException.class, () -> client.dialogue(7, (short) 3, new Object[] { "abc".getBytes(UTF_8) }));
	}

	@Test
	void queuesSendAndPushAndGetTheirAnswers() throws Exception {
		int queuePort = freePort();
		// A separate server on its own port, kept alive, so the queues do not share the dialogue
		// server.
		RandooTcpServer server = new RandooTcpServer(queuePort, 120, new ServerFormat());
		server.setLongLive();
		server.start();
		waitListening(queuePort);
		RandooClientQueue queue = new RandooClientQueue("127.0.0.1", queuePort, new ClientFormat());
		queue.open();
		queue.send(8, (short) 4, "sent".getBytes(UTF_8));
		queue.push(8, (short) 5, "pushed".getBytes(UTF_8));
		// send and push on fid 8 are both recorded by the server handler, and arrive in the order
		// they were queued.
		assertEquals("sent", arrived.poll(10, TimeUnit.SECONDS));
		assertEquals("pushed", arrived.poll(10, TimeUnit.SECONDS));
		// 应答经队列的 MessageFormat 解析
		queue.send(9, (short) 6, "abc".getBytes(UTF_8));
		assertEquals("cba", answered.poll(10, TimeUnit.SECONDS));
		// 同一 JVM 里的第二个队列也有自己的发送线程
		RandooClientQueue second = new RandooClientQueue("127.0.0.1", queuePort, 5, new ClientFormat());
		second.open();
		second.push(8, (short) 7, "second".getBytes(UTF_8));
		assertEquals("second", arrived.poll(10, TimeUnit.SECONDS));
	}
}
