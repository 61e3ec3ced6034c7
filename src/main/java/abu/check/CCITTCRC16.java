/*
 * Computes a most-significant-bit-first CRC-16 (polynomial 0x1021, start 0) over a byte range, by
 * table lookup or bit by bit, both with the same result; the constructor stores the choice in the
 * inherited way.
 */
package abu.check;

/**
 * CCITT CRC16: 多项式0x1021, 初值0, 高位在前
 */
public class CCITTCRC16 extends CRCChecker
{
	private static final int[] CRC16Table = new int[256];
	static
	{
		for (int i = 0; i < 256; i++)
		{
			CRC16Table[i] = getCRC(0, (byte)i);
		}
	}

	@Override
	protected int genCheckCode_LUT(byte[] response, int offset, int size)
	{
		int crc = 0;
		for (int pos = offset; pos < offset + size; pos ++)
		{
			// crc grows past 16 bits here; only bits 8 to 15 reach the index, and the final mask
			// drops the rest.
			crc = (crc << 8) ^ CRC16Table[((crc >> 8) ^ response[pos]) & 0xFF];
		}
		return (crc & 0xFFFF);
	}

	@Override
	protected int genCheckCode_COT(byte[] response, int offset, int size)
	{
		int crc = 0;
		for (int pos = offset; pos < offset + size; pos ++)
		{
			crc = getCRC(crc, response[pos]);
		}
		return (crc & 0xFFFF);
	}

	private static int getCRC(int crc16, byte nData)
	{
		crc16 ^= (nData & 0xFF) << 8;
		for (int i = 0; i < 8; i++)
		{
			if (0 != (crc16 & 0x8000)) crc16 = ((crc16 << 1) ^ 0x1021);
			else crc16 <<= 1;
		}
		return crc16 & 0xFFFF;
	}

	CCITTCRC16(int way)
	{
		this.way = way;
	}
}
