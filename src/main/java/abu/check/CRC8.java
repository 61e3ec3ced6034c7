/*
 * Computes an 8-bit CRC with start value zero over a byte range, one byte at a time in order from
 * offset. It can use a 256-entry table or shift bit by bit with feedback value 49. The way field
 * inherited from CRCChecker decides which of the two genCheckCode runs.
 */
package abu.check;

public class CRC8 extends CRCChecker
{
	/**
	 * Lookup table for genCheckCode_LUT, one entry per index 0..255, held in CRCTable.
	 */
	private static final byte[] CRC8Table = new byte[]{0, 49, 98, 83, -60, -11, -90, -105, -71, -120, -37, -22, 125, 76, 31, 46, 67, 114, 33, 16, -121, -74, -27, -44, -6, -53, -104, -87, 62, 15, 92, 109, -122, -73, -28, -43, 66, 115, 32, 17, 63, 14, 93, 108, -5, -54, -103, -88, -59, -12, -89, -106, 1, 48, 99, 82, 124, 77, 30, 47, -72, -119, -38, -21, 61, 12, 95, 110, -7, -56, -101, -86, -124, -75, -26, -41, 64, 113, 34, 19, 126, 79, 28, 45, -70, -117, -40, -23, -57, -10, -91, -108, 3, 50, 97, 80, -69, -118, -39, -24, 127, 78, 29, 44, 2, 51, 96, 81, -58, -9, -92, -107, -8, -55, -102, -85, 60, 13, 94, 111, 65, 112, 35, 18, -123, -76, -25, -42, 122, 75, 24, 41, -66, -113, -36, -19, -61, -14, -95, -112, 7, 54, 101, 84, 57, 8, 91, 106, -3, -52, -97, -82, -128, -79, -30, -45, 68, 117, 38, 23, -4, -51, -98, -81, 56, 9, 90, 107, 69, 116, 39, 22, -127, -80, -29, -46, -65, -114, -35, -20, 123, 74, 25, 40, 6, 55, 100, 85, -62, -13, -96, -111, 71, 118, 37, 20, -125, -78, -31, -48, -2, -49, -100, -83, 58, 11, 88, 105, 4, 53, 102, 87, -64, -15, -94, -109, -67, -116, -33, -18, 121, 72, 27, 42, -63, -16, -93, -110, 5, 52, 103, 86, 120, 73, 26, 43, -68, -115, -34, -17, -126, -77, -32, -47, 70, 119, 36, 21, 59, 10, 89, 104, -1, -50, -99, -84};
	
	@Override
	protected int genCheckCode_LUT(byte[] response, int offset, int size)
	{
		int parity = 0x00000000;
		for (int pos = offset; pos < offset + size; pos ++)
		{
	        // Table entries and input bytes are signed, so parity can carry sign bits; masking the
	        // index keeps it within 0..255.
	        parity = CRCTable[(parity ^ response[pos]) & 0x000000FF];
	    }

        // Clears the sign extension left by the last table entry, so the result is 0..255.
        return (parity & 0x000000FF);
	}

	@Override
	protected int genCheckCode_COT(byte[] response, int offset, int size)
	{
		int crc = 0x00;
		for (int pos = offset; pos < offset + size; pos ++)
		{
			crc = getCRC(crc, response[pos]);
		}
		return (crc & 0x000000FF);
	}
	/**
	 * Eight MSB-first shifts, XORing 49 whenever bit 7 is set before the shift; e.g. crc 0 with
	 * byte 0x01 reaches 0x80 after seven shifts, then 0x100 ^ 49 = 0x131, low byte 49.
	 */
	private int getCRC(int crc8, byte nData)
	{
		crc8 ^= nData;
		for (int i=0;i<8;i++)
		{
			// Bits above bit 7, including sign bits from a negative byte, only move further up, so
			// the caller's final 0xFF mask removes them.
			if (0 != (crc8& 0x80)) crc8 = ((crc8<<1) ^ 49);
			else crc8 <<= 1;
		}
		return crc8;
	}
	/**
	 * Set in every mode, so a later setWay to the lookup table finds it.
	 */
	protected byte[] CRCTable = CRC8Table;

	CRC8()
	{
		// The superclass field initializer has already set way to the lookup-table value before
		// this runs.
		if (WAY_CRC_LOOKUP_TABLE == way)
		{
			CRCTable = CRC8Table;
		}
	}

	CRC8(int way)
	{
		this.way = way;
		if (WAY_CRC_LOOKUP_TABLE == way)
		{
			CRCTable = CRC8Table;
		}
	}
	
	public static void main(String[] args)
	{
		byte[] data = new byte[]{(byte)0x7e, 0x13,        0x00, 0x7e, (byte)0x9f};
		int crc = new CRC8().genCheckCode_LUT(data, 0, data.length);
		System.out.println(crc);
	}

}
