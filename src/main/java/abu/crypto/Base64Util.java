/*
 * Static Base64 helpers: decode uses the MIME decoder, which ignores line breaks and other
 * characters outside the alphabet, while encode writes the basic alphabet on one line.
 */
package abu.crypto;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Base64;

/**
 * Base64编码工具
 */
public class Base64Util {

	public static byte[] decode(String text) {
		return Base64.getMimeDecoder().decode(text);
	}

	public static String encode(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	//读取文件的全部内容
	public static byte[] fileToByte(String fileName) throws Exception {
		return Files.readAllBytes(Paths.get(fileName));
	}
}
