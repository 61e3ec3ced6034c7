/*
 * Listening side of the TCP layer: open binds a ServerSocket with a backlog of 50 and accepts
 * forever, wrapping each accepted socket as a client connection marked passive and running a task
 * for it on a cached thread pool. createTask picks a long-lived task or a plain ConnectionTask
 * from bLongLive, and onServerBound and configureSocket are hooks for subclasses. close shuts the
 * pool down, so open builds a new one when called again.
 */
package abu.pool.net.tcp;

import java.net.ServerSocket;
import java.net.Socket;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TCPServerConnection extends TCPConnection {
	
	public TCPServerConnection(int port) throws Exception{
		super(null, port);
		this.passive = true;
		workThreadPool = Executors.newCachedThreadPool();
	}
	public TCPServerConnection(int port, int timeout) throws Exception{
		super(null, port, timeout);
		this.passive = true;
		workThreadPool = Executors.newCachedThreadPool();
	}
	public TCPServerConnection(String host, int port) throws Exception{
		super(host, port);
		this.passive = true;
		workThreadPool = Executors.newCachedThreadPool();
	}
	public TCPServerConnection(String host, int port, int timeout) throws Exception{
		super(host, port, timeout);
		this.passive = true;
		workThreadPool = Executors.newCachedThreadPool();
	}
	
	@Override
    public int open() throws Exception{
        if (workThreadPool.isShutdown()){	//close()之后再次打开
        	workThreadPool = Executors.newCachedThreadPool();
        }
        if (null != addr){
        	server = new ServerSocket(port, 50, addr);
        }
        else{
        	server = new ServerSocket(port, 50);
        }
        onServerBound(server);
		isOpen = true;
		
        while (true) {
            Socket socket = server.accept();
            configureSocket(socket);
            TCPClientConnection connection = TCPClientConnection.duplicate(socket);
            connection.passive = this.passive;
            workThreadPool.execute(createTask(connection, this));
        }
		
    }
	@Override
	public int close() throws Exception {
		workThreadPool.shutdown();
		// An already closed ServerSocket skips closing the streams and socket again, while the
		// pool and isOpen are still updated.
		if (!server.isClosed()){
			super.close();
			server.close();
		}
		isOpen = false;
		
		return 0;
	}
	@Override
	public boolean isClosed() throws Exception {
		if (true == isOpen){
			return false;
		}
		return true;
	}
	/**
	 *利用finalize在对象销毁时关闭连接
	 */
	public void finalize(){
		if (isOpen == true){
			try{
				close();
			}catch (Exception e){}
		}
	}
	
	protected ConnectionTask createTask(TCPClientConnection client, TCPServerConnection server) {
		if (true == bLongLive){
			return new TCPLongLiveTask(client, server);
		}
		return new ConnectionTask(client, server);
	}
	
	protected void onServerBound(ServerSocket server) throws Exception{
	}
	
	/**
	 * Long-lived connections get no read timeout so they can idle between heartbeats; the others
	 * use soTimeout in milliseconds.
	 */
	protected void configureSocket(Socket socket) throws Exception{
        if (true == bLongLive){
        	socket.setSoTimeout(0);
        }
        else{
        	socket.setSoTimeout(soTimeout);
        }
	}

	/* === member === */
	protected ServerSocket server;	//监听连接
    protected ExecutorService workThreadPool;
}
