/*
 * Runs DXEngine as a separate JVM with the test's classpath, after seeding T_DX_SERVER with two
 * rows. Row 4001 is localhost on a free port and names row 4002 as its next hop. Row 4002 points
 * at a ServerSocket the test holds open. The test waits until a fid 1 dialogue with the engine
 * succeeds, then checks that the next hop receives a fid 1 request head.
 */
package com.caldabex.base.dataexchange.server;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import abu.pool.db.DBParameter;
import abu.pool.net.message.Message;

import com.caldabex.base.comm.client.RandooClient;
import com.caldabex.base.dataexchange.entity.DXServer;
import com.caldabex.base.util.Base;
import com.caldabex.base.util.TestDatabase;

import java.io.DataInputStream;
import java.io.File;
import java.net.ConnectException;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.file.Paths;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;

/**
 * DXEngine 作为独立进程启动 (与用户一样用 java -cp), 读取本机 (dxserver=localhost) 的 T_DX_SERVER 行
 */
@Timeout(60)
class DXEngineTest {

	@Test
	void answersFidOneAndNoticesTheNextHop() throws Exception {
		TestDatabase.load();
		int port;
		// The engine is expected to listen on this port, read from the localhost row.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Held open for the whole test, so its port stays bound and the engine's notice can be
		// accepted.
		try (ServerSocket nextHop = new ServerSocket(0)) {
			String insert = "INSERT INTO T_DX_SERVER (id,DX_HOST,DX_PORT,OP_DELAY,OP_INTERVAL,DX_NEXT_HOP) VALUES (?,?,?,3600,3600,?)";
			// Removes earlier localhost rows and the fixed ids, so a rerun starts from the same
			// table state.
			Base.newBusDB().update("DELETE FROM T_DX_SERVER WHERE DX_HOST=? OR id IN (4001,4002)",
					new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_STRING, "localhost") });
			// Row 4002 carries nextHop's port; row 4001 below refers to it by id in DX_NEXT_HOP.
			Base.newBusDB().update(insert, new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, 4002L),
					new DBParameter(DBParameter.DB_TYPE_STRING, "127.0.0.1"), new DBParameter(DBParameter.DB_TYPE_INT, nextHop.getLocalPort()),
					new DBParameter(DBParameter.DB_TYPE_LONG, 0L) });
			Base.newBusDB().update(insert, new DBParameter[] { new DBParameter(DBParameter.DB_TYPE_LONG, 4001L),
					new DBParameter(DBParameter.DB_TYPE_STRING, "localhost"), new DBParameter(DBParameter.DB_TYPE_INT, port),
					new DBParameter(DBParameter.DB_TYPE_LONG, 4002L) });
			// 一条从未执行过的路由 (LAST_OP_TIME 为空); 它连不上库, 交换失败后照样通知下一跳
			Base.newBusDB().update(new String[] { "INSERT INTO T_DX_ROUTE (id,DX_SERVER_id,ROUTE_TYPE,FROM_NODE,TO_NODE) VALUES (4101,4001,'db','','')",
					"INSERT INTO T_DX_OPERATION (ROUTE_id,FROM_OPERATE_TYPE,FROM_OPERATE,TO_OPERATE_TYPE,OPERATE_ORDER) VALUES (4101,'update','SELECT 1','update',1)" });
			DXServer server = new DXServer(4001L);
			server.loadDXRoute();
			// A route with LAST_OP_TIME null still contributes the parameter, with an empty value
			// after the equals sign.
			assertTrue(server.getRouteList().get(0).getBaseParams().contains("T_DX_ROUTE.LAST_OP_TIME="));

			Process engine = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "java").toString(),
					"-cp", System.getProperty("java.class.path"), DXEngine.class.getName())
					.redirectErrorStream(true).redirectOutput(new File("target/dxengine-test.log")).start();
			try {
				Message answer = null;
				// Retries every 200 ms while the engine is still starting; the 60-second class
				// timeout bounds the loop.
				while (answer == null) {
					try {
						answer = new RandooClient("127.0.0.1", port).dialogue(1, (short) 1, new Object[0]);
					} catch (ConnectException e) {
						Thread.sleep(200);
					}
				}
				assertEquals("0000", answer.get("head", "resultcode"));

				// 下一跳收到 fid 1 的请求头
				nextHop.setSoTimeout(30000);
				try (Socket notice = nextHop.accept()) {
					// Reads exactly 16 head bytes: byte 0 must be 'i', and the big-endian int at
					// offset 8 must be fid 1.
					byte[] head = new byte[16];
					new DataInputStream(notice.getInputStream()).readFully(head);
					assertEquals('i', head[0]);
					assertEquals(1, ByteBuffer.wrap(head, 8, 4).getInt());
				}
			} finally {
				// Destroyed in finally so the engine process does not outlive a failed assertion.
				engine.destroy();
			}
		}
	}
}
