/*
 * Checks that CheckFactory.makeChecker builds each checksum kind and way giving the standard check
 * value for the ASCII bytes of "123456789", and that check accepts it. An unknown kind gives null,
 * while an unknown way fails only when computing.
 */
package abu.check;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

public class CheckFactoryTest
{
	private static final byte[] DATA = "123456789".getBytes();

	private static void assertCode(int mode, int way, int expected) throws Exception
	{
		IChecker checker = CheckFactory.makeChecker(mode, way);
		assertEquals(expected, checker.genCheckCode(DATA, 0, DATA.length), "mode " + mode + " way " + way);
		assertTrue(checker.check(DATA, 0, DATA.length, expected));
	}

	@Test
	public void eachKindGivesItsCheckValue() throws Exception
	{
		int[] ways = {IChecker.WAY_CRC_LOOKUP_TABLE, IChecker.WAY_CRC_CALCULATE_ON_TIME};
		for (int way : ways)
		{
			assertCode(IChecker.MODE_CRC8, way, 0xA2);
			assertCode(IChecker.MODE_CCITTCRC16, way, 0x31C3);// CRC-16/XMODEM
			assertCode(IChecker.MODE_ANSICRC16, way, 0xBB3D);// CRC-16/ARC
		}
		assertCode(IChecker.MODE_CRC12, 0, 0xF5B);// CRC-12/DECT
		assertCode(IChecker.MODE_CRC32, 0, 0xCBF43926);
		// LRC: 和的补码, way为位宽
		assertCode(IChecker.MODE_LRC, 0, 0x23);
		assertCode(IChecker.MODE_LRC, 16, 0xFE23);
		// With no way argument, LRC gives the 8-bit value.
		assertEquals(0x23, CheckFactory.makeChecker(IChecker.MODE_LRC).genCheckCode(DATA, 0, DATA.length));
		// 0x80 以上的字节按无符号相加
		byte[] frame = {0x01, 0x03, (byte) 0x80, (byte) 0xFF, 0x7E, (byte) 0x9F, 0x00};
		// Unsigned sum 1+3+128+255+126+159+0 = 672 = 0x2A0, and 0x10000 - 0x2A0 = 0xFD60.
		assertEquals(0xFD60, CheckFactory.makeChecker(IChecker.MODE_LRC, 16).genCheckCode(frame, 0, frame.length));
		// 偏移与长度
		assertEquals(0x31, CheckFactory.makeChecker(IChecker.MODE_CRC8).genCheckCode(new byte[]{9, 1, 9}, 1, 1));
		// 逐位方式建的CRC8改用查表
		CRCChecker crc8 = (CRCChecker) CheckFactory.makeChecker(IChecker.MODE_CRC8, IChecker.WAY_CRC_CALCULATE_ON_TIME);
		crc8.setWay(IChecker.WAY_CRC_LOOKUP_TABLE);
		assertEquals(0xA2, crc8.genCheckCode(DATA, 0, DATA.length));
	}

	@Test
	public void unknownKindOrWayIsRefused()
	{
		assertNull(CheckFactory.makeChecker(0x1FF));
		// makeChecker accepts way 3; the failure comes from genCheckCode.
		IChecker checker = CheckFactory.makeChecker(IChecker.MODE_CCITTCRC16, 3);
		assertThrows(Exception.class, () -> checker.genCheckCode(DATA, 0, DATA.length));
	}
}
