/*
 * Holds one process's license settings in a singleton. initialize decrypts the setting file with
 * the RSA key from LicenseKey, parses its name=value lines into a map, and checks that the file's
 * SN matches one built from this machine's MAC address. The query methods only read that map, so
 * they see an empty map until initialize has run.
 */
package com.caldabex.base.license;

import abu.configlib.ConfigLib;
import abu.crypto.Base64Util;
import abu.crypto.RSA;
import abu.systemutil.SystemInformation;
import abu.systemutil.SystemUtil;

import com.caldabex.base.crypto.Randoo3DES;
import com.caldabex.base.util.Base;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class Setting extends Base {
	
	//单例
	private static Setting instance = new Setting();
	
	private HashMap<String, String> settings = new HashMap<>();
	/**
	 * Expiry moment in milliseconds. It is 0 until isExPired first finds a date, and once set it
	 * is reused for every later call, whatever name is passed.
	 */
	private long expireTime;
						
	private Setting() {
		
	}
			
	public static Setting getSetting() {
		return instance;
	}
	
	public void initialize() throws Exception {
		LicenseKey licenseKey = new LicenseKey();
		String settingPath = ConfigLib.getInstance().getSystemItemValue("DEV", "SETTING_PATH");
		if(settingPath == null) {
			throw new Exception("Setting path is not configured!");
		}
		
		RSA rsa = new RSA();
		rsa.setPIK(licenseKey.getLicenseKey());
		
		byte[] filecontent = Base64Util.fileToByte(settingPath);
		byte[] decodedData = rsa.decryptByPIK(filecontent);
		String decoded = new String(decodedData);
		
		//parse configured data
		String[] lines = decoded.split("\n");
		for(String line : lines) {
			// Only the text before the first '=' and between the first and second '=' is kept, so
			// "A=b=c" stores b for A. Lines without '=' are skipped, and a repeated name keeps its
			// last value. trim also drops a trailing carriage return.
			String[] parts = line.split("=");
			if(parts != null && parts.length >= 2) {
				settings.put(parts[0].trim(), parts[1].trim());
			}
		}
		
		String SN = settings.get("SN");
		if(SN == null) {
			throw new Exception("No SN is configured in setting file");
		}
		
		String macAddress = makeSN();
		// The stored SN must equal the exact string makeSN builds on this machine from its MAC
		// address.
		if(!SN.equals(macAddress)) {
			throw new Exception("SN is invalid, please contact vendor!");
		}
	}
	
	@Override
	public String toString() {
		String content = "";
		for(String name : settings.keySet()) {
			content += name + "=" + settings.get(name) + "\n";
		}
		return content;
	}
	
	public String get(String name) {
		return settings.get(name);
	}
	
	public List<String> getAllValues() {
		return getValuesByPartName(null);
	}
	
	public List<String> getValuesByPartName(String partName) {
		boolean all = false;
		// A null or empty prefix selects every value. The order follows the HashMap and is not
		// fixed.
		if(partName == null || partName.isEmpty()) {
			all = true;
		}
		List<String> values = new ArrayList<>();
		for(String name : settings.keySet()) {
			if(all || name.startsWith(partName)) {
				values.add(settings.get(name));
			}
		}
		return values;
	}
	
	public boolean checkValue(String n, String v) {
		String value = settings.get(n);
		if(value == null || !value.equals(v)) {
			return false;
		}
		
		return true;
	}
	
	//如果到期就返回true，否则都返回false
	public boolean isExPired(String name) {
		final String expiredDate = settings.get(name);
		
		// A missing entry counts as not expired. Otherwise the result is true only when the
		// current time is strictly after the stored moment.
		if(expiredDate == null) {
			return false;
		} else {
			if(expireTime == 0) {
				expireTime = SystemUtil.getSpecifiedTimeInMillis(expiredDate);
			}
			
			Calendar calendar = Calendar.getInstance();
			if(calendar.getTimeInMillis() > expireTime) {
				return true;
			} else {
				return false;
			}
		}
	}
	
	public String makeSN() throws Exception {
		String mac = SystemInformation.getMacAddress();
		Randoo3DES rd3des = new Randoo3DES();
		byte[] encrypted = rd3des.encrypt(mac.getBytes());
		return Base64Util.encode(encrypted);
	}
	
	public String decodeSN() throws Exception {
		String SN = settings.get("SN");
		if(SN == null) {
			throw new Exception("Item SN not found in setting map");
		}
		byte[] sn = Base64Util.decode(SN);
		Randoo3DES rd3des = new Randoo3DES();		
		byte[] decryptedData = rd3des.decrypt(sn);
		return new String(decryptedData);
	}
	
	public static void main(String[] args) throws Exception {
		// Prints the SN for the machine it runs on, which is the value the setting file's SN line
		// must hold.
		Setting setting = new Setting();
		String SN = setting.makeSN();
		System.out.println(SN);
	}
}
