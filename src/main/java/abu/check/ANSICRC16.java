/*
 * Computes a reflected CRC-16 (polynomial 0xA001, start 0) over response[offset, offset+size). It
 * works either through a 256-entry table filled once at class load or bit by bit, and both give
 * the same value; the constructor stores the chosen method in the inherited way.
 */
package abu.check;

/**
 * ANSI CRC16: 多项式0x8005(反序0xA001), 初值0, 低位在前
 */
public class ANSICRC16 extends CRCChecker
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
			crc = (crc >>> 8) ^ CRC16Table[(crc ^ response[pos]) & 0xFF];
		}
		return crc;
	}

	@Override
	protected int genCheckCode_COT(byte[] response, int offset, int size)
	{
		int crc = 0;
		for (int pos = offset; pos < offset + size; pos ++)
		{
			crc = getCRC(crc, response[pos]);
		}
		return crc;
	}

	private static int getCRC(int crc16, byte nData)
	{
		crc16 ^= nData & 0xFF;
		for (int i = 0; i < 8; i++)
		{
			if (0 != (crc16 & 0x0001)) crc16 = (crc16 >>> 1) ^ 0xA001;
			else crc16 >>>= 1;
		}
		return crc16;
	}

	ANSICRC16(int way)
	{
		this.way = way;
	}
}
