/*
 * Holds an RSA private key that setPIK parses from Base64 PKCS#8 text and that must be set before
 * decryptByPIK is called; decryptByPIK decrypts the ciphertext in modulus-sized blocks and joins
 * their plaintexts.
 */
package abu.crypto;

import java.io.ByteArrayOutputStream;
import java.security.KeyFactory;
import java.security.interfaces.RSAPrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * RSA解密,私钥为Base64的PKCS8文本
 */
public class RSA {
	private RSAPrivateKey privateKey;

	public void setPIK(String key) throws Exception {
		KeyFactory factory = KeyFactory.getInstance("RSA");
		privateKey = (RSAPrivateKey) factory.generatePrivate(new PKCS8EncodedKeySpec(Base64Util.decode(key)));
	}

	//按密钥长度分块解密
	public byte[] decryptByPIK(byte[] data) throws Exception {
		Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		cipher.init(Cipher.DECRYPT_MODE, privateKey);
		// Block size is the modulus length in bytes, e.g. 2048 bits gives 256; the last block
		// takes whatever remains.
		int block = privateKey.getModulus().bitLength() / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for(int i = 0; i < data.length; i += block) {
			out.write(cipher.doFinal(data, i, Math.min(block, data.length - i)));
		}
		return out.toByteArray();
	}
}
