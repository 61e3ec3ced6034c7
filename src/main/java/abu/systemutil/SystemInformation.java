/*
 * Reads the OS name and native encoding, and finds a MAC address. It runs "ipconfig /all" on
 * Windows or "ifconfig eth0" elsewhere, then scans the output for the first line with a known
 * label. It returns null if no line matches.
 */
package abu.systemutil;

import java.io.BufferedReader;
import java.io.InputStreamReader;

/**
 * 系统信息
 */
public class SystemInformation {
	/**
	 * 获得操作系统名称
	 * @return 操作系统名称
	 */
	public static String getOSName(){
		return System.getProperties().getProperty("os.name");
	}
	
	/**
	 * 获得系统默认的字符集
	 * @return 字符集名称
	 */
	public static String getDefaultCharset(){
		return System.getProperty("sun.jnu.encoding");
	}
	
	/**
	 * 获取Mac地址
	 * @return Mac地址
	 * @throws Exception
	 */
	public static String getMacAddress() throws Exception{
		String os = getOSName();
		String mac = null;
		String macID = null;
		String macIDCHN = null;
		String macIDEther = null;
		String cmd = null;
		
		if (os.startsWith("Windows")) {
			cmd = "ipconfig /all";
			macID = "physical address";
			macIDCHN = "物理地址";
		} else {
			cmd = "ifconfig eth0";
			macID = "hwaddr";
			macIDEther = "ether ";
			macIDCHN = "物理地址";
		}
		
		Process process = Runtime.getRuntime().exec(cmd);
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(process.getInputStream(), getDefaultCharset()));
		String line = null;
		int index = -1;
		while ((line = bufferedReader.readLine()) != null) {
			// Lower-casing the line lets "Physical Address" or "HWaddr" match the lower-case
			// labels.
			index = line.toLowerCase().indexOf(macID);

			if (index == -1) {
				index = line.indexOf(macIDCHN);
			}

			// Current Linux ifconfig prints "ether 00:11:22:33:44:55" instead of "HWaddr".
			if (index == -1 && macIDEther != null) {
				index = line.toLowerCase().indexOf(macIDEther);
			}
		    
			if (index >= 0) {
				if (os.startsWith("Windows")) {
					// On Windows the value is everything after the first colon, trimmed.
					index = line.indexOf(":");
					if (index >= 0) {
						mac = line.substring(index+1).trim();
					}
				} else {
					// Splits the line from the label onward on whitespace and takes the second
					// token. For example, "HWaddr 00:11:22:33:44:55" gives "00:11:22:33:44:55".
					String s[] = line.substring(index).split("\\s");
					if(s.length>1){
						mac = s[1].trim();
					}
				}

				break;
			}
		}
		bufferedReader.close();
		return mac;
	}
	
    public static void main (String[] args) throws Exception
    {
		System.out.println("Mac:" + getMacAddress());
    }
}
