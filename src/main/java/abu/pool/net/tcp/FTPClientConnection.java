/*
 * Client side of a file transfer protocol over TCPClientConnection. Each operation builds an
 * FTPControl whose fields are joined by its separator, sends it, then reads a reply control from
 * the same connection. If the reply command is not OK, the reply line is printed and thrown. get
 * receives a file body after the reply, put streams the body right after its request, and list
 * returns the reply's parameters. getDir and putDir recurse over directories using list entries
 * prefixed with + for directories and - for files.
 */
package abu.pool.net.tcp;

import java.io.File;

/**
 * FTP客户端
 *
 */
public class FTPClientConnection extends TCPClientConnection {

	public FTPClientConnection(String ip,int port) throws Exception{
		super(ip, port);
	}
	
	public FTPClientConnection(String ip,int port,int connectTimeoutSec) throws Exception{
		super(ip, port, connectTimeoutSec);
	}
	
	public FTPClientConnection(String ip,int port,int bufferSize,int connectTimeoutSec) throws Exception{
		super(ip, port, connectTimeoutSec);
		// open uses this value for both the socket send and receive buffers.
		defaultBufferSize=bufferSize;//send,receive buffer is setted with value
	}
	
	@Override
	public int open() throws Exception {
		return connect(defaultBufferSize, defaultBufferSize);//send,receive buffer is setted with value
	}

	public void getDir(String remoteDir,String localDir) throws Exception{
		getDir(remoteDir,localDir,new String[]{});
	}
	
	public void getDir(String remoteDir,String localDir,String[] parameters) throws Exception {
		File localDirFile;
		// A missing local directory is created with its parents, while an existing path that is
		// not a directory is rejected.
		if(!(localDirFile = new File(localDir)).exists()){
			localDirFile.mkdirs();
		}else if(!localDirFile.isDirectory()){
			throw new Exception("local ["+ localDir + "] is not a directory");
		}
		for(String name : list(remoteDir)){
			// A + entry is a subdirectory, fetched recursively; a - entry is a file. The prefix is
			// stripped before the paths are joined.
			if(name.charAt(0) == '+'){
				name = name.substring(1);
				getDir(remoteDir+File.separator+name,localDir+File.separator+name,parameters);
			}else if(name.charAt(0) == '-'){
				name = name.substring(1);
				get(remoteDir+File.separator+name,localDir+File.separator+name,parameters);
			}else{
				get(remoteDir,localDir+File.separator+name,parameters);
			}
		}
	}
	
	public void get(String remoteFile,String localFile) throws Exception{
		get(remoteFile, localFile, new String[]{});
	}

	public void get(String remoteFile,String localFile,String[] parameters) throws Exception{
		FTPControl current = new FTPControl(this);
		// The request is get, remote path, local path and extra parameters, joined by the
		// separator and ended by a newline, e.g. get<sep>/a/b.txt<sep>b.txt\n.
		String commandLine = "get"+current.separator+remoteFile+current.separator+localFile;
		for(String parameter:parameters){
			commandLine += current.separator+parameter;
		}
		commandLine += "\n";
		current.setCommandLine(commandLine);
		current.sendControl();

		FTPControl remote = new FTPControl(this);
		remote.readControl();
		if("OK".equals(remote.getCommand())){
			// recvFile writes to the reply's second parameter and reads as many bytes as the reply
			// header's file length.
			remote.recvFile();
		}else{
			System.out.println(remote.getCommandLine());
			throw new Exception(remote.getCommandLine());
		}
	}
	
	public void putDir(String localDir,String remoteDir) throws Exception{
		putDir(localDir,remoteDir,new String[]{});
	}
	
	public void putDir(String localDir,String remoteDir,String[] parameters) throws Exception{
		File localDirFile;
		if(!(localDirFile = new File(localDir)).exists()){
			throw new Exception(localDir+" does not exist!");
		}
		if(localDirFile.isDirectory()){
			// Each child is handled by name: directories recurse and files are uploaded. A plain
			// file given as localDir is uploaded under remoteDir with its own name.
			for(File file:localDirFile.listFiles()){
				if(file.isDirectory()){
					putDir(localDir+File.separator+file.getName(),remoteDir+File.separator+file.getName(),parameters);
				}else{
					put(localDir+File.separator+file.getName(),remoteDir+File.separator+file.getName(),parameters);
				}
			}
		}else{
			put(localDir,remoteDir+File.separator+localDirFile.getName(),parameters);
		}
	}
	
	public void put(String localFile,String remoteFile) throws Exception{
		put(localFile, remoteFile, new String[]{});
	}

	public void put(String localFile,String remoteFile,String[] parameters) throws Exception{
		FTPControl current = new FTPControl(this);
		String commandLine = "put"+current.separator+localFile+current.separator+remoteFile;
		for(String parameter:parameters){
			commandLine += current.separator+parameter;
		}
		commandLine += "\n";
		current.setCommandLine(commandLine);
		// sendFile takes the local path from parameter 0, sends the header carrying the file
		// length, then streams the file bytes on the same connection.
		current.sendFile();

		FTPControl remote = new FTPControl(this);
		remote.readControl();
		if(!"OK".equals(remote.getCommand())){
			System.out.println(remote.getCommandLine());
			throw new Exception(remote.getCommandLine());
		}
	}
	
	public String[] list(String path) throws Exception{
		FTPControl current = new FTPControl(this);
		current.setCommandLine("list"+current.separator+path+"\n");
		current.sendControl();

		FTPControl remote = new FTPControl(this);
		remote.readControl();
		if("OK".equals(remote.getCommand())){
			int num = remote.getParamAmount();
			String[] info = new String[num];
			for(int i = 0;i < num; i++){
				// getParam is 0-based over the fields after the command, so info holds every field
				// that follows OK.
				info[i] = remote.getParam(i);
			}
			return info;
		}else{
			System.out.println(remote.getCommandLine());
			throw new Exception(remote.getCommandLine());
		}
	}
	
	private int defaultBufferSize = 1024*1024;
	
	/**
	 * 测试方法
	 * @param args
	 * @throws Exception
	 */
	public static void main(String[] args) throws Exception {
		FTPClientConnection client = new FTPClientConnection("ftp-host.example", 32014);
		client.open();
		client.close();
	}
}
