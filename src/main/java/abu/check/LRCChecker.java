package abu.check;

public class LRCChecker implements IChecker
{
	private int width = 8;

	public LRCChecker()
	{}

	public LRCChecker(int width)
	{
		this.width = width;
	}

	public boolean check(byte[] response, int offset, int size, int check) throws Exception
	{
		boolean result = false;
		int nCalCRC = genCheckCode(response, offset, size);
		// Only the bits of the configured width of the expected value are compared.
		if(nCalCRC == (check & genWidthCode()))
		{
			result = true;
		}
		else
		{
			result = false;
		}
		return result;
	}

	// two's complement of the byte sum, masked to the configured width
	public int genCheckCode(byte[] response, int offset, int size) throws Exception
	{
		int CRC = 0;
		for(int i = offset; i < offset + size; i ++)
		{
			CRC += response[i] & 0xFF;
		}
		// Negates the sum. For bytes 01 03, the sum is 4 and -4 & 0xFF = 252.
		CRC = ~CRC + 1;
		CRC = (CRC & genWidthCode());
		return CRC;
	}

	private int genWidthCode()
	{
		// The mask has width/4 hex digits: 8 gives 0xFF, 16 gives 0xFFFF, 10 truncates to 0xFF,
		// and below 4 gives 0.
		int loop = width / 4;
		int widthCode = 1;
		for(int i = 0; i < loop; i ++)
		{
			widthCode *= 16;
		}
		return widthCode - 1;
	}

}
