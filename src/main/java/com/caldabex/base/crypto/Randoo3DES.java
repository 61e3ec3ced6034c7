/*
 * Encrypts and decrypts whole byte arrays with Triple DES (ECB, PKCS5 padding) under one key built
 * into the class; each call creates its own Cipher, and any JCE failure is rethrown unchecked.
 */
package com.caldabex.base.crypto;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * 3DES加解密,使用本平台自己的密钥
 */
public class Randoo3DES {
	private static final byte[] KEY = "caldabex.base.randoo3des".getBytes();

	public byte[] encrypt(byte[] data) {
		return doFinal(Cipher.ENCRYPT_MODE, data);
	}

	public byte[] decrypt(byte[] data) {
		return doFinal(Cipher.DECRYPT_MODE, data);
	}

	private byte[] doFinal(int mode, byte[] data) {
		try {
			Cipher cipher = Cipher.getInstance("DESede/ECB/PKCS5Padding");
			cipher.init(mode, new SecretKeySpec(KEY, "DESede"));
			return cipher.doFinal(data);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
	}
}
