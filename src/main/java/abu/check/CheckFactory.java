/*
 * Maps a MODE constant and a way to a new checker; the one-argument form passes way 0 for LRC and
 * the lookup-table way for every other type.
 */
package abu.check;

public class CheckFactory
{
	public static IChecker makeChecker(int type)
	{
		// LRC的way是位宽, 0取默认的8位
		return makeChecker(type, type == IChecker.MODE_LRC ? 0 : IChecker.WAY_CRC_LOOKUP_TABLE);
	}

	public static IChecker makeChecker(int type, int way)
	{
		IChecker checker = null;
		switch(type)
		{
			case IChecker.MODE_LRC:
				// Zero keeps LRCChecker's default width of 8.
				if(way == 0)
				{
					checker = new LRCChecker();
				}
				else
					checker = new LRCChecker(way);// for LRC, way is the width in bits
				break;

			case IChecker.MODE_CRC8:
				checker = new CRC8(way);
				break;
			// CRC12 and CRC32 are built without the way argument.
			case IChecker.MODE_CRC12:
				checker = new CRC12();
				break;
			case IChecker.MODE_CCITTCRC16:
				checker = new CCITTCRC16(way);
				break;
			case IChecker.MODE_ANSICRC16:
				checker = new ANSICRC16(way);
				break;
			case IChecker.MODE_CRC32:
				checker = new CRC32();
				break;
			// Unknown types fall through, so the method returns null.
			default:
				break;
		}
		return checker;
	}

	public static void main(String[] args) throws Exception
	{
		// MODE_CRC8 is built with the lookup-table way.
		IChecker checker = makeChecker(IChecker.MODE_CRC8);
		// Elements not assigned stay zero, as Java fills new arrays with zeros.
		byte[] data = new byte[13]; {data[0] = 0x00; data[1] = (byte)0x00; data[2] = (byte)0x03; data[3] = (byte)0x13; data[4] = (byte)0x06; data[8] = 1; }
		int crc = checker.genCheckCode(data, 0, data.length);
		System.out.println(crc);
	}
}
