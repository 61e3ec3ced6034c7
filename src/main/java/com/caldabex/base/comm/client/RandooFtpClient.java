/*
 * Wraps FTPClientConnection so that each public call opens its own connection and closes it in a
 * finally block, even on failure. The host-only constructor uses port 20152, and both constructors
 * pass 600 as the timeout.
 */
package com.caldabex.base.comm.client;

import abu.pool.net.tcp.FTPClientConnection;
import abu.systemutil.SystemUtil;

public class RandooFtpClient extends FTPClientConnection
{
	public RandooFtpClient(String host, int port) throws Exception
	{
		super(host, port, 600);
	}
	
	public RandooFtpClient(String host) throws Exception
	{
		super(host, 20152, 600);
	}
	
	public void convertToPic(String sourceFile, String targetPath) throws Exception
	{
		convertToPic(sourceFile, "C:\\pictmp", targetPath);
	}
	
	
	public void convertToPic(String sourceFile, String remotePath, String targetPath) throws Exception
	{
		// One array is passed to both transfers, so the upload and download share the same random
		// string.
		String[] args = {"convert","fid","1024","768",SystemUtil.getRandomNumStr()};
		open();
		try
		{
			putDir(sourceFile, remotePath, args);
			getDir(remotePath, targetPath, args);
		}
		finally
		{
			close();
		}
	}
	
	public String[] listRemoteFile(String remotePath) throws Exception
	{
		String[] flist;
		open();
		try
		{
			flist = list(remotePath);
		}
		finally
		{
			close();
		}
		return flist;
	}
}
