/*
 * Shared base for TCP client and server connections: holds the resolved address, port, timeouts,
 * streams and Service, and wraps every byte-level read and write on the streams. Each I/O method
 * reacts to a SocketException the same way: an actively opened long-lived connection tries reOpen
 * and ignores its failure, any other connection is closed, and in both cases the exception is
 * rethrown. readLine, fullRead and write(String) are built on these primitives and share that
 * behaviour.
 */
package abu.pool.net.tcp;

import abu.pool.Connection;
import abu.pool.service.Service;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.SocketException;

public abstract class TCPConnection extends Connection {
    
    /**
     * host may be null, as for a server listening on every local address; otherwise it is resolved
     * here, so an unknown name fails at construction rather than at connect.
     */
    protected TCPConnection(String host, int port) throws Exception{
        super();
        this.host = host;
        if (null != host){
            addr = InetAddress.getByName(host);
        }
        this.port = port;
    }
    /**
     * timeout is taken in seconds and stored in milliseconds for both the connect and read limits,
     * e.g. 30 becomes 30000.
     */
    protected TCPConnection(String host, int port, int timeout) throws Exception{
        this(host, port);
        this.timeout = timeout * 1000;
        this.soTimeout = timeout * 1000;
    }
	
	/* === socket IO === */
	public static final byte ASCII_CMD_END = 0x0a;
    public static final int ASCII_LINE_MAX_LEN = 1024;
    /**
     * A soTimeout of 0 makes reads block without limit, letting a heartbeat connection idle
     * between messages; it affects only sockets configured after this call.
     */
    public void setLongLive() {
        this.bLongLive = true;
        this.soTimeout = 0;
    }
    
	//读数据,\n结尾
    public String readLine() throws Exception{
        // Reads one byte at a time until a newline or 1024 bytes; the newline is kept in the
        // returned string.
        int ch = 0;
        byte[] cmd = new byte[ASCII_LINE_MAX_LEN];
        int offset = 0;
        String command = "";
        try {
            do {
                if ((ch = read()) < 0)
                    break;
                cmd[offset++] = (byte) ch;
                if (ch == ASCII_CMD_END) {
                    break;
                }
                // A full buffer is returned as it is, e.g. 1024 bytes with no newline, and the
                // rest of the line is left for the next call.
                if (offset == ASCII_LINE_MAX_LEN) {
                    //超过最大长度时返回已读部分
                    command += new String(cmd, 0, offset, "UTF-8");
                    offset = 0;
                    break;
                }
            } while (true);
        }catch (SocketException e){
            if (true == bLongLive && false == passive){
                try{
                    reOpen();
                }catch (Exception ee){}
            }
            else{
                close();
            }
            throw e;
        }catch (Exception e){
            throw e;
        }
        if (offset > 0)
            command += new String(cmd, 0, offset, "UTF-8");
        return command;
    }
    
    //全部读数据
    public void fullRead(byte[] data, int off, int len) throws Exception{
    	int rcvLen;
    	int leftLen = len;
    	while (leftLen > 0){
    		rcvLen = read(data, off, leftLen);
    		off += rcvLen;
    		leftLen -= rcvLen;
    	}
    }
    public void fullRead(byte[] data) throws Exception{
    	fullRead(data, 0, data.length);
    }
    //读数据
    public int read(byte[] data, int off, int len) throws Exception{
    	try{
    		int read = in.read(data, off, len);
    		// End of stream (-1) is turned into a SocketException so it takes the same close or
    		// reconnect path as a broken socket.
    		if (read <= 0){
    			throw new SocketException();
    		}
        	return read;
    	}catch (SocketException e){
    		// passive is true for server-side sockets, which cannot redial their peer, so those
    		// are closed instead.
    		if (true == bLongLive && false == passive){
    			try{
    				reOpen();
    			}catch (Exception ee){}
    		}
    		else{
    			close();
    		}
    		throw e;
    	}catch (Exception e){
    		throw e;
    	}
    }
    public int read(byte[] data) throws Exception{
    	return read(data, 0, data.length);
    }
    public int read() throws Exception{
    	try{
    		int read = in.read();
    		if (read < 0){
    			throw new SocketException();
    		}
        	return read;
    	}catch (SocketException e){
    		if (true == bLongLive && false == passive){
    			try{
    				reOpen();
    			}catch (Exception ee){}
    		}
    		else{
    			close();
    		}
    		throw e;
    	}catch (Exception e){
    		throw e;
    	}
    }
    
    //写数据
    public int write(byte[] data, int off, int len) throws IOException, Exception{
    	try{
    		out.write(data, off, len);
    	}catch (SocketException e){
    		if (true == bLongLive && false == passive){
    			try{
    				reOpen();
    			}catch (Exception ee){}
    		}
    		else{
    			close();
    		}
    		throw e;
    	}catch (Exception e){
    		throw e;
    	}
    	return len;
    }
    public int write(byte[] data) throws IOException, Exception{
    	try {
			out.write(data);
		} catch (SocketException e){
    		if (true == bLongLive && false == passive){
    			try{
    				reOpen();
    			}catch (Exception ee){}
    		}
    		else{
    			close();
    		}
    		throw e;
    	}catch (Exception e){
    		throw e;
    	}
    	return data.length;
    }
    public int write(int data) throws IOException, Exception{
    	try {
			out.write(data);
		} catch (SocketException e){
    		if (true == bLongLive && false == passive){
    			try{
    				reOpen();
    			}catch (Exception ee){}
    		}
    		else{
    			close();
    		}
    		throw e;
    	}catch (Exception e){
    		throw e;
    	}
    	return 1;
    }
    /**
     * Encodes as UTF-8, so the returned count is in bytes and can exceed the string length, e.g.
     * two CJK characters give 6.
     */
    public int write(String msg) throws IOException, Exception{
        if (null == msg){
        	throw new Exception("data is empty");
        }
		byte[] data  = msg.getBytes("UTF-8");
		return write(data);
    }
    
	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}
    
	public int getPort() {
		return port;
	}
	public void setPort(int port) {
		this.port = port;
	}
	
	/**
	 * Streams are closed only when present, since a listening server connection has none;
	 * subclasses close the socket itself.
	 */
	public int close() throws Exception {
		if (null != in){	//服务端的监听连接没有输入输出流
			in.close();
			out.close();
		}
		isOpen = false;

		return 0;
	}

	/* =================== service ==================== */
	public void setService(Service service){
        this.service = service;
    }
    public Service getService(){
        return this.service;
    }
    public InputStream getIn(){
        return this.in;
    }
    public OutputStream getOut(){
        return this.out;
    }

	/* =================== member ==================== */
    protected String host;
    protected InetAddress addr;
    protected int port;		//服务这绑定的端口
    /**
     * Both in milliseconds; the seconds-based constructor overwrites them.
     */
    protected int timeout = 60000;	//连接超时
    protected int soTimeout = 60000;	//数据读取超时
    
    protected InputStream in;	//输入流
    protected OutputStream out;	//输出流
    protected boolean bLongLive;
    protected Service service = new Service();
    
    /**
     * True for server sockets and the connections they accept; the I/O methods check it to choose
     * between reconnecting and closing.
     */
    protected boolean passive;
}
