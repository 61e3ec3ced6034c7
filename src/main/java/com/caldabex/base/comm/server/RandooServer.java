/*
 * Starts the TCP and FTP servers, with ports taken from configuration or from constructor
 * arguments. initialize() creates a DefaultMessageFormat if none was set, then starts each server
 * whose port is positive. A port of 0 or less skips that server.
 */
package com.caldabex.base.comm.server;

import abu.configlib.ConfigLib;

import com.caldabex.base.comm.server.message.DefaultMessageFormat;
import com.caldabex.base.comm.server.message.MessageFormat;
import com.caldabex.base.util.Base;

public class RandooServer extends Base {
	public RandooServer() {
		// 从配置读取端口，读取失败时保留默认值
		try {
			// If the TCP value fails to parse, the FTP value is never read and both ports keep
			// their defaults of 20151 and 20152. If only the FTP value fails, the TCP port is
			// still updated.
			String svalue = ConfigLib.getInstance().getSystemItemValue("BASE","RANDOO_TCP_PORT");
			this.tcpPort = Integer.valueOf(svalue).intValue();
			svalue = ConfigLib.getInstance().getSystemItemValue("BASE","RANDOO_FTP_PORT");
			this.ftpPort = Integer.valueOf(svalue).intValue();
		}
		catch (Exception e) {
		}
	}

	public RandooServer(int tcpPort) {
		this.tcpPort = tcpPort;
		// An FTP port of 0 makes initialize skip the FTP server.
		this.ftpPort = 0;
	}

	public RandooServer(int tcpPort, boolean bTcpLongLive) {
		this.tcpPort = tcpPort;
		this.ftpPort = 0;
		this.tcpLongLive = bTcpLongLive;
	}

	public RandooServer(int tcpPort, int ftpPort) {
		this.tcpPort = tcpPort;
		this.ftpPort = ftpPort;
	}	

	public RandooServer(int tcpPort, int ftpPort, int timeout) {
		this.tcpPort = tcpPort;
		this.ftpPort = ftpPort;
		this.timeout = timeout;
	}	

	public RandooServer(int tcpPort, boolean bTcpLongLive, int ftpPort, boolean bFtpLongLive, int timeout) {
		this.tcpPort = tcpPort;
		this.tcpLongLive = bTcpLongLive;
		this.ftpPort = ftpPort;
		this.ftpLongLive = bFtpLongLive;
		this.timeout = timeout;
	}
	
	public void setMessageFormat(MessageFormat mf) {
		this.msgFormat = mf;
	}

	public MessageFormat getMessageFormat() {
		return msgFormat;
	}
	
	public void initialize() {
		// initialized is static, so once any instance finishes initialize, calls on every instance
		// return here. The flag is set even if a server failed to start.
		if(initialized)
			return;
		
		if(this.msgFormat == null)
			this.msgFormat = new DefaultMessageFormat();

		if(this.tcpPort > 0) {
			try {
				this.tcpServer = new RandooTcpServer(tcpPort, timeout, msgFormat);
				if(this.tcpLongLive)
					this.tcpServer.setLongLive();
				this.tcpServer.start();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		if(this.ftpPort > 0) {
			try {
				this.ftpServer = new RandooFtpServer(ftpPort);	
				if(this.ftpLongLive)
					this.ftpServer.setLongLive();
				this.ftpServer.start();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		initialized = true;
	}
	
	private static boolean initialized = false;
	
	private RandooTcpServer tcpServer;
	private RandooFtpServer ftpServer;
	
	private boolean tcpLongLive;
	private int tcpPort = 20151;
	private boolean ftpLongLive;
	private int ftpPort = 20152;
	private int timeout = 120;

	protected MessageFormat msgFormat;
}
