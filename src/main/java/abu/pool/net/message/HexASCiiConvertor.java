package abu.pool.net.message;

/**
 * Hex与对应的ASCii码的转换。<br>
 * 例如0A，对应的正式ASCii码十六进制是30 41。<br>
 * 占用1个字节的变成占用了2个字节，但是他们都以ASCii码形式出现。
 *
 */
public class HexASCiiConvertor {
	
	/**
	 * hex字节数组转换为ASCii（字符）数组。<br>
	 * 例如0A，转换结果为30 41
	 * @param hex 源hex字节数组
	 * @param offset 转换hex的开始位置
	 * @param size 需要转换的hex个数
	 * @return ASCii（字符）数组
	 */
	public static byte[] hex2ASCii(byte[] hex,int offset,int size){
		if(hex==null) return null;
		
		// Bytes outside the range are copied unchanged and each converted byte takes two, e.g.
		// length 5 with size 2 gives 2*2+5-2 = 7.
		byte[] ASCii=new byte[2*size+hex.length-size];
		int ASCiiLen=0;
		
		for(int i=0;i<offset;i++){
			ASCii[ASCiiLen++]=hex[i];
		}
		
		for(int i=offset;i<offset+size;i++){
			// 高半字节
			int high=(hex[i]&0xF0)>>4;

			// 低半字节
			int low=hex[i]&0x0F;
			// forDigit yields lowercase, so the result is upper-cased to give 0A as 30 41.
			ASCii[ASCiiLen++]=(byte)Character.toUpperCase(Character.forDigit(high, 16));
			ASCii[ASCiiLen++]=(byte)Character.toUpperCase(Character.forDigit(low, 16));
		}
		
		for(int i=offset+size;i<hex.length;i++){
			ASCii[ASCiiLen++]=hex[i];
		}
		
		return ASCii;
	}
	
	/**
	 * 从ASCii转换回hex。转换结果hex字节化简一半
	 * @param ASCii 源ASCii数组
	 * @param offset 开始转换的偏移量
	 * @param size 需要转换ASCii字节数
	 * @return 转换后的hex数组
	 */
	public static byte[] ASCii2Hex(byte[] ASCii,int offset,int size){
		if(ASCii==null) return null;
		
		// size is expected to be even; only the converted range is returned, not the bytes around
		// it.
		byte[] hex=new byte[size/2];
		int len=0;
		
		for(int i=offset;i<offset+size;i+=2){
			int high=Character.digit(ASCii[i], 16);
			int low=Character.digit(ASCii[i+1], 16);
			if(high<0||low<0){
				// A pair with a non-hex character becomes 0xFF, the same as the valid pair "FF".
				hex[len++]=(byte)0xff;
			}else{
				hex[len++]=(byte)((high<<4)+low);
			}
		}
		
		return hex;
	}
	
	/**
	 * 从ASCii转换回hex。两个ASCii字节转换为一个hex字节
	 * @param ASCii 源ASCii数组
	 * @param offset 开始转换的字节偏移量
	 * @return 转换的hex结果
	 */
	public static byte ASCii2Hex(byte[] ASCii,int offset){
		// Reads ASCii[offset] and ASCii[offset+1]; an invalid pair also gives 0xFF.
		int high=Character.digit(ASCii[offset], 16);
		int low=Character.digit(ASCii[offset+1], 16);
		
		byte hex;
		
		if(high<0||low<0){
			hex=(byte)0xff;
		}else{
			hex=(byte)((high<<4)+low);
		}
		return hex;
	}
	
	/**
	 * 测试方法
	 * @param args
	 */
	public static void main(String[] args){
		byte[] hex=new byte[2];
		hex[0]=(byte)Character.forDigit(0,16);
		hex[1]=(byte)Character.forDigit(10,16);
	}
}
