/*
 * Wraps java.util.zip.CRC32; the unsigned 32-bit result is cast to int, so values above 0x7FFFFFFF
 * come back negative.
 */
package abu.check;

/**
 * CRC32: 标准CRC32(与zip相同)
 */
public class CRC32 implements IChecker
{
	public int genCheckCode(byte[] response, int offset, int size)
	{
		java.util.zip.CRC32 crc = new java.util.zip.CRC32();
		crc.update(response, offset, size);
		return (int)crc.getValue();
	}

	public boolean check(byte[] response, int offset, int size, int check)
	{
		return check == genCheckCode(response, offset, size);
	}
}
