/*
 * Client side of a TCP link, either dialled out through connect or wrapped around a socket already
 * accepted by a server through duplicate. connect and close keep the socket, the inherited streams
 * and isOpen in step, so open may be called repeatedly and returns at once when already connected.
 * dialogue opens, runs the configured Service with this connection and a new Message, and closes
 * afterwards unless the connection is long-lived, so a heartbeat link stays open across calls.
 */
package abu.pool.net.tcp;

import abu.pool.net.message.Message;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.nio.channels.IllegalBlockingModeException;

public class TCPClientConnection extends TCPConnection {
	
	public TCPClientConnection(String host, int port) throws Exception{
		super(host, port);
	}
	
	public TCPClientConnection(String host, int port, int timeout) throws Exception{
		super(host, port, timeout);
	}
	
	/**
	 * Builds the object from the peer's host name and port, which resolves the name again in the
	 * TCPConnection constructor, then swaps in the given socket and its streams so no new
	 * connection is made; the socket must already be connected.
	 */
	public static TCPClientConnection duplicate(Socket socket) throws Exception{
		if (false == socket.isConnected()){
			throw new Exception("this connection is not connecting to server");
		}
		TCPClientConnection conn = new TCPClientConnection(socket.getInetAddress().getHostName(), socket.getPort());
		conn.client = socket;
		conn.in = socket.getInputStream();
		conn.out = socket.getOutputStream();
		conn.isOpen = true;
		return conn;
	}
	
	//主动连接
	public Message dialogue(Object... params) throws Exception{
		if (null == service){
			throw new Exception("No service is configued");
		}
		Message message = new Message();
		open();
		try{
		service.handle(null, this, message, params);
		} finally{
			if (false == bLongLive){	//非心跳，即使出现异常也可以确保关闭连接
				try{
					close();
				}catch (Exception e){}
			}
		}
		
		return message;
	}
	
	public int open() throws Exception{		
		return connect(0, 0);
	}
	
	protected final int connect(int sndBuffSize, int rcvBuffSize) throws Exception{
		if (null != client && true == isOpen){
			return 0;
		}
		
		try{
			client = new Socket();
			// Sizes of zero or less keep the platform defaults; the buffers are set on the new
			// socket before it connects.
			if (sndBuffSize > 0) {
				client.setSendBufferSize(sndBuffSize);
			}
			if (rcvBuffSize > 0) {
				client.setReceiveBufferSize(rcvBuffSize);
			}
			// timeout limits the connect itself while soTimeout bounds each later read, both in
			// milliseconds; a long-lived connection has soTimeout 0, so its reads wait without
			// limit.
			client.connect(new InetSocketAddress(addr, port), timeout);
			client.setSoTimeout(soTimeout);		
			if (true == bLongLive){
				client.setKeepAlive(true);
			}
			in = client.getInputStream();
			out = client.getOutputStream();
	    	isOpen = true;
	    	return 0;
	    }catch (SocketTimeoutException e){
	    	throw new Exception("TCP["+host+":"+port+"]连接超时");
	    }catch (IllegalBlockingModeException e) {
	    	throw new Exception("TCP["+host+":"+port+"]连接为非阻塞");
	    }catch (IllegalArgumentException e){
	    	throw new Exception("TCP["+host+":"+port+"]连接端点为 null 或者此套接字不支持 SocketAddress 子类");
	    }catch (IOException e){
	    	throw e;
	    }catch (Exception e){
	    	throw new Exception("TCP["+host+":"+port+"]连接未知错误");
	    }
	}
	
	/**
	 * Closes the inherited streams and then the socket; any exception is swallowed and 0 is
	 * returned either way, so callers cannot tell whether the close succeeded.
	 */
	public int close() throws Exception {
		if (isOpen == true){
			try{
				super.close();
				client.close();
				
				isOpen = false;
			}catch (Exception e){}
		}
		return 0;
	}
	
	//连接是否已关闭
	public boolean isClosed() throws Exception {
		if (null == client || false == isOpen){
			return true;
		}
		return false;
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
	
	 /* === get attribute === */
	public String getHost(){
		// Returns null when the socket is not connected; client must already be set, as for a
		// duplicated or opened connection.
		String peerHostname = null;
		if (true == client.isConnected()){
			peerHostname = client.getInetAddress().getHostName();
		}
        return peerHostname;
	}
	
	public String getIP(){
		String IP = null;
		if (true == client.isConnected()){
			IP = client.getInetAddress().getHostAddress();
		}
        return IP;
	}
	
    protected Socket client;	//TCP连接
    
}
