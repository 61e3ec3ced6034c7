package jp.sourceforge.qrcode.exception;

/**
 * Replacement for the exception of the jp.sourceforge.qrcode library, which no package registry
 * serves: thrown by QRCodeDecoder when ZXing finds or reads no code in the image.
 */
public class DecodingFailedException extends IllegalArgumentException {
	public DecodingFailedException(String message) {
		super(message);
	}

	private static final long serialVersionUID = 1L;
}
