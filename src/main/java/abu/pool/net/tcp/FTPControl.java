/*
 * Encodes and decodes control messages of the transfer protocol. Each message is a 13-byte header
 * (2-byte head, version, mode, one separator byte, 8-byte big-endian file length) followed by a
 * newline-ended command line. The line's first field is the command, and the remaining fields,
 * split on the separator, are parameters. readControl fills the fields from the connection,
 * setCommandLine parses a line, and getBytes with sendControl serializes the current state.
 * sendFile and recvFile move a file body right after a control, and getList answers a list
 * request.
 */
package abu.pool.net.tcp;

import abu.systemutil.SystemUtil;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.OutputStream;

/**
 * FTP控制协议<br>
 * <table>
 * <tr><th>Byte Amount</th><th>Function</th></tr>
 * <tr><td>2</td><td>协议头</td></tr>
 * <tr><td>1</td><td>版本号</td></tr>
 * <tr><td>1</td><td>传输模式（BINARY，ASCII）</td></tr>
 * <tr><td>1</td><td>separator</td></tr>
 * <tr><td>8</td><td>file length</td></tr>
 * <tr><td>-</td><td>command line</td></tr>
 * </table>
 *
 */
public class FTPControl {

	/**
	 * 2 + 1 + 1 + 1 + 8 header bytes.
	 */
	public static final int CONTROL_HEAD_LEN = 13;

	public static final short HEAD = 258;

	public static final byte VERSION = 1;
	
	public static final int BINARY_MODE = 1;
	
	public static final int ASCII_MODE = 2;

	/**
	 * The default separator is the character with code 3; readControl replaces it with the
	 * separator byte received in the header.
	 */
	public String separator = String.valueOf((char)3);
	
	private TCPClientConnection connection;

	public FTPControl(TCPClientConnection connection){
		this.connection=connection;
	}
	
	public FTPControl(TCPClientConnection connection,String separator){
		this.connection=connection;
		this.separator=separator;
	}

	public void readControl() throws Exception{
		byte[] infor = new byte[CONTROL_HEAD_LEN];
		connection.fullRead(infor);
		
		short h = (short) ((infor[0]&0xff)<<8);
		h += infor[1];
		setHead(h);
		
		byte version = infor[2];
		setVersion(version);
		
		byte mode = infor[3];
		setMode(mode);
		
		// The separator is one header byte, decoded with the platform default charset.
		separator = new String(infor,4,1);
		
		// The eight length bytes are assembled big-endian; e.g. bytes 00 00 00 00 00 00 01 00 give
		// 256.
		long fl=0;
		fl+=((long)(infor[5]&0xff)<<56);
		fl+=((long)(infor[6]&0xff)<<48);
		fl+=((long)(infor[7]&0xff)<<40);
		fl+=((long)(infor[8]&0xff)<<32);
		fl+=((long)(infor[9]&0xff)<<24);
		fl+=((long)(infor[10]&0xff)<<16);
		fl+=((long)(infor[11]&0xff)<<8);
		fl+=((infor[12]&0xff));
		setFileLen(fl);
		
		// The command line follows the header and is parsed with the separator just received.
		String commandLine = connection.readLine();
		setCommandLine(commandLine, separator);
	}
	
	public void getList(FTPControl control) throws Exception{
		String path = control.getParam(0);
		File file;
		if(!(file = new File(path)).exists()){
			// A missing path is answered with a line whose command is not OK.
			sendControl("file ["+path+"] doesn't exist!\n", separator);
			return;
		}
		if(!file.isDirectory()){
			// A plain file is answered with OK and its bare name, with no + or - prefix.
			sendOK(file.getName(), separator);
			return;
		}
		String param = "";
		for(File f:file.listFiles()){
			String s = "-";
			if(f.isDirectory()){
				s = "+";
			}
			// Each entry is + for a directory or - otherwise, then the name and a separator, e.g.
			// +docs<sep>-a.txt<sep>. The trailing separator adds no field, because split drops
			// trailing empty strings.
			param += s+f.getName()+separator;
		}
		sendOK(param, separator);
	}
	
	public void sendFile() throws Exception{
		sendFile(null);
	}
	
	public void sendFile(FTPControl control) throws Exception{
		String path;
		if(control != null){
			// When a request control is given, the path is its first parameter; otherwise it is
			// this control's own first parameter.
			path = control.getParam(0);
		}else{
			path = getParam(0);
		}
		File file;
		if(!(file = new File(path)).exists()){
			// A missing file sends an error line and no body.
			sendControl("File["+path+"] does not exist!\n");
			return;
		}
		long fileLen = file.length();
		// The length is set before the header is sent, so the receiver knows how many body bytes
		// follow.
		setFileLen(fileLen);
		if(control != null){
			// The reply repeats every parameter of the request, so the receiver's recvFile finds
			// the destination path at parameter 1.
			sendOK(control);
		}else{
			sendControl();
		}
				
		FileInputStream in = new FileInputStream(file);
		// The chunk size follows the socket's send buffer size.
		byte[] cache=new byte[connection.client.getSendBufferSize()];
		int nRead;
		while ((nRead = in.read(cache)) != -1) {
			connection.write(cache, 0, nRead);
		}
		in.close();
	}
	
	public void recvFile() throws Exception{
		if(fileLen < 0){
			System.out.println("The length of file is invalid ["+fileLen+"]");
			return;
		}
		String path = getParam(1);
		File destFile;
		// Missing parent directories are created, and an existing destination is replaced by a new
		// empty file.
		if(!(destFile = new File(path).getAbsoluteFile()).getParentFile().exists()){
			destFile.getParentFile().mkdirs();
		}
		if(destFile.exists()){
			destFile.delete();
		}
		destFile.createNewFile();
		
		long totalRcvLen=0;
		int rcvLen=connection.client.getReceiveBufferSize();
		// The buffer is capped at the file length; e.g. a 100-byte file uses a 100-byte buffer. A
		// zero length gives an empty buffer, the loop never runs, and an empty file remains.
		if(fileLen<rcvLen){
			rcvLen=(int)fileLen;
		}
		byte[] cache=new byte[rcvLen];
		
		OutputStream out = new FileOutputStream(destFile);
		try{
			// Reading stops once the total received reaches the header's file length.
			while(totalRcvLen < fileLen){
				int nRead = connection.read(cache);
				totalRcvLen+=nRead;
				out.write(cache,0,nRead);
				out.flush();
			}
		}catch(Exception e){
			throw e;
		}finally{
			out.close();
		}
	}
	
	public void sendOK() throws Exception{
		sendOK("");
	}
	
	public void sendOK(String param) throws Exception{
		sendOK(param, this.separator);
	}
	
	public void sendOK(String param,String separator) throws Exception{
		// E.g. sendOK("x") sends OK<sep>x\n.
		String commandLine = "OK"+separator+param+"\n";
		sendControl(commandLine, separator);
	}
	
	public void sendOK(FTPControl control) throws Exception{
		sendOK(control, this.separator);
	}
	
	public void sendOK(FTPControl control,String separator) throws Exception{
		String response = "OK";
		for(int i = 0; i < control.getParamAmount();i++){
			response += separator + control.getParam(i);
		}
		response +="\n";
		sendControl(response);
	}

	public void sendControl(String ack) throws Exception{
		sendControl(ack, separator);
	}
	
	public void sendControl(String ack,String separator) throws Exception{
		// The line is stored and parsed before sending, so command and params match what goes on
		// the wire.
		setCommandLine(ack, separator);
		sendControl();
	}
	
	public void sendControl() throws Exception{
		byte[] ackData = getBytes();
		connection.write(ackData);
	}

	public void setHead(short h) {
		head = h;
	}

	public void setVersion(byte ver) {
		version = ver;
	}
	
	public void setMode(byte mod){
		mode = mod;
	}

	public void setFileLen(long fl){
		fileLen = fl;
	}
	
	public void setCommandLine(String commandLine) {
		setCommandLine(commandLine, this.separator);
	}

	public void setCommandLine(String commandLine,String separator) {
		this.commandLine = commandLine;
		if(commandLine == null || commandLine.isEmpty()){
			return;
		}
		commandLine = commandLine.trim();
		// A separator that is not a single whitespace character becomes a regex, with
		// regex-special characters escaped by a backslash. A null or whitespace separator splits
		// on any single whitespace. The stored commandLine keeps its newline, while params come
		// from the trimmed copy.
		if(separator !=null && !separator.matches("\\s")){
			if(separator.equals("|")||separator.equals("\\")||separator.equals("-")
					||separator.equals("[")||separator.equals("]")||separator.equals("&")
					||separator.equals("^")||separator.equals(".")||separator.equals("$")
					||separator.equals("?")||separator.equals("*")||separator.equals("+")
					||separator.equals("{")||separator.equals("}")||separator.equals("(")
					||separator.equals(")")||separator.equals(":")||separator.equals("=")
					||separator.equals("!")||separator.equals("<")||separator.equals(">")){
				params = commandLine.split("\\" + separator);
			}else{
				params = commandLine.split(separator);
			}
		}else{
			params = commandLine.split("\\s");
		}
		// params[0] is the command, so getParam(n) reads params[n+1].
		command = params[0];
	}
	
	public String getCommandLine(){
		return this.commandLine;
	}

	public String getCommand() {
		return command;
	}

	public String getParam(int n) {		
		int size = params.length;
		String p = "";
		// An index past the last field yields an empty string.
		if(n+1 < size){
			p = params[n+1];
		}
		return p;
	}
	
	public int getParamAmount(){
		// Counts the fields after the command; a command line must have been set or read first.
		return params.length - 1;
	}
	
	public byte[] getBytes(){
		byte[] commandLine = null;
		int length = 0;
		if(this.commandLine != null){
			try{
				// The line is encoded as UTF-8, with the platform charset as a fallback.
				commandLine = this.commandLine.getBytes("UTF-8");
			}catch(Exception e){
				commandLine = this.commandLine.getBytes();
			}
			length = commandLine.length;
		}
		// an empty command line is sent as a single line break
		byte[] data = new byte[CONTROL_HEAD_LEN + (length > 0 ? length : 1)];
		data[0] = (byte)((head>>>8) & 0xff);
		data[1] = (byte)(head);
		data[2] = version;
		data[3] = mode;
		// Only the first byte of the encoded separator is sent.
		byte[] sep = SystemUtil.string2Byte(separator);
		data[4] = sep[0];
		// The length bytes stay zero when fileLen is zero or negative; otherwise they are written
		// big-endian, e.g. 256 gives 00 00 00 00 00 00 01 00.
		if(fileLen > 0){
			data[5] = (byte)((fileLen & 0xff00000000000000L) >>> 56);
			data[6] = (byte)((fileLen & 0xff000000000000L)>>>48);
			data[7] = (byte)((fileLen & 0xff0000000000L) >>>40);
			data[8] = (byte)((fileLen & 0xff00000000L) >>>32);
			data[9] = (byte)((fileLen & 0xff000000L) >>>24);
			data[10] = (byte)((fileLen & 0xff0000L) >>>16);
			data[11] = (byte)((fileLen & 0xff00L) >>>8);
			data[12] = (byte)(fileLen & 0xffL);
		}
		if(length > 0) System.arraycopy(commandLine, 0, data, CONTROL_HEAD_LEN, length);
		else data[CONTROL_HEAD_LEN] = '\n';
		return data;
	}

	private short head = HEAD;
	private byte version = VERSION;
	private byte mode = ASCII_MODE;
	private long fileLen;
	private String command;
	private String[] params;
	private String commandLine;
	
	private static long parseFileLen(byte[] data,int offset){
		long fl=((data[5]&0xff)<<56)+((data[6]&0xff)<<48)+((data[7]&0xff)<<40)
				+((data[8]&0xff)<<32)+((data[9]&0xff)<<24)+((data[10]&0xff)<<16)
				+((data[11]&0xff)<<8)+(data[12]&0xff);
		return fl;
	}

	public static void main(String[] argc){
	}
}
