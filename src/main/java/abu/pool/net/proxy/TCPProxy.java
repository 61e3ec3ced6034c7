/*
 * Sends a text command over a TCP client connection and returns one reply decoded as UTF-8. open
 * must be called before dialog or close.
 */
package abu.pool.net.proxy;

import abu.pool.net.tcp.TCPClientConnection;

public class TCPProxy extends Proxy {
	
	public int RECV_BUFFER = 1024*1024;
	private TCPClientConnection connection;

	public void open(String ip,int port,int timeoutSec) throws Exception {
		connection = new TCPClientConnection(ip, port, timeoutSec);
		connection.open();
	}
	
	public void open(String ip,int port) throws Exception {
		connection = new TCPClientConnection(ip, port);
		connection.open();
	}

	public String dialog(String cmd) throws Exception {
		connection.write(cmd);
		byte[] recv = new byte[RECV_BUFFER];
		// Only one read is made, so the reply is whatever that read returns, up to RECV_BUFFER
		// bytes.
		int len = connection.read(recv);
		return new String(recv, 0 ,len, "UTF-8");
	}

	/**
	 * 关闭
	 */
	public void close() {
		// Errors while closing are ignored.
		try {
			connection.close();
		} catch (Exception e) {
		}
	}
}
