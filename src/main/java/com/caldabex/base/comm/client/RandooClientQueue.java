/*
 * Queue-based TCP client whose inherited wrapper and parser are Randoo implementations sharing one
 * MessageFormat. Constructors without a format use DefaultMessageFormat. send only frames and
 * writes a request; it does not read a reply. The returned Message carries the head sequence
 * number that wrap recorded.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPClientQueue;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;

public class RandooClientQueue extends TCPClientQueue
{

	protected MessageFormat msgFormat;
	
	public RandooClientQueue(String host, int port) throws Exception
	{
		super(host,port);
		this.wrapper = new RandooTcpWrapper();
		this.parser = new RandooTcpParser();
		this.msgFormat = new DefaultMessageFormat();
	}
	
	public RandooClientQueue(String host, int tcpPort, MessageFormat mf) throws Exception
	{
		super(host, tcpPort);
		this.wrapper = new RandooTcpWrapper(mf);
		this.parser = new RandooTcpParser(mf);
		this.msgFormat = mf;
	}
	
	public RandooClientQueue(String host, int port, int timeout) throws Exception
	{
		super(host,port,timeout);
		this.wrapper = new RandooTcpWrapper();
		this.parser = new RandooTcpParser();
		this.msgFormat = new DefaultMessageFormat();
	}
	
	public RandooClientQueue(String host, int tcpPort, int timeout, MessageFormat mf) throws Exception
	{
		super(host, tcpPort, timeout);
		this.wrapper = new RandooTcpWrapper(mf);
		this.parser = new RandooTcpParser(mf);
		this.msgFormat = mf;
	}
	
	public Message send(int fid, short seqno, Object... o) throws Exception
	{
		Message message = new Message();
		// Stored first because the static wrap looks the format up in the message.
		message.set("body", "messageFormat", msgFormat);
		
		byte[] data = RandooTcpWrapper.wrap(message, fid, seqno, o);
		
		write(data);
		return message;
	}
}
