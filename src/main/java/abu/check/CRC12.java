/*
 * Computes a 12-bit CRC bit by bit: each byte enters the register's top bits, and the register is
 * cut to 12 bits after each byte; check compares against this value.
 */
package abu.check;

/**
 * CRC12: 多项式0x80F, 初值0, 高位在前, 只有逐位计算一种方法
 */
public class CRC12 implements IChecker
{
	public int genCheckCode(byte[] response, int offset, int size)
	{
		int crc = 0;
		for (int pos = offset; pos < offset + size; pos ++)
		{
			crc ^= (response[pos] & 0xFF) << 4;
			for (int i = 0; i < 8; i++)
			{
				if (0 != (crc & 0x800)) crc = (crc << 1) ^ 0x80F;
				else crc <<= 1;
			}
			crc &= 0xFFF;
		}
		return crc;
	}

	public boolean check(byte[] response, int offset, int size, int check)
	{
		return check == genCheckCode(response, offset, size);
	}
}
