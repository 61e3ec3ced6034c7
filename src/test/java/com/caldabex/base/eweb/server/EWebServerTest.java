/*
 * Starts EWebServer through its main method with a folder, the context path "/i8" and a free port.
 * It then fetches a file from that folder over HTTP, expecting status 200 and the exact UTF-8
 * body.
 */
package com.caldabex.base.eweb.server;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

class EWebServerTest {
	@Test
	@Timeout(60)
	void mainServesFolderFromCommandLine(@TempDir Path dir) throws Exception {
		Files.writeString(dir.resolve("hello.html"), "<p>i8 你好</p>");
		int port;
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}

		// 启动完才返回; 服务线程留到 JVM 结束
		EWebServer.main(new String[] { dir.toString(), "/i8", String.valueOf(port) });

		// The request path is the context path followed by the file's path relative to the served
		// folder.
		HttpURLConnection con = (HttpURLConnection) new URL("http://127.0.0.1:" + port + "/i8/hello.html").openConnection();
		con.setConnectTimeout(10000);
		con.setReadTimeout(10000);
		assertEquals(200, con.getResponseCode());
		try (InputStream in = con.getInputStream()) {
			// Files.writeString wrote UTF-8, so decoding the body as UTF-8 must give back the
			// Chinese characters unchanged.
			assertEquals("<p>i8 你好</p>", new String(in.readAllBytes(), StandardCharsets.UTF_8));
		}
	}
}
