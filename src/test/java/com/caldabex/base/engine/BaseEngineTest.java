/*
 * Drives BaseEngine's static QR code handlers, which read their inputs from a Message's "in"
 * section and write results to "out". makeQRCode writes an image into the configured folder and
 * registers a session in qrcodeMap. qrcodeWait blocks on that session until qrcodeScan decodes the
 * scanned text, answers the content and removes both the session and the image. The folder comes
 * from a system setting written before the tests run.
 */
package com.caldabex.base.engine;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;

import abu.pool.net.message.Message;
import abu.systemutil.SystemUtil;

import com.caldabex.base.qrcode.RQRCode;
import com.caldabex.base.util.TestDatabase;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Path;
import java.util.Calendar;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.Timeout;
import org.junit.jupiter.api.io.TempDir;

@Timeout(60)
class BaseEngineTest {
	@TempDir
	static Path dir;

	/** 图片目录来自 T_SYS_CONFIG 的 SYSTEM/QRCODE/SAVE_DIR, 由 BaseEngine 载入的 Base 读入 */
	@BeforeAll
	static void qrcodeDir() throws Exception {
		TestDatabase.systemSetting("QRCODE", "SAVE_DIR", dir.toString());
	}

	/** Reads the image as a phone's scanner would. */
	static String scan(String path) throws Exception {
		BufferedImage img = ImageIO.read(new File(path));
		// Reads all pixels as packed ARGB ints row by row, with the image width as the scan size,
		// as RGBLuminanceSource expects.
		int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(img.getWidth(), img.getHeight(), pixels)))).getText();
	}

	@Test
	void scanOfMadeCodeAnswersContentAndWakesWait() throws Exception {
		Message made = new Message();
		made.set("in", "content", "order-1024");
		BaseEngine.makeQRCode(made);
		String sessionId = (String) made.get("out", "sessionId");
		String path = (String) made.get("out", "qrcodeFile");
		assertEquals(dir.toFile(), new File(path).getParentFile());
		// The encoded text is the content followed by "&sessionId=" and the session id.
		assertEquals("order-1024&sessionId=" + sessionId, BaseEngine.qrcodeMap.get(sessionId).decodeQRCode());

		Message waited = new Message();
		waited.set("in", "sessionId", sessionId);
		Thread waiter = new Thread(() -> {
			try {
				BaseEngine.qrcodeWait(waited);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
		waiter.start();
		// Scanning waits until the waiter thread shows TIMED_WAITING, taken as qrcodeWait having
		// started its timed wait, so the scan has to wake it rather than arrive first.
		while (waiter.getState() != Thread.State.TIMED_WAITING) {
			Thread.sleep(10);
		}
		Message scanned = new Message();
		scanned.set("in", "data", scan(path));
		BaseEngine.qrcodeScan(scanned);
		// join returns only after qrcodeWait has finished, so waited.out.scaned is set by then.
		waiter.join();
		assertEquals("order-1024", scanned.get("out", "content"));
		assertEquals(true, waited.get("out", "scaned"));
		// A successful scan deletes the image file as well as the session.
		assertFalse(new File(path).exists());
		// 扫描过的二维码已移除
		assertEquals("该二维码已经失效或不存在", assertThrows(Exception.class, () -> BaseEngine.qrcodeScan(scanned)).getMessage());
	}

	@Test
	void urlCodeHoldsPlainUrl() throws Exception {
		Message msg = new Message();
		// The URL mixes ASCII with Chinese characters to check that the encoding keeps the
		// original text.
		msg.set("in", "url", "http://example.test/取件?id=5581");
		BaseEngine.makeQRURL(msg);
		// 非 ASCII 的文字, 别的扫描器读出的也是原文
		assertEquals("http://example.test/取件?id=5581", scan((String) msg.get("out", "qrcodeFile")));
		// Removes the session so it does not stay in the shared static map for other tests.
		BaseEngine.qrcodeMap.remove(msg.get("out", "sessionId"));
	}

	@Test
	void everyDrawnCodeDecodes() throws Exception {
		// 这些内容的图像, 解码器曾读不出
		for (String id : new String[] { "809775364834", "859960318649", "968083830083", "123959430850" }) {
			// A fresh RQRCode per content; each drawn image must decode back to exactly the
			// encoded text.
			RQRCode qrcode = new RQRCode(dir.toString());
			qrcode.encodeQRCode("order-1024 h1&sessionId=" + id, false, false);
			assertEquals("order-1024 h1&sessionId=" + id, qrcode.decodeQRCode());
		}
	}

	@Test
	void currentAnswersDateAndWeek() {
		Message msg = new Message();
		BaseEngine.getCurrent(msg);
		assertEquals(SystemUtil.getCurrentDate(), msg.get("out", "now"));
		assertEquals(Calendar.getInstance().get(Calendar.WEEK_OF_YEAR), msg.get("out", "currentWeek"));
	}

	@Test
	void handlersRefuseBadInput() {
		Message msg = new Message();
		msg.set("in", "content", "");
		msg.set("in", "sessionId", "0");
		msg.set("in", "data", "not-a-code");
		assertEquals("二维码内容为空", assertThrows(Exception.class, () -> BaseEngine.makeQRCode(msg)).getMessage());
		assertEquals("二维码url为空", assertThrows(Exception.class, () -> BaseEngine.makeQRURL(msg)).getMessage());
		// Session "0" was never registered, so qrcodeWait refuses at once instead of blocking.
		assertEquals("该二维码已经失效", assertThrows(Exception.class, () -> BaseEngine.qrcodeWait(msg)).getMessage());
		// "not-a-code" is not a known session payload, so qrcodeScan must throw.
		assertThrows(Exception.class, () -> BaseEngine.qrcodeScan(msg));
	}
}
