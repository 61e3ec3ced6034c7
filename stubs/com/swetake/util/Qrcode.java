package com.swetake.util;

import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.google.zxing.qrcode.encoder.ByteMatrix;
import com.google.zxing.qrcode.encoder.Encoder;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

/**
 * Replacement for the Qrcode class of the swetake QR code library, which no package registry
 * serves. Holds only the members the project calls and hands the encoding on to ZXing.
 */
public class Qrcode {
	public void setQrcodeErrorCorrect(char errorCorrect) {
		this.errorCorrect = ErrorCorrectionLevel.valueOf(String.valueOf(errorCorrect));
	}

	/**
	 * ZXing picks the mode itself from the data; any mode reads back as the same bytes.
	 */
	public void setQrcodeEncodeMode(char encodeMode) {
	}

	public void setQrcodeVersion(int version) {
		this.version = version;
	}

	/**
	 * @return the modules of the code, indexed [x][y], true for black
	 */
	public boolean[][] calQrcode(byte[] data) {
		Map<EncodeHintType, Object> hints = new HashMap<EncodeHintType, Object>();
		// The project hands in UTF-8 text; the code says so (ECI), so readers give back that text.
		hints.put(EncodeHintType.CHARACTER_SET, StandardCharsets.UTF_8.name());
		if (version > 0) {
			hints.put(EncodeHintType.QR_VERSION, version);
		}
		ByteMatrix matrix;
		try {
			// The bytes are read as UTF-8 text, so bytes that are not valid UTF-8 change, where
			// swetake encodes them as given.
			matrix = Encoder.encode(new String(data, StandardCharsets.UTF_8), errorCorrect, hints).getMatrix();
		} catch (WriterException e) {
			throw new IllegalArgumentException(e);
		}
		boolean[][] modules = new boolean[matrix.getWidth()][matrix.getHeight()];
		for (int x = 0; x < matrix.getWidth(); x++) {
			for (int y = 0; y < matrix.getHeight(); y++) {
				modules[x][y] = matrix.get(x, y) == 1;
			}
		}
		return modules;
	}

	private ErrorCorrectionLevel errorCorrect = ErrorCorrectionLevel.M;
	private int version;
}
