package jp.sourceforge.qrcode.data;

/**
 * Replacement for the QRCodeImage interface of the jp.sourceforge.qrcode library, which no
 * package registry serves: the image that QRCodeDecoder reads, handed on to ZXing.
 */
public interface QRCodeImage {
	int getWidth();

	int getHeight();

	/**
	 * @return the RGB colour of the pixel
	 */
	int getPixel(int x, int y);
}
