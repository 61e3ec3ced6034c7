/*
 * Declares the checker contract and its constants: CRC modes are MODE_CRC plus 1 to 5, which keeps
 * them apart from MODE_LRC, and the WAY values choose table lookup or per-bit calculation in
 * CRCChecker.
 */
package abu.check;

public interface IChecker
{
	public static final int MODE_LRC = 0x00000001;
	public static final int MODE_CRC = 0x00000100;
	public static final int MODE_CRC8 = MODE_CRC + 0x00000001;
	public static final int MODE_CRC12 = MODE_CRC + 0x00000002;
	public static final int MODE_CCITTCRC16 = MODE_CRC + 0x00000003;
	public static final int MODE_ANSICRC16 = MODE_CRC + 0x00000004;
	public static final int MODE_CRC32 = MODE_CRC + 0x00000005;

	public static final int WAY_CRC_LOOKUP_TABLE = 0x00000001;
	public static final int WAY_CRC_CALCULATE_ON_TIME = 0x00000002;

	public int genCheckCode(byte[] response, int offset, int size) throws Exception;

	public boolean check(byte[] response, int offset, int size, int check) throws Exception;
}
