/*
 * FTP listener that passes received files to a ConvertToPic event and keeps itself running on its
 * own thread.
 */
package com.caldabex.base.comm.server;

import abu.pool.net.tcp.FTPServerConnection;
import abu.pool.service.Event;

import com.caldabex.base.comm.server.piconvert.ConvertToPic;

/**
 * Ftp服务器</br>
 * 1、负责接收将要转换为图片的文件</br>
 */

public class RandooFtpServer extends FTPServerConnection implements Runnable {
	/**
	 * 服务器线程
	 */
	private Thread thread;

	public RandooFtpServer() throws Exception {
		this(20152);
	}

	public RandooFtpServer(int port) throws Exception {
		super(port, 600);
		service.setEventList(new Event[] { new ConvertToPic() });
	}

	public void start() {
		// Only the first call creates and starts the thread; later calls do nothing.
		if (thread == null) {
			thread = new Thread(this, "randooftpserver");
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
		/**
		 * 如果服务器出错退出，将重新开启服务器
		 */
		for (;;) {
			// open() runs the server. Whenever it returns or throws, the connection is closed if
			// it is still open, and the loop waits 60 s before opening again. Exceptions are
			// swallowed, so a failure does not end the loop.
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
