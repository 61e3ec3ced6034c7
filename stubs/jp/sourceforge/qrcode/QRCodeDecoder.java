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
		hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
		// Read as ISO-8859-1 so that each character gives back one byte of the code.
		hints.put(DecodeHintType.CHARACTER_SET, StandardCharsets.ISO_8859_1.name());
		try {
			String text = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
					new RGBLuminanceSource(width, height, pixels))), hints).getText();
			return text.getBytes(StandardCharsets.ISO_8859_1);
		} catch (ReaderException e) {
			throw new DecodingFailedException(e.toString());
		}
	}
}
