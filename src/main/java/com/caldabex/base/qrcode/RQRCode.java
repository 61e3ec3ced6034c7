/*
 * Renders text as a QR code image on disk and reads it back. The constructor fixes the output
 * path. encodeQRCode can append this instance's sessionId and can 3DES-encrypt and then
 * Base64-encode the bytes before it draws them and writes the file. decodeQRCode reads that same
 * path and undoes encryption according to the last encodeQRCode call on this object, so encode
 * must run first. The static helpers share one cipher, so text from a scan can be turned back into
 * plaintext and a sessionId.
 */
package com.caldabex.base.qrcode;

import abu.crypto.Base64Util;
import abu.pool.lock.SyncObject;
import abu.systemutil.SystemUtil;

import com.caldabex.base.crypto.Randoo3DES;
import com.swetake.util.Qrcode;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;

import jp.sourceforge.qrcode.QRCodeDecoder;
import jp.sourceforge.qrcode.data.QRCodeImage;
import jp.sourceforge.qrcode.exception.DecodingFailedException;

/**
 * 生成二维码及解析二维码
 *
 */
public class RQRCode extends SyncObject {
	/**
	 * @param saveDir 二维码保存所在目录
	 */
	public RQRCode(String saveDir) {
		this(saveDir, null);
	}
	
	/**
	 * @param saveDir 二维码保存所在目录
	 * @param saveFile 二维码文件名称
	 */
	public RQRCode(String saveDir, String saveFile) {
		StringBuilder sb = new StringBuilder(saveDir);
		sb.append(File.separator);
		// With no name, a random name with .png is used. A name without a dot gets .png appended.
		// Otherwise the text after the last dot becomes imageType, e.g. "code.jpg" gives "jpg".
		if(saveFile == null) {
			imageType = "png";
			sb.append(SystemUtil.getRandomNumStr()).append(".").append(imageType);
		} else {
			sb.append(saveFile);
			int dotIdx = saveFile.lastIndexOf(".");
			if(dotIdx < 0) {
				imageType = "png";
				sb.append(".").append(imageType);
			} else {
				imageType = saveFile.substring(dotIdx+1);
			}
		}
		savePath = sb.toString();
	}
	
	/**
	 * @param content 二维码内容
	 * @param appendSessionId 是否把sessionId拼到二维码内容结尾
	 * @param withEncrypt 二维码内容是否做3DES加密
	 * @throws Exception
	 */
	public void encodeQRCode(String content, boolean appendSessionId, boolean withEncrypt) throws Exception {
		encodeQRCode(content, appendSessionId, "png", 7, null, withEncrypt);
	}
	
	/**
	 * @param content 二维码内容
	 * @param appendSessionId 是否把sessionId拼到二维码内容结尾
	 * @param logoPath Logo图像路径
	 * @param withEncrypt 二维码内容是否做3DES加密
	 * @throws Exception
	 */
	public void encodeQRCode(String content, boolean appendSessionId, String logoPath, boolean withEncrypt) throws Exception {
		encodeQRCode(content, appendSessionId, "png", 7, logoPath, withEncrypt);
	}
	
	/**
	 * 生成二维码
	 * @param content 二维码内容
	 * @param appendSessionId 是否把sessionId拼到二维码内容结尾
	 * @param imgType 二维码文件类型
	 * @param size 二维码图像尺寸
	 * @param logoPath Logo图像路径
	 * @param withEncrypt 二维码内容是否做3DES加密
	 * @throws Exception
	 */
	public void encodeQRCode(String content, boolean appendSessionId, String imgType,
			int size, String logoPath, boolean withEncrypt) throws Exception {
		// The field keeps the content before the sessionId suffix, so getContent returns it
		// without the suffix.
		this.content = content;
		Qrcode qrcodeHandler = new Qrcode();
		qrcodeHandler.setQrcodeErrorCorrect('M');
		qrcodeHandler.setQrcodeEncodeMode('B');
		qrcodeHandler.setQrcodeVersion(7);
		// The suffix goes at the end because getSessionIdByContent takes everything after the
		// marker.
		if(appendSessionId) {
			content += "&sessionId=" + sessionId;
		}
		byte[] contentBytes = content.getBytes("utf-8");
		this.encrypted = withEncrypt;
		// When encrypting, the bytes drawn are the UTF-8 of the Base64 text of the ciphertext,
		// which is the form decodeContent expects.
		if(withEncrypt) {
			contentBytes = Base64Util.encode(crypto.encrypt(contentBytes)).getBytes("utf-8");
		}
		// The side grows by 12 px per size step from 67, so size 7 gives 67 + 72 = 139 px.
		int imgSize = 67 + 12 * (size - 1);
		BufferedImage bufImg = new BufferedImage(imgSize, imgSize, BufferedImage.TYPE_INT_RGB);
		Graphics2D gs = bufImg.createGraphics();
		gs.setBackground(Color.WHITE);
		gs.clearRect(0, 0, imgSize, imgSize);

		gs.setColor(Color.BLACK);
		// 生成二维码信息
		if (contentBytes.length > 0 && contentBytes.length < 120) {
			// Only 1 to 119 bytes are drawn. Each true cell becomes a 3x3 black square after a 2
			// px margin, e.g. cell j=10, i=4 fills x 32..34 and y 14..16.
			boolean[][] codeOut = qrcodeHandler.calQrcode(contentBytes);
			for (int i = 0; i < codeOut.length; i++) {
				for (int j = 0; j < codeOut.length; j++) {
					if (codeOut[j][i]) {
						gs.fillRect(j * 3 + 2, i * 3 + 2, 3, 3);
					}
				}
			}
		} else {
			throw new Exception("QRCode content bytes length = "
					+ contentBytes.length + " not in [0, 120].");
		}
		// The logo is scaled to 49x30 at (44,55), over the modules.
		if (logoPath != null && !logoPath.isEmpty()) {
			Image img = ImageIO.read(new File(logoPath));
			gs.drawImage(img, 44, 55, 49, 30, null);
		}
		gs.dispose();
		bufImg.flush();
		File imgFile = new File(savePath);
		// 生成二维码QRCode图片
		ImageIO.write(bufImg, imgType, imgFile);
	}
	
	/**
	 * 将字符串解密为明文
	 */
	public static String decodeContent(String content) {
		byte[] contentBytes = Base64Util.decode(content);
		return SystemUtil.byte2String(crypto.decrypt(contentBytes), "utf-8");
	}
	
	/**
	 * 从明文中获取sessionId
	 */
	public static String getSessionIdByContent(String content) {
		// The marker "sessionId=" is 10 characters long, so "a=1&sessionId=831" gives "831". If
		// the marker is absent, the method returns null.
		int idx = content.indexOf("sessionId=");
		if(idx < 0) {
			return null;
		}
		return content.substring(idx+10);
	}
	
	/**
	 * 解码QRCode图像，返回明文内容
	 * @return 解码后的二维码内容，明文
	 */
	public String decodeQRCode() {
		File imageFile = new File(savePath);
		BufferedImage bufImg = null;
		String content = null;
		try {
			bufImg = ImageIO.read(imageFile);
			QRCodeDecoder decoder = new QRCodeDecoder();
			byte[] contentBytes = decoder.decode(new BufferedImageSource(bufImg));
			// Whether to decrypt follows the flag from the last encode on this object, not
			// anything in the image.
			if(encrypted) {
				contentBytes = crypto.decrypt(Base64Util.decode(new String(contentBytes, "utf-8")));
			}
			content = new String(contentBytes, "utf-8");
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DecodingFailedException e) {
			e.printStackTrace();
		}
		// Null when the file can't be read or decoding fails; the stack trace is only printed.
		return content;
	}
	
	public String getSessionId() {
		return sessionId;
	}
	
	public boolean needEncrypted() {
		return encrypted;
	}
	
	public String getSavePath() {
		return savePath;
	}
	
	public String getContent() {
		return content;
	}

	final class BufferedImageSource implements QRCodeImage {
		public BufferedImageSource(BufferedImage bufImg) {
			this.image = bufImg;
		}

		public final int getHeight() {
			return image.getHeight();
		}

		public final int getPixel(int x, int y) {
			return image.getRGB(x, y);
		}

		public final int getWidth() {
			return image.getWidth();
		}
		
		private BufferedImage image;
	}
	
	private String savePath;
	private String imageType;
	/**
	 * Set once per instance and used by RQRCodeMap as the key.
	 */
	private String sessionId = SystemUtil.getRandomNumStr();
	private String content;
	private boolean encrypted;
	/**
	 * Static, so decodeContent and every instance use one cipher object.
	 */
	private static Randoo3DES crypto = new Randoo3DES();
}
