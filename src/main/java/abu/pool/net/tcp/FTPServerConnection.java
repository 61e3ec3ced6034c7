/*
 * Server side of the transfer protocol: a TCPServerConnection created with a null address and the
 * given port, which gives each accepted client connection its own FTPTask. One buffer size, 1 MiB
 * unless given, is applied as the server socket's receive buffer after binding and as each
 * accepted socket's send buffer. The hooks are final, so subclasses keep this behavior.
 */
package abu.pool.net.tcp;

import java.net.ServerSocket;
import java.net.Socket;

public class FTPServerConnection extends TCPServerConnection {

	public FTPServerConnection(int serverPort) throws Exception {
		super(null, serverPort);
	}
	
	public FTPServerConnection(int serverPort,int timeout) throws Exception {
		super(null, serverPort,timeout);
	}

	public FTPServerConnection(int serverPort,int timeout,int bufferSize) throws Exception {
		this(serverPort, timeout);
		// Replaces the 1 MiB default that the bind and socket hooks use.
		this.socketBufferSize=bufferSize;
	}

	/**
	 * 当创建完一个server后，需要绑定，绑定后执行此方法
	 * @param currentServer 当前的server socket
	 * @throws Exception
	 * @see ServerSocket#bind(java.net.SocketAddress)
	 */
	@Override
	protected final void onServerBound(ServerSocket currentServer) throws Exception {
		super.onServerBound(currentServer);
		currentServer.setReceiveBufferSize(socketBufferSize);//注意一定要在连接之前设置，否则接收缓存的值不能在ServerSocket创建的Socket上进行设置
	}

	/**
	 * 在配置TCPServerConnection时需要配置Socket时执行
	 * @param socket 客户端的socket
	 * @throws Exception
	 */
	@Override
	protected final void configureSocket(Socket socket) throws Exception {
		super.configureSocket(socket);
		// Accepted sockets use the same size for their send buffer as the receive buffer set on
		// the server socket.
		socket.setSendBufferSize(socketBufferSize);
	}

	@Override
	protected final ConnectionTask createTask(TCPClientConnection client,TCPServerConnection server) {
		// Each accepted client connection is handed, together with this server, to a new FTPTask.
		return new FTPTask(client,server);
	}
	
	private int socketBufferSize=1024*1024;
	
	public static void main(String[] args) throws Exception {
		FTPServerConnection server = new FTPServerConnection(8888);
		server.open();
	}
}
