/*
 * TCP listener that runs each request through three actions in turn. RequestParser decodes the
 * head and body, TransactionAction runs the transaction, and ResponseWrapper builds the reply
 * bytes; all three share one MessageFormat. A dedicated thread reopens the listener after
 * failures.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.tcp.TCPParserAction;
import abu.pool.net.tcp.TCPServerConnection;
import abu.pool.net.tcp.TCPWrapperAction;
import abu.pool.service.Action;

import com.caldabex.base.comm.server.message.MessageFormat;

/**
 * TCP服务器
 * 1、等待TCP/IP连接
 * 2、以TCP/IP Socket的方式接收和提交数据
 */
public class RandooTcpServer extends TCPServerConnection implements Runnable {
	private Thread thread;
	private MessageFormat msgFormat;

	public RandooTcpServer(int port, int timeout, MessageFormat mf) throws Exception {
		super(null, port, timeout);
		this.msgFormat = mf;
		// The order matters: TransactionAction reads the messageFormat and head fields that
		// RequestParser stores in the message.
		service.setActionList(new Action[] {
			new TCPParserAction() {
				{
					this.parser = new RequestParser(mf);
				}
			},
			new TransactionAction(),
			new TCPWrapperAction() {
				{
					this.wrapper = new ResponseWrapper(mf);
				}
			}
		});
	}
	
	public MessageFormat getMessageFormat() {
		return msgFormat;
	}

	public void start() {
		if (thread == null) {
			thread = new Thread(this, "randootcpserver");
			thread.start();
		}
	}

	public boolean isStarted() {
		return thread.isAlive();
	}

	/**
	 * @see java.lang.Runnable#run()
	 */
	public void run() {
		// Same restart loop as the FTP server: close the connection if it is still open, wait 60
		// s, then open again.
		for (;;) {
			try {
				open();
			} catch (Exception e) {
			} finally {
				try {
					if (!isClosed())
						close();
					Thread.sleep(60000);
				} catch (Exception ex) {
				}
			}
		}
	}
}
