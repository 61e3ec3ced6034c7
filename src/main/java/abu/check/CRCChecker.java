/*
 * Shared base for the CRC checkers: genCheckCode dispatches on the way field to the subclass's
 * table or bit-by-bit routine, and check compares that result with an expected value.
 */
package abu.check;

public abstract class CRCChecker implements IChecker
{
	protected int way = WAY_CRC_LOOKUP_TABLE;
	public int genCheckCode(byte[] response, int offset, int size) throws Exception
	{
		int nCRC = 0;
		// Any value other than the two WAY constants reaches the throw.
		if (WAY_CRC_LOOKUP_TABLE == way)
		{
			nCRC = genCheckCode_LUT(response, offset, size);
		}
		else if (WAY_CRC_CALCULATE_ON_TIME == way)
		{
			nCRC = genCheckCode_COT(response, offset, size);
		}
		else throw new Exception("无效CRC方法:" + way);

		return nCRC;
	}

	protected abstract int genCheckCode_LUT(byte[] response, int offset, int size) throws Exception;

	protected abstract int genCheckCode_COT(byte[] response, int offset, int size);

	public boolean check(byte[] response, int offset, int size, int check) throws Exception
	{
		int code = genCheckCode(response, offset, size);
		// Exact int comparison, so the expected value must be in the range the subclass returns,
		// e.g. 0..255 for CRC8.
		if (check == code) return true;
		return false;
	}

	/**
	 * Only the way field changes.
	 */
	public void setWay(int way)
	{
		// Nothing is checked here; an unknown way only fails at the next genCheckCode.
		this.way = way;
	}

	public int getWay()
	{
		return this.way;
	}

	public static void main(String[] args) throws Exception
	{
		IChecker checker = CheckFactory.makeChecker(MODE_CRC8, WAY_CRC_LOOKUP_TABLE);
		
		byte[] msg = new byte[6]; {msg[0] = (byte)0x01; msg[1] = (byte)0x03; msg[2] = (byte)0x01; msg[3] = (byte)0x07; msg[4] = (byte)0x00; msg[5] = (byte)0x03;}
		int chkSum = checker.genCheckCode(msg, 0, 6);
		System.out.println("chkSum=[" + chkSum + "]");
	}

}
