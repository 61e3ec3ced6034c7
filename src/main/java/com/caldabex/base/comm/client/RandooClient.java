/*
 * Sends one request and reads one response per dialogue call over TCP. RandooTcpWrapper frames the
 * request. The response head is read at the format's head length and decoded by RandooTcpParser,
 * whose bodylen field sets how many body bytes follow. Unless bLongLive is set, the connection
 * closes after each exchange.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.message.Message;
import abu.pool.net.tcp.TCPClientConnection;

import java.io.ByteArrayOutputStream;

import com.caldabex.base.comm.client.message.DefaultMessageFormat;
import com.caldabex.base.comm.client.message.MessageFormat;

public class RandooClient extends TCPClientConnection
{
	protected MessageFormat msgFormat;
	
	
	public RandooClient(String host) throws Exception
	{
		this(host, new DefaultMessageFormat());
	}
	
	public RandooClient(String host, MessageFormat mf) throws Exception
	{
		super(host, 20151, 120);
		this.msgFormat = mf;
	}
	
	public RandooClient(String host, int tcpPort) throws Exception
	{
		super(host, tcpPort);
		this.msgFormat = new DefaultMessageFormat();
	}
	
	public RandooClient(String host, int tcpPort, MessageFormat mf) throws Exception
	{
		super(host, tcpPort);
		this.msgFormat = mf;
	}
	
	public RandooClient(String host, int tcpPort, int timeout, MessageFormat mf) throws Exception
	{
		super(host, tcpPort, timeout);
		this.msgFormat = mf;
	}
	
	
	public Message dialogue(int FID, short seqno, Object... o) throws Exception
	{
		Message message = new Message();
		// wrap reads the format from the message, so it must be stored first.
		message.set("body", "messageFormat", msgFormat);
		
		byte[] data = RandooTcpWrapper.wrap(message, FID, seqno, o);

		int headLen = msgFormat.getHeadLen();
		byte[] head = new byte[headLen];
		byte [] body = new byte[0];
		
		open();
		try
		{
			write(data);
			fullRead(head);
			RandooTcpParser.parseHead(head, message);
			// bodylen comes from the head just decoded, and a value of zero or less means no body
			// is read.
			int len = (Integer) message.get("head", "bodylen");
			if(len>0)
			{
				body = readBody(len);
			}
		}
		finally
		{
			if(!bLongLive)
			{
				try
				{
					close();
				}catch(Exception ign){};
			}
		}
		// The body is decoded only after the connection is released, so parse failures never hold
		// it open.
		RandooTcpParser.parseBody(body, message);

		return message;
	}
	
	/**
	 * Reads len bytes in chunks of up to 8192. For example, 20000 bytes arrive as 8192, 8192 and
	 * 3616. The full-size buffer is reused, and only the shorter last part gets its own array.
	 */
	private byte[] readBody(int len) throws Exception
	{
		int chunkLen = Math.min(len, 8192);
		ByteArrayOutputStream out = new ByteArrayOutputStream(chunkLen);
		byte[] chunk = new byte[chunkLen];
		int remaining = len;
		while(remaining>0)
		{
			int n = Math.min(remaining, chunk.length);
			byte[] part = (n==chunk.length) ? chunk : new byte[n];
			fullRead(part);
			out.write(part, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}
}
