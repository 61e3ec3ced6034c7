package jp.sourceforge.qrcode;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.ReaderException;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import jp.sourceforge.qrcode.data.QRCodeImage;
import jp.sourceforge.qrcode.exception.DecodingFailedException;

/**
 * Replacement for the QRCodeDecoder of the jp.sourceforge.qrcode library, which no package
 * registry serves. Holds only the member the project calls and hands the reading on to ZXing.
 */
public class QRCodeDecoder {
	/**
	 * @return the bytes held in the code
	 * @throws DecodingFailedException when the image holds no readable code
	 */
	public byte[] decode(QRCodeImage image) {
		int width = image.getWidth();
		int height = image.getHeight();
		int[] pixels = new int[width * height];
		for (int y = 0; y < height; y++) {
			for (int x = 0; x < width; x++) {
				pixels[y * width + x] = image.getPixel(x, y);
			}
		}
		Map<DecodeHintType, Object> hints = new HashMap<DecodeHintType, Object>();
		// The project draws each code alone on a white ground: read it as such a pure code.
		hints.put(DecodeHintType.PURE_BARCODE, Boolean.TRUE);
		// The codes hold UTF-8 text (the encoder marks it so).
		hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
			return text.getBytes(StandardCharsets.UTF_8);
		} catch (ReaderException e) {
			throw new DecodingFailedException(e.toString());
		}
	}
}
