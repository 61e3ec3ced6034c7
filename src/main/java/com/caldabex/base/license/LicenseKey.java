/*
 * Reads the "key" entry of the LICENSEKEY config file, Base64-decodes it and decrypts it with
 * Randoo3DES; Setting uses the resulting text as its RSA key.
 */
package com.caldabex.base.license;

import abu.crypto.Base64Util;
import abu.systemutil.ConfigFile;

import com.caldabex.base.crypto.Randoo3DES;

/**
 * 读取license Key单元
 */
public class LicenseKey {

	private ConfigFile configFile = new ConfigFile("LICENSEKEY");

	public LicenseKey(String name) {
		this.configFile = new ConfigFile("LICENSEKEY");
	}

	public LicenseKey() {
		this("LICENSEKEY");
	}

	public String getLicenseKey() throws Exception {
		String encryptedLicenseKey = this.configFile.getProperty("key");
		if (encryptedLicenseKey == null) {
			// A missing "key" entry stops here, before any decoding is tried.
			throw new Exception("LICENSEKEY could not be found!");
		}

		byte[] keyData = Base64Util.decode(encryptedLicenseKey);
		byte[] licenseKeyData = new Randoo3DES().decrypt(keyData);
		// new String uses the platform default charset to read the decrypted bytes.
		String result = new String(licenseKeyData);
		return result;
	}

}
